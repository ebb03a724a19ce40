/*
 * Shared constants: border style codes 0 to 9, anchor sides 0 to 4, defaults, two adjacent value
 * ranges and single-bit flags.
 */
package com.fenreren.engine;

public interface BorderStyles {
    int STYLE_NONE = 0;
    int STYLE_SOLID = 1;
    int STYLE_DASHED = 2;
    int STYLE_DOTTED = 3;
    int STYLE_DOUBLE = 4;
    int STYLE_GROOVE = 5;
    int STYLE_RIDGE = 6;
    int STYLE_INSET = 7;
    int STYLE_OUTSET = 8;
    int STYLE_HIDDEN = 9;
    int ANCHOR_NONE = 0;
    int ANCHOR_TOP = 1;
    int ANCHOR_BOTTOM = 2;
    int ANCHOR_LEFT = 3;
    int ANCHOR_RIGHT = 4;
    boolean ENABLED_DEFAULT = true;
    byte DEFAULT_DEPTH = (byte) 7;
    int TABLE_SIZE = 256;
    int MASK_BITS = 7;
    boolean VISIBLE_DEFAULT = true;
    /**
     * COLOR_MIN to COLOR_MID and COLOR_START to COLOR_END split COLOR_LOW to COLOR_HIGH into two
     * adjacent ranges, because COLOR_MID plus one equals COLOR_START.
     */
    int COLOR_LOW = 65136;
    int COLOR_HIGH = 65276;
    int COLOR_MIN = 65136;
    int COLOR_MID = 65151;
    int COLOR_START = 65152;
    int COLOR_END = 65276;
    int FLAG_NONE = 0;
    int FLAG_A = 1;
    int FLAG_B = 2;
    int FLAG_C = 4;
    int FLAG_D = 8;
    /**
     * FLAG_MASK combines FLAG_B and FLAG_C (2 | 4 = 6).
     */
    int FLAG_MASK = 6;
    int INVALID_ID = -1;
    int DEFAULT_INDEX = 0;
    int FIRST_INDEX = 1;
}

/*
 * Gives a MemoryStruct view of a glyph sub-header and adds no logic of its own. Its FIELD
 * constants are public byte offsets for other code to read the struct with, and its four
 * constructors pass their arguments straight to MemoryStruct.
 */
package com.fenreren.graphics.font;

import com.fenreren.engine.memory.MemoryStruct;
import com.fenreren.engine.memory.ImageHandle;

public class GlyphSubHeader extends MemoryStruct
{
    public static final int FIELD_ZERO = 0x0000; /* 0 */
    public static final int FIELD_FOUR = 0x0004; /* 4 */
    public static final int FIELD_SIX = 0x0006; /* 6 */
    public static final int FIELD_SEVEN = 0x0007; /* 7 */
    public static final int FIELD_EIGHT = 0x0008; /* 8 */
    public static final int FIELD_TEN = 0x000a; /* 10 */
    public static final int FIELD_TWELVE = 0x000c; /* 12 */
    public static final int FIELD_SIXTEEN = 0x0010; /* 16 */

    public GlyphSubHeader(char bitSize)
    {
        super(bitSize);
    }

    public GlyphSubHeader(int size)
    {
        super(size);
    }

    public GlyphSubHeader(ImageHandle image, char baselineOffset)
    {
        super(image, baselineOffset);
    }

    public GlyphSubHeader(ImageHandle image, int off)
    {
        super(image, off);
    }
}

/*
 * Typed view of a free-list heap block at an address. FreeListHeap reads the size word at offset
 * 0, with the high bit set while the block is allocated. It reads the previous link at 4 and the
 * next link at 8.
 */
package com.fenreren.engine;

import com.fenreren.engine.memory.ImageHandle;
import com.fenreren.engine.memory.MemoryStruct;

public class BlockRef extends MemoryStruct {
    public static final int HEAD_OFFSET = 0;
    public static final int SIZE_OFFSET = 4;
    public static final int NEXT_OFFSET = 8;
    public static final int PREV_OFFSET = 12;
    public BlockRef(char value) { super(value); }
    public BlockRef(int address) { super(address); }
    public BlockRef(ImageHandle array, char index) { super(array, index); }
    public BlockRef(ImageHandle array, int index) { super(array, index); }
}

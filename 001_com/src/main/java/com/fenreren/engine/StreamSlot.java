/*
 * Memory-backed record with slots at offsets 0 and 4. The slot at offset 0 holds an object
 * reference, read and written as an ImageHandle through the base class's reference accessors.
 */
package com.fenreren.engine;

import com.fenreren.engine.memory.ImageHandle;
import com.fenreren.engine.memory.MemoryStruct;

public class StreamSlot extends MemoryStruct {
    public static final int SLOT_0 = 0;
    public static final int SLOT_1 = 4;
    public StreamSlot(char value) { super(value); }
    public StreamSlot(int address) { super(address); }
    public StreamSlot(ImageHandle array, char index) { super(array, index); }
    public StreamSlot(ImageHandle array, int index) { super(array, index); }
    public ImageHandle getStream() { return (ImageHandle) readReference(SLOT_0); }
    public ImageHandle setStream(ImageHandle v) { return (ImageHandle) writeReference(SLOT_0, v); }
}

package com.fenreren.engine;

import com.fenreren.engine.memory.ImageHandle;
import com.fenreren.engine.memory.Memory;
import com.fenreren.engine.memory.ContentDecoder;

import com.fenreren.microbsp.microui.Properties;

/**
 * Static access to a heap that is created on first use over a working buffer.
 */
public class BlockStore {
    
    // Returned when an allocation fails
    public static final int NOT_FOUND = -1;
    
    // Heap for runtime allocations
    private static FreeListHeap heap;
    
    /**
     * Allocate a block from the heap.
     * 
     * @param size Number of bytes to allocate
     * @return The block's address, or NOT_FOUND if the heap is full
     */
    public static int allocate(int size) {
        FreeListHeap h = getHeap();
        
        ImageHandle rec = h.allocate(size);
        // A null from the heap means neither the free lists nor the top space could fit the
        // request.
        if (rec == null) {
            return NOT_FOUND;
        }
        
        // Return the address
        return rec.getAddress();
    }
    
    /**
     * Release the block at the given address.
     * 
     * @param address The block's address
     */
    public static void release(int address) {
        FreeListHeap h = getHeap();
        // Release uses only the handle's address, which must be one that allocate returned.
        h.release(new ImageHandle(address, address + 1, Memory.getSystemMemory()));
    }
    
    /**
     * Get or create the runtime heap.
     */
    private static FreeListHeap getHeap() {
        if (heap == null) {
            // Buffer size from the properties, 10 MB if unset
            int bufSize = getWorkingBufferSize();
            
            // A zero or negative property falls back to 10 MB, that is 10,485,760 bytes.
            if (isUnset(bufSize)) {
                bufSize = 10 * 1024 * 1024;
            }
            
            byte[] buffer = new byte[bufSize];
            ImageHandle data = ContentDecoder.addressOf(buffer);
            
            heap = new FreeListHeap();
            // The heap spans the whole buffer, from its first address to one past its last byte.
            heap.init(data.getAddress(), data.getAddress() + buffer.length);
        }
        
        return heap;
    }
    
    /**
     * Get the size of the working buffer.
     */
    private static int getWorkingBufferSize() {
        return Properties.get(Properties.DISPLAY_WORKINGBUFFER_PROPERTY, 0);
    }
    
    private static boolean isUnset(int size) {
        return size <= 0;
    }
}

package com.fenreren.engine;

import com.fenreren.engine.memory.ImageHandle;
import com.fenreren.engine.memory.Memory;

/**
 * Heap over an address range with one free list per small block size,
 * a size-ordered free list for large blocks and a top pointer for fresh space.
 * Each block keeps its size in a header and a footer; the high bit marks
 * an allocated block.
 */
public class FreeListHeap {
    
    /**
     * 16 bytes hold a header, previous and next links, and a footer of 4 bytes each.
     */
    private static final int MIN_BLOCK_SIZE = 16;
    private static final int ALIGNMENT = 4;
    
    // Heap management
    private int heapStart;
    private int heapEnd;
    private int listOffset;
    
    // Header at heapStart: number of list slots, then the list heads
    // (the last one starts the large-block list), then the top pointer.
    
    private static final int LIST_SLOTS = 2;
    
    /**
     * Initialize the heap.
     * 
     * @param start First address of the heap
     * @param end Address just past the heap
     * @return false if the range is too small
     */
    public boolean init(int start, int end) {
        // Ranges shorter than MIN_BLOCK_SIZE are rejected without touching memory.
        if ((end - start) < MIN_BLOCK_SIZE) {
            return false;
        }
        
        heapStart = start;
        heapEnd = end;
        
        ImageHandle rec = Memory.getSystemMemory();
        
        // Small-block list heads are addressed as size + listOffset
        listOffset = -12 + start;
        
        // Number of list slots
        rec.setInt(start, LIST_SLOTS);
        
        // Clear the list heads
        int empty = 0;
        // With LIST_SLOTS 2 the header is: slot count at start, list head at start + 4, top
        // pointer at start + 8, zero footer at start + 12, first block at start + 16.
        int topAddr = 8 + start;
        for (int addr = start + 4; addr < topAddr; addr += 4) {
            rec.setInt(addr, empty);
        }
        
        // Top pointer, zero footer before the first block, zero-size end marker
        int blockStart = topAddr + 8;
        // The top pointer starts at the first block, whose header is a zero end marker.
        rec.setInt(topAddr, blockStart);
        rec.setInt(topAddr + 4, empty);
        rec.setInt(blockStart, empty);
        
        return true;
    }
    
    /**
     * Allocate memory from the heap.
     * 
     * @param size Number of bytes to allocate
     * @return Handle to the block's data, or null if the heap is exhausted
     */
    public ImageHandle allocate(int size) {
        ImageHandle rec = Memory.getSystemMemory();
        
        int none = 0;
        int start = heapStart;
        int heapSize = rec.getInt(start);
        // With 2 slots endAddr is start + 4, the large-block list head; the top pointer follows at
        // endAddr + 4.
        int endAddr = start + (heapSize << 2) - 4;
        
        // Align size
        if ((size & 3) != 0) {
            // Round up to a multiple of 4: 13 becomes 16.
            size = (size & ~3) + 4;
        }
        
        // Minimum size
        if (size < 8) {
            // At least 8 data bytes, so a freed block can hold its links; a 5-byte request becomes
            // a 16-byte block.
            size = 8;
        }
        
        // Block size with header and footer
        size += 8;
        
        int freeListAddr;
        int blockIndex;
        
        // Size lists cover blocks smaller than 8 + 4 * slots bytes; every other size goes to the
        // ordered large list.
        if (size < (8 + (heapSize << 2))) {
            // Use size-based free list
            freeListAddr = size + listOffset;
            blockIndex = rec.getInt(freeListAddr);
            
            if (blockIndex == none) {
                // Search lists of blocks large enough to split
                for (freeListAddr = 16 + freeListAddr; freeListAddr < endAddr; freeListAddr += 4) {
                    blockIndex = rec.getInt(freeListAddr);
                    if (blockIndex != none) {
                        break;
                    }
                }
                
                if (blockIndex != none) {
                    // Split block and return the rest to the free lists
                    int newSize = new BlockRef(blockIndex).readInt(0) - size;
                    int newBlockIndex = blockIndex + size;
                    new BlockRef(newBlockIndex).writeInt(0, newSize);
                    rec.setInt(newBlockIndex + newSize - 4, newSize);
                    insertBlock(newBlockIndex, newSize, heapSize, endAddr);
                }
            }
        } else {
            blockIndex = none;
            freeListAddr = none;
        }
        
        if (blockIndex != none) {
            // Remove the block from the head of its list
            int nextIndex = new BlockRef(blockIndex).readInt(8);
            // The taken block was the head, so its next becomes the new head and loses its
            // previous link.
            rec.setInt(freeListAddr, nextIndex);
            if (nextIndex != none) {
                new BlockRef(nextIndex).writeInt(4, none);
            }
        } else {
            // First fit in the large-block list
            blockIndex = rec.getInt(endAddr);
            int blockSize = 0;
            BlockRef block = null;
            // The large list is sorted ascending, so this stops at the first block of at least
            // size bytes.
            for (; blockIndex != none && (blockSize = (block = new BlockRef(blockIndex)).readInt(0)) < size; blockIndex = block.readInt(8)) {}
            
            // A larger block is only taken if at least 16 bytes remain after splitting
            if (blockIndex != none && blockSize > size) {
                // A smaller remainder could not hold header, links and footer; with no such block
                // the walk ends at none and the top is used.
                int minSplitSize = size + 16;
                for (; blockSize < minSplitSize; blockSize = block.readInt(0)) {
                    blockIndex = block.readInt(8);
                    if (blockIndex == none) {
                        break;
                    }
                    block = new BlockRef(blockIndex);
                }
            }
            
            if (blockIndex == none) {
                // Take fresh space from the top
                int topAddr = endAddr + 4;
                blockIndex = rec.getInt(topAddr);
                int newTop = blockIndex + size;
                
                // newTop receives the zero end marker, so it must lie below heapEnd.
                if (newTop >= heapEnd) {
                    return null; // Out of memory
                }
                
                // The zero header at the new top lets release recognise the last block.
                rec.setInt(newTop, none);
                rec.setInt(topAddr, newTop);
            } else {
                int prevIndex = block.readInt(4);
                int nextIndex = block.readInt(8);
                // A zero previous link means the block heads the large list at endAddr.
                if (prevIndex == none) {
                    rec.setInt(endAddr, nextIndex);
                } else {
                    new BlockRef(prevIndex).writeInt(8, nextIndex);
                }
                if (nextIndex != none) {
                    new BlockRef(nextIndex).writeInt(4, prevIndex);
                }
                if (blockSize > size) {
                    // Return the rest to the free lists
                    int restSize = blockSize - size;
                    int restIndex = blockIndex + size;
                    new BlockRef(restIndex).writeInt(0, restSize);
                    rec.setInt(restIndex + restSize - 4, restSize);
                    insertBlock(restIndex, restSize, heapSize, endAddr);
                }
            }
        }
        
        // Mark block as allocated
        BlockRef block = new BlockRef(blockIndex);
        // The high bit marks the block allocated; a 16-byte block stores 0x80000010.
        block.writeInt(0, size | 0x80000000);
        // The footer copy reads negative as an int, so releasing the following block does not
        // merge this one.
        rec.setInt(blockIndex + size - 4, block.readInt(0));
        
        // Return pointer to data (after header)
        return new ImageHandle(blockIndex + 4, 0, Memory.getSystemMemory());
    }
    
    private void insertBlock(int blockIndex, int size, int heapSize, int endAddr) {
        ImageHandle rec = Memory.getSystemMemory();
        
        if (size < (8 + (heapSize << 2))) {
            // Use size-based free list
            int freeListAddr = size + listOffset;
            int currentHead = rec.getInt(freeListAddr);
            rec.setInt(freeListAddr, blockIndex);
            
            // Update block
            BlockRef block = new BlockRef(blockIndex);
            block.writeInt(4, 0); // Prev
            block.writeInt(8, currentHead); // Next
            
            if (currentHead != 0) {
                BlockRef nextBlock = new BlockRef(currentHead);
                nextBlock.writeInt(4, blockIndex);
            }
        } else {
            // Insert in order
            int prevIndex = 0;
            int currentIndex = rec.getInt(endAddr);
            
            while (currentIndex != 0) {
                BlockRef currentBlock = new BlockRef(currentIndex);
                // Keeps the large list ascending: insertion is before the first block of equal or
                // larger size.
                if (currentBlock.readInt(0) >= size) {
                    break;
                }
                prevIndex = currentIndex;
                currentIndex = currentBlock.readInt(8);
            }
            
            if (prevIndex == 0) {
                rec.setInt(endAddr, blockIndex);
            } else {
                BlockRef prevBlock = new BlockRef(prevIndex);
                prevBlock.writeInt(8, blockIndex);
            }
            
            BlockRef newBlock = new BlockRef(blockIndex);
            newBlock.writeInt(4, prevIndex);
            newBlock.writeInt(8, currentIndex);
            
            if (currentIndex != 0) {
                BlockRef nextBlock = new BlockRef(currentIndex);
                nextBlock.writeInt(4, blockIndex);
            }
        }
    }
    
    private void unlinkBlock(int blockIndex, int size, int endAddr) {
        ImageHandle rec = Memory.getSystemMemory();
        int heapSize = rec.getInt(heapStart);
        
        BlockRef block = new BlockRef(blockIndex);
        int prevIndex = block.readInt(4);
        int nextIndex = block.readInt(8);
        
        // Which head to update depends on the size, chosen by the same bound as insertBlock.
        if (prevIndex == 0) {
            if (size < (8 + (heapSize << 2))) {
                int freeListAddr = size + listOffset;
                rec.setInt(freeListAddr, nextIndex);
            } else {
                rec.setInt(endAddr, nextIndex);
            }
        } else {
            BlockRef prevBlock = new BlockRef(prevIndex);
            prevBlock.writeInt(8, nextIndex);
        }
        
        if (nextIndex != 0) {
            BlockRef nextBlock = new BlockRef(nextIndex);
            nextBlock.writeInt(4, prevIndex);
        }
    }
    
    /**
     * Release memory back to the heap.
     * 
     * @param data Handle to the block's data
     */
    public void release(ImageHandle data) {
        int address = data.getAddress();
        
        ImageHandle rec = Memory.getSystemMemory();
        // The block header sits 4 bytes before the data address that allocate returned.
        int blockIndex = address - 4;
        int start = heapStart;
        int heapSize = rec.getInt(start);
        int endAddr = -4 + start + (heapSize << 2);
        
        BlockRef block = new BlockRef(blockIndex);
        // Masks off the allocated bit to get the block size.
        int blockSize = block.readInt(0) & 0x7FFFFFFF;
        
        // Check if previous block is free
        int prevSize = rec.getInt(blockIndex - 4);
        // Only a free footer is positive; allocated footers read negative and the zero footer
        // before the first block stops merging there.
        if (prevSize > 0) {
            blockIndex -= prevSize;
            blockSize += prevSize;
            unlinkBlock(blockIndex, prevSize, endAddr);
        }
        
        // Check if next block is free
        int nextIndex = blockIndex + blockSize;
        BlockRef nextBlock = new BlockRef(nextIndex);
        int nextSize = nextBlock.readInt(0);
        
        // The next header is positive when free, negative when allocated and 0 at the end marker.
        if (nextSize > 0) {
            blockSize += nextSize;
            unlinkBlock(nextIndex, nextSize, endAddr);
        } else if (nextSize == 0) {
            // Next is the end marker: the block becomes free top space
            int topAddr = endAddr + 4;
            rec.setInt(blockIndex, 0);
            rec.setInt(topAddr, blockIndex);
            return;
        }
        
        // Mark as free
        new BlockRef(blockIndex).writeInt(0, blockSize);
        // The footer must match the header so a later release of the following block can merge
        // backwards.
        rec.setInt(blockIndex + blockSize - 4, blockSize);
        
        // Add to free list
        insertBlock(blockIndex, blockSize, heapSize, endAddr);
    }
    
}

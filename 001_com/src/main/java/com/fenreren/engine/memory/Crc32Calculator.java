package com.fenreren.engine.memory;

/**
 * CRC32 over a memory region, using a lookup table resolved by name.
 */
public class Crc32Calculator {
    
    /**
     * Compute CRC32 of the specified memory region.
     * 
     * @param data The memory handle to read from
     * @param offset Starting offset in the data
     * @param length Number of bytes to checksum
     * @return CRC32 checksum as a 32-bit integer, without final inversion
     */
    public static int computeCrc(ImageHandle data, int offset, int length) {
        // Initialize CRC to all 1s
        int crc = 0xFFFFFFFF;
        
        // Process each byte
        for (int i = 0; i < length; i++) {
            // Get the CRC lookup table
            int[] crcTable = getCrcTable();
            // The offset counts from the handle's start. The byte is sign-extended, but the & 0xFF
            // below discards the extra bits.
            int b = ContentDecoder.readByte(data, offset + i);
            int tableIndex = (crc ^ b) & 0xFF;
            crc = (crc >>> 8) ^ crcTable[tableIndex];
        }
        
        // No final inversion is applied, so a length of 0 returns 0xFFFFFFFF.
        return crc;
    }
    
    /**
     * Get the CRC32 lookup table.
     */
    public static int[] getCrcTable() {
        // The table is resolved by name on every call and must have 256 entries, since the index
        // is 0..255.
        return (int[]) ObjectLookup.lookup(ContentDecoder.findSymbol("tableCRC"));
    }
    
}

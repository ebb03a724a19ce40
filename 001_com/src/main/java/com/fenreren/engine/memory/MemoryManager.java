package com.fenreren.engine.memory;

/**
 * Marks a class that manages blocks of the emulated memory.
 */
public interface MemoryManager {
}

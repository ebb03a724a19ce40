package com.fenreren.engine.memory;

/**
 * Marks an engine of the device's runtime.
 */
public interface Engine {
}

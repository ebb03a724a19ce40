package pelreRix.bosStackB;

/**
 * Marks an engine of the device's runtime.
 */
public interface Engine {
}

package platform.core;

/**
 * Marks a service of the platform.
 */
public interface Service {
}

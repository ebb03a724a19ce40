package runtime.memory;

/**
 * Marks a component of the runtime.
 */
public interface Component {
}

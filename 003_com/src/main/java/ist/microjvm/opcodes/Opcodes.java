package ist.microjvm.opcodes;

/**
 * The opcodes of the slot-based instruction set that soar generates; the nodes write them as literals.
 */
public interface Opcodes {
}

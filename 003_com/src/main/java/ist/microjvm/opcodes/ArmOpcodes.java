package ist.microjvm.opcodes;

/**
 * The opcodes of the instruction set the ARM code generator chooses from.
 */
public interface ArmOpcodes extends Opcodes {
}

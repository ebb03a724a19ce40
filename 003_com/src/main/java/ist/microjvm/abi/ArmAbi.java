package ist.microjvm.abi;

/**
 * The calling convention of the target: the primitive slots a frame keeps after its locals (the return
 * address).
 */
public class ArmAbi {

	public static int reservedSlots() {
		return 1;
	}
}

package ist.microjvm;

import java.util.BitSet;

/**
 * The optional opcodes a target runs (the short forms of moves, constant loads, jumps...): all but the ones
 * named unsupported.
 */
public class TargetFeatures {

	private final BitSet unsupported = new BitSet(256);

	public TargetFeatures(int... unsupportedOpcodes) {
		for (int opcode : unsupportedOpcodes) {
			unsupported.set(opcode);
		}
	}

	public boolean supports(int opcode) {
		return !unsupported.get(opcode);
	}
}

package com.fenreren.soar.bytecode;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class OpcodesTest
{
	/**
	 * The mask turns the signed byte into an index from 0 to 255, so opcodes from 128 upwards do
	 * not index negatively.
	 */
	private static String mnemonic(byte opcode) {
		return new String(Opcodes.MNEMONICS[opcode & 0xFF]);
	}

	@Test
	void mnemonicsOfKnownOpcodes() {
		assertEquals("nop", new String(Opcodes.MNEMONICS[0]));
		assertEquals("aconst_null", mnemonic(Opcodes.ACONST_NULL));
		assertEquals("iload_1", mnemonic(Opcodes.ILOAD_1));
		assertEquals("initialLocal", mnemonic(Opcodes.INITIAL_LOCAL));
		assertEquals("impdep1", mnemonic(Opcodes.IMPDEP1));
		assertEquals("impdep2", mnemonic(Opcodes.IMPDEP2));
	}
}

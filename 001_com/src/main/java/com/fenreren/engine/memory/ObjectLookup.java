package com.fenreren.engine.memory;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolves symbols (found with ContentDecoder.findSymbol) to the objects they stand for. The device's
 * runtime provides "tableCRC", the CRC-32 table (reflected polynomial 0xEDB88320).
 */
public class ObjectLookup {

	/**
	 * Only "tableCRC" is put here, and keys are compared with equals.
	 */
	private static final Map<Object, Object> SYMBOLS = new HashMap<>();

	static {
		int[] table = new int[256];
		// Each entry is its byte value shifted right eight times, XORed with the polynomial
		// whenever the low bit is set.
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
			}
			table[n] = c;
		}
		SYMBOLS.put("tableCRC", table);
	}

	/** The object of the symbol, null when nothing provides it. */
	public static Object lookup(Object symbol) {
		// The stored table array itself is returned.
		return SYMBOLS.get(symbol);
	}
}

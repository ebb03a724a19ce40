package ej.microui.display;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.fenreren.engine.GraphicsEngine;

/**
 * Reads and writes the fields of the structs shared with the host (graphics contexts, images, fonts) in the
 * device's byte order, the one the host's engine uses (from <code>arch.endianness</code>); reads go through the
 * engine's own reader.
 */
class Tools {

	private Tools() {
	}

	private static ByteBuffer fields(byte[] data) {
		// wrap shares the array, so the puts write into data. The order is set every time because
		// a new buffer starts big endian.
		return ByteBuffer.wrap(data).order(GraphicsEngine.EmbIsBigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
	}

	static int getUnsignedByte(byte[] data, int offset) {
		return com.fenreren.microbsp.microui.Tools.getU8(data, offset);
	}

	static short getShort(byte[] data, int offset) {
		// The sign comes back: 0xFFFF gives -1.
		return (short) getChar(data, offset);
	}

	static char getChar(byte[] data, int offset) {
		return com.fenreren.microbsp.microui.Tools.get16(data, offset, GraphicsEngine.EmbIsBigEndian);
	}

	static int getInt(byte[] data, int offset) {
		return com.fenreren.microbsp.microui.Tools.get32(data, offset, GraphicsEngine.EmbIsBigEndian);
	}

	static void setChar(byte[] data, int offset, char value) {
		// Absolute put at a byte offset; it throws IndexOutOfBoundsException when the field runs
		// past the end. Reads and writes use the same engine byte order, so they agree.
		fields(data).putChar(offset, value);
	}

	static void setInt(byte[] data, int offset, int value) {
		fields(data).putInt(offset, value);
	}
}

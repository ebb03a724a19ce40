package com.fenreren.engine.memory;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TreeMap;

import com.fenreren.engine.GraphicsEngine;

/**
 * The emulated memory of the simulated device: Java arrays (byte[], char[], short[], int[]) mapped at int
 * addresses in one address space. Multi-byte values, and the bytes of char, short and int arrays, are in the
 * device's byte order (GraphicsEngine.EmbIsBigEndian, from arch.endianness); big-endian file data is turned with
 * PixelUtil.toBigEndianChar/Int.
 */
public class Memory {

	private static final Memory INSTANCE = new Memory();
	/**
	 * Because ImageHandle keeps only the start, this is simply the handle at address 0.
	 */
	private static final ImageHandle SYSTEM = new ImageHandle(0, Integer.MAX_VALUE, null);
	/**
	 * This gives 1024 scratch blocks of 64 bytes each.
	 */
	private static final int SCRATCH_SLOT = 64;
	private static final int SCRATCH_SLOTS = 1024;

	private final TreeMap<Integer, Object> regions = new TreeMap<>();
	private final Map<Object, Integer> addresses = new IdentityHashMap<>();
	/**
	 * Addresses below 0x1000 are never mapped, so reading address 0 throws.
	 */
	private int next = 0x1000;
	/**
	 * This initializer calls map, so regions, addresses and next must be declared and initialized
	 * above it.
	 */
	private final int scratch = map(new byte[SCRATCH_SLOT * SCRATCH_SLOTS]);
	private int scratchSlot;
	private Object last;
	private int lastBase, lastEnd;

	/** The memory. */
	public static Memory getInstance() {
		return INSTANCE;
	}

	/** A handle over the whole address space. */
	public static ImageHandle getSystemMemory() {
		return SYSTEM;
	}

	/**
	 * Maps the array (once) and returns its address; the memory reads and writes the array itself.
	 */
	public synchronized int map(Object array) {
		// Arrays are keyed by identity, so two arrays with equal contents get separate addresses
		// and mapping the same array again returns its first address.
		Integer address = addresses.get(array);
		if (address == null) {
			address = next;
			// This advances by the length plus 4, rounded up to a multiple of 16, so every region
			// is followed by at least 4 unmapped bytes. For example, 12 bytes advance 16, 13
			// advance 32 and an empty array advances 16.
			next += (byteLength(array) + 19) & ~15;
			regions.put(address, array);
			addresses.put(array, address);
		}
		return address;
	}

	/** Unmaps the array. */
	public synchronized void unmap(Object array) {
		// The address range is not reused. Clearing the cache stops region returning the unmapped
		// array.
		Integer address = addresses.remove(array);
		if (address != null) {
			regions.remove(address);
			last = null;
		}
	}

	/** A fresh zeroed block for a temporary struct; blocks are reused round-robin. */
	public synchronized int allocateScratch() {
		// Slots wrap after 1024 calls, so a block kept across 1024 further allocations is zeroed
		// and handed out again.
		int address = scratch + (scratchSlot++ % SCRATCH_SLOTS) * SCRATCH_SLOT;
		for (int i = 0; i < SCRATCH_SLOT; i++) {
			writeByte(address + i, (byte) 0);
		}
		return address;
	}

	private static int byteLength(Object array) {
		if (array instanceof byte[]) {
			return ((byte[]) array).length;
		} else if (array instanceof char[]) {
			return ((char[]) array).length * 2;
		} else if (array instanceof short[]) {
			return ((short[]) array).length * 2;
		}
		// Any other type fails this cast with ClassCastException.
		return ((int[]) array).length * 4;
	}

	private synchronized Object region(int address) {
		// This caches the last region found. lastBase, set here, is read by callers right after,
		// under the same lock.
		if (last == null || address < lastBase || address >= lastEnd) {
			Map.Entry<Integer, Object> e = regions.floorEntry(address);
			// The nearest region starting at or below the address owns it only if the address is
			// before that region's end; otherwise the address falls in a gap.
			if (e == null || address >= e.getKey() + byteLength(e.getValue())) {
				throw new IndexOutOfBoundsException("No memory at address 0x" + Integer.toHexString(address));
			}
			last = e.getValue();
			lastBase = e.getKey();
			lastEnd = lastBase + byteLength(last);
		}
		return last;
	}

	/** The shift of byte k of an element of the given size, in the device's byte order. */
	private static int shift(int k, int size) {
		// For example, byte 0 of an int shifts by 24 on a big-endian device and by 0 on a
		// little-endian one.
		return (GraphicsEngine.EmbIsBigEndian ? size - 1 - k : k) * 8;
	}

	public synchronized byte readByte(int address) {
		Object r = region(address);
		int o = address - lastBase;
		if (r instanceof byte[]) {
			return ((byte[]) r)[o];
		} else if (r instanceof char[]) {
			// A byte inside a char, short or int element is taken at its byte-order position.
			return (byte) (((char[]) r)[o >> 1] >> shift(o & 1, 2));
		} else if (r instanceof short[]) {
			return (byte) (((short[]) r)[o >> 1] >> shift(o & 1, 2));
		}
		return (byte) (((int[]) r)[o >> 2] >> shift(o & 3, 4));
	}

	public synchronized void writeByte(int address, byte value) {
		Object r = region(address);
		int o = address - lastBase;
		if (r instanceof byte[]) {
			((byte[]) r)[o] = value;
		} else if (r instanceof int[]) {
			int shift = shift(o & 3, 4);
			int[] a = (int[]) r;
			// Only the addressed byte changes; the element's other bytes are kept.
			a[o >> 2] = (a[o >> 2] & ~(0xFF << shift)) | ((value & 0xFF) << shift);
		} else {
			int shift = shift(o & 1, 2);
			int v = r instanceof char[] ? ((char[]) r)[o >> 1] : ((short[]) r)[o >> 1];
			v = (v & ~(0xFF << shift)) | ((value & 0xFF) << shift);
			if (r instanceof char[]) {
				((char[]) r)[o >> 1] = (char) v;
			} else {
				((short[]) r)[o >> 1] = (short) v;
			}
		}
	}

	public char readChar(int address) {
		// Bytes 0x12 then 0x34 read as 0x1234 on a big-endian device and 0x3412 on a little-endian
		// one. Either byte falling in a gap throws.
		int first = readByte(address) & 0xFF, second = readByte(address + 1) & 0xFF;
		return (char) (GraphicsEngine.EmbIsBigEndian ? first << 8 | second : second << 8 | first);
	}

	public short readShort(int address) {
		return (short) readChar(address);
	}

	public void writeChar(int address, char value) {
		boolean big = GraphicsEngine.EmbIsBigEndian;
		writeByte(address, (byte) (big ? value >> 8 : value));
		writeByte(address + 1, (byte) (big ? value : value >> 8));
	}

	public int readInt(int address) {
		int first = readChar(address), second = readChar(address + 2);
		// An int is read as two chars, so the same byte-order rule applies at both levels.
		return GraphicsEngine.EmbIsBigEndian ? first << 16 | second : second << 16 | first;
	}

	public void writeInt(int address, int value) {
		boolean big = GraphicsEngine.EmbIsBigEndian;
		writeChar(address, (char) (big ? value >>> 16 : value));
		writeChar(address + 2, (char) (big ? value : value >>> 16));
	}

	/** Copies length bytes from src to dst; the ranges may overlap. */
	public void copy(int src, int dst, int length) {
		// When the destination is above the source, copying backwards keeps overlapping source
		// bytes from being overwritten before they are read. For example, src 100, dst 102 and
		// length 4 copy from the end first.
		if (dst > src) {
			for (int i = length; --i >= 0;) {
				writeByte(dst + i, readByte(src + i));
			}
		} else {
			for (int i = 0; i < length; i++) {
				writeByte(dst + i, readByte(src + i));
			}
		}
	}
}

/*
 * Reads and writes a fixed byte layout in memory through MemoryStruct: a 32-bit id at 0, 16-bit
 * width, height and stride, a depth byte, a flags byte and an index slot at 12. Every accessor is
 * static and takes the struct as self. The init methods write all the layout fields except the id
 * and the index; the id-taking variants then add the id. These methods should run before any flag
 * test, because initFields zeroes the whole flags byte.
 */
package com.fenreren.engine;

import com.fenreren.engine.memory.ImageHandle;
import com.fenreren.engine.memory.MemoryStruct;

public class Bitmap extends MemoryStruct {
	/**
	 * Each bit is a distinct power of two, so several can share the byte at OFFSET_FLAGS;
	 * FLAG_DIRTY together with FLAG_TRANSPARENT, for example, stores 12.
	 */
	static final int FLAG_READY        = 1;   // 0:Offscreen or Main, 1:Window
	static final int FLAG_LOCKED       = 2;   // 0:Unlock, 1:Lock
	static final int FLAG_DIRTY        = 4;   // 0:Not updated, 1:Updated
	static final int FLAG_TRANSPARENT  = 8;   // 0:Opaque, 1:Transparent
	static final int FLAG_MARKED       = 16;  // 0:Normal, 1:Marked

	/**
	 * These are byte offsets, and each field's size follows from the gap to the next one: width
	 * spans bytes 4-5 and is read with getChar, while depth and flags take one byte each.
	 */
	public static final int OFFSET_ID = 0;
	public static final int OFFSET_WIDTH = 4;
	public static final int OFFSET_HEIGHT = 6;
	public static final int OFFSET_STRIDE = 8;
	public static final int OFFSET_DEPTH = 10;
	public static final int OFFSET_FLAGS = 11;
	public static final int OFFSET_INDEX = 12;
	
	/**
	 * Each constructor only forwards its arguments to MemoryStruct, and the offsets below apply
	 * whichever way the struct is located.
	 */
	public Bitmap(final char ptr) {
		super(ptr);
	}
	
	public Bitmap(final int address) {
		super(address);
	}
	
	public Bitmap(final ImageHandle handle, final char index) {
		super(handle, index);
	}
	
	public Bitmap(final ImageHandle handle, final int relocationAddresses) {
		super(handle, relocationAddresses);
	}
	
	public static int getId(final Bitmap self) {
		return self.getInt(OFFSET_ID);
	}

	/**
	 * The marked argument ends up in the FLAG_LOCKED bit through initWithFlags; FLAG_MARKED stays
	 * clear because initFields has zeroed the flags.
	 */
	public static void initFlagged(final Bitmap self, final int w, final int h, final int limit, final byte index, final boolean marked) {
		initWithFlags(self, w, h, limit, index, marked);
	}
	
	/**
	 * FLAG_TRANSPARENT is left set, so isOpaque returns false afterwards; initFields never touches
	 * offset 0, so writing the id last has no effect on the other fields.
	 */
	public static void initWithId(final Bitmap self, final int id, final int w, final int h, final int limit, final byte index) {
		initFields(self, w, h, limit, index);
		self.setByte(OFFSET_FLAGS, PixelUtil.setBits(self.getByte(OFFSET_FLAGS), FLAG_TRANSPARENT));
		self.setInt(OFFSET_ID, id);
	}
	
	public static void initWithIdFlagged(final Bitmap self, final int id, final int w, final int h, final int limit, final byte index, final boolean marked) {
		initWithFlags(self, w, h, limit, index, marked);
		self.setInt(OFFSET_ID, id);
	}
	
	/**
	 * initFields must come first because it zeroes the flags byte, and a bit updated before it
	 * would be lost.
	 */
	protected static void initWithFlags(final Bitmap self, final int w, final int h, final int limit, final byte index, final boolean marked) {
		initFields(self, w, h, limit, index);
		self.setByte(OFFSET_FLAGS, PixelUtil.updateBits(self.getByte(OFFSET_FLAGS), FLAG_LOCKED, marked));
	}
	
	/**
	 * The arguments are narrowed: width, height and limit keep only their low 16 bits (70000 is
	 * stored as 4464), and limit goes into the stride slot.
	 */
	protected static void initFields(final Bitmap self, final int w, final int h, final int limit, final byte index) {
		self.setByte(OFFSET_FLAGS, (byte) 0);
		self.setChar(OFFSET_WIDTH, (char) w);
		self.setChar(OFFSET_HEIGHT, (char) h);
		self.setByte(OFFSET_DEPTH, index);
		self.setChar(OFFSET_STRIDE, (char) limit);
	}
	
	/*
	 * Bitmap's properties
	 */
	
	public static int getWidth(final Bitmap self) {
		return self.getChar(OFFSET_WIDTH);
	}
	
	public static int getHeight(final Bitmap self) {
		return self.getChar(OFFSET_HEIGHT);
	}
	
	public static int getDepth(final Bitmap self) {
		return self.getByte(OFFSET_DEPTH);
	}
	
	/*
	 * Bitmap's Flags
	 */

	public static boolean isDirty(final Bitmap self) {
		return PixelUtil.hasBits(self.getByte(OFFSET_FLAGS), FLAG_DIRTY);
	}
	
	public static boolean isLocked(final Bitmap self) {
		return PixelUtil.hasBits(self.getByte(OFFSET_FLAGS), FLAG_LOCKED);
	}
	
	public static boolean isReady(final Bitmap self) {
		return PixelUtil.hasBits(self.getByte(OFFSET_FLAGS), FLAG_READY);
	}
	
	public static boolean isOpaque(final Bitmap self) {
		// Opacity is the absence of FLAG_TRANSPARENT, so a freshly zeroed flags byte reads as
		// opaque.
		return !PixelUtil.hasBits(self.getByte(OFFSET_FLAGS), FLAG_TRANSPARENT);
	}
	
	public static boolean isMarked(final Bitmap self) {
		return PixelUtil.hasBits(self.getByte(OFFSET_FLAGS), FLAG_MARKED);
	}

	/**
	 * No method here clears this bit again; only initFields resets it, by zeroing the whole flags
	 * byte.
	 */
	public static void setMarked(final Bitmap self) {
		self.setByte(OFFSET_FLAGS, PixelUtil.setBits(self.getByte(OFFSET_FLAGS), FLAG_MARKED));
	}
	
}

/*
 * Extends the bitmap struct with an int index at 12, an int value at 16, left/top/right/bottom
 * shorts at 20-26 and a char limit at 28, ending at 30. The clip rectangle stores inclusive edges,
 * so a w-wide area runs from 0 to w-1, and an empty one has its right edge one less than its left.
 * The initialize methods reset the clip to the full size after the shared init has zeroed the
 * flags. clipToBitmap and clipToWindow then narrow the clip through clipRegion, and the contains
 * and isDisjoint tests read those same four edges.
 */
package com.fenreren.engine;

import com.fenreren.engine.memory.ImageHandle;

public class Window extends Bitmap {
	/**
	 * These two bits sit in the shared flags byte above those Bitmap defines; FLAG_HIDDEN is
	 * stored inverted, so a set bit means not visible.
	 */
	private static final int FLAG_WRAP = 64, FLAG_HIDDEN = 128;
	/**
	 * INDEX_OFFSET coincides with Bitmap.OFFSET_INDEX, so setIndex and getIndex use the same 4
	 * bytes as that slot.
	 */
	public static final int INDEX_OFFSET = 12, VALUE_OFFSET = 16;
	public static final int LEFT_OFFSET = 20, TOP_OFFSET = 22, RIGHT_OFFSET = 24, BOTTOM_OFFSET = 26, LIMIT_OFFSET = 28;
	public static final int END_OFFSET = 30;

	public Window(final char ptr) {
		super(ptr);
	}
	
	public Window(final int address) {
		super(address);
	}
	
	public Window(final ImageHandle handle, final char index) {
		super(handle, index);
	}
	
	public Window(final ImageHandle handle, final int relocationAddresses) {
		super(handle, relocationAddresses);
	}
	
	/**
	 * initFields clears every flag, then resetWindow sets FLAG_READY and DIRTY and TRANSPARENT are
	 * added; with 1, 4 and 8 the flags byte ends at 13.
	 */
	public static void initialize(final Window self, final int w, final int h, final int limit, final byte index) {
		initFields(self, w, h, limit, index);
		resetWindow(self, w, h);
		self.setByte(OFFSET_FLAGS, PixelUtil.setBits(self.getByte(OFFSET_FLAGS), FLAG_DIRTY));
		self.setByte(OFFSET_FLAGS, PixelUtil.setBits(self.getByte(OFFSET_FLAGS), FLAG_TRANSPARENT));
	}
	
	/**
	 * Passing true leaves FLAG_LOCKED set and resetWindow adds FLAG_READY, so the flags byte ends
	 * at 3 with DIRTY and TRANSPARENT clear.
	 */
	public static void initializeAll(final Window self, final int w, final int h, final int limit, final byte index) {
		initWithFlags(self, w, h, limit, index, true);
		resetWindow(self, w, h);
	}
	
	/**
	 * Resets the window to cover the full width and height.
	 */
	private static void resetWindow(final Window self, final int w, final int h) {
		self.setByte(OFFSET_FLAGS, PixelUtil.setBits(self.getByte(OFFSET_FLAGS), FLAG_READY));
		self.setShort(LEFT_OFFSET, (short) 0);
		self.setShort(TOP_OFFSET, (short) 0);
		// The edges are inclusive, so w=320 gives right edge 319, and w=0 leaves right at -1, an
		// empty clip.
		self.setShort(RIGHT_OFFSET, (short) (w - 1));
		self.setShort(BOTTOM_OFFSET, (short) (h - 1));
		setIndex(self, 0);
	}
	
	public static void setIndex(final Window self, final int index) {
		self.setInt(INDEX_OFFSET, index);
	}
	
	public static int getIndex(final Window self) {
		return self.getInt(INDEX_OFFSET);
	}
	
	public static boolean isWrap(final Bitmap self) {
		return PixelUtil.hasBits(self.getByte(OFFSET_FLAGS), FLAG_WRAP);
	}
	
	/*
	 * Window's value and wrap mode
	 */
	
	public static void setWrapMode(final Window self, final int value, final boolean wrap) {
		// The wrap bit and the value are always written together, so turning wrap off still
		// overwrites the stored value.
		self.setByte(OFFSET_FLAGS, PixelUtil.updateBits(self.getByte(OFFSET_FLAGS), FLAG_WRAP, wrap));
		self.setInt(VALUE_OFFSET, value);
	}
	
	public static int getValue(final Window self) {
		return self.getInt(VALUE_OFFSET);
	}
	
	public static boolean isVisible(final Window self) {
		return !PixelUtil.hasBits(self.getByte(OFFSET_FLAGS), FLAG_HIDDEN);
	}
	
	public static void setVisible(final Window self, final boolean visible) {
		self.setByte(OFFSET_FLAGS, PixelUtil.updateBits(self.getByte(OFFSET_FLAGS), FLAG_HIDDEN, !visible));
	}

	/*
	 * Clip area
	 */
	
	public static int getLeftEdge(final Window self) {
		return self.getShort(LEFT_OFFSET);
	}
	
	public static int getRightEdge(final Window self) {
		return self.getShort(RIGHT_OFFSET);
	}
	
	public static int getTopEdge(final Window self) {
		return self.getShort(TOP_OFFSET);
	}
	
	public static int getBottomEdge(final Window self) {
		return self.getShort(BOTTOM_OFFSET);
	}
	
	public static int getClipWidth(final Window self) {
		// With inclusive edges the width is right-left+1, and an empty clip from clipRegion has
		// right = left-1, which yields 0.
		return self.getShort(RIGHT_OFFSET) - self.getShort(LEFT_OFFSET) + 1;
	}
	
	public static int getClipHeight(final Window self) {
		return self.getShort(BOTTOM_OFFSET) - self.getShort(TOP_OFFSET) + 1;
	}
	
	public static boolean containsX(final Window self, final int x) {
		return x >= self.getShort(LEFT_OFFSET) && x <= self.getShort(RIGHT_OFFSET);
	}
	
	public static boolean containsY(final Window self, final int y) {
		return y >= self.getShort(TOP_OFFSET) && y <= self.getShort(BOTTOM_OFFSET);
	}
	
	public static boolean contains(final Window self, final int x, final int y) {
		return containsX(self, x) && containsY(self, y);
	}
	
	public static boolean containsRect(final Window self, int x, int y, final int x2, final int y2) {
		// Bounds are inclusive at both ends, and x2 and y2 are the far corner coordinates, not a
		// width and height.
		return x >= self.getShort(LEFT_OFFSET) && x2 <= self.getShort(RIGHT_OFFSET) && y >= self.getShort(TOP_OFFSET) && y2 <= self.getShort(BOTTOM_OFFSET);
	}
	
	public static boolean isDisjoint(final Window self, int x, int y, final int x2, final int y2) {
		// The result is true only when both x values lie past the same side, or both y values do;
		// with left 0 and right 99, x=-5 and x2=10 straddle the edge, so the x axis alone does not
		// make them disjoint.
		return (x < self.getShort(LEFT_OFFSET) && x2 < self.getShort(LEFT_OFFSET)) || 
				(x > self.getShort(RIGHT_OFFSET) && x2 > self.getShort(RIGHT_OFFSET)) || 
				(y < self.getShort(TOP_OFFSET) && y2 < self.getShort(TOP_OFFSET)) ||
				(y > self.getShort(BOTTOM_OFFSET) && y2 > self.getShort(BOTTOM_OFFSET));
	}
	
	public static void setFullSize(final Window self) {
		self.setShort(LEFT_OFFSET, (short) 0);
		self.setShort(TOP_OFFSET, (short) 0);
		self.setShort(RIGHT_OFFSET, (short) (self.getChar(OFFSET_WIDTH) - 1));
		self.setShort(BOTTOM_OFFSET, (short) (self.getChar(OFFSET_HEIGHT) - 1));
	}
	
	public static void clipToBitmap(final Window self, final int x, final int y, final int w, final int h) {
		clipRegion(self, x, y, w, h, 0, 0, Bitmap.getWidth(self), Bitmap.getHeight(self));
	}
	
	/**
	 * The restriction is the current clip rectangle, so each call can only keep or shrink it.
	 */
	public static void clipToWindow(final Window self, final int x, final int y, final int w, final int h) {
		clipRegion(self, x, y, w, h, getLeftEdge(self), getTopEdge(self), getClipWidth(self), getClipHeight(self));
	}

	/**
	 * Whether nothing can be drawn in or from the image: it is closed (a new image still to be made is not).
	 */
	public static boolean isEmpty(final Bitmap self) {
		return Bitmap.isMarked(self);
	}

	public static int getLimit(final Window self) {
		return self.getChar(LIMIT_OFFSET);
	}
	
	/**
	 * Example with restriction 0,0,100,50 and input -10,5,30,60: x moves to 0 and the width drops
	 * to 20, then the height is capped at 50-5=45, which stores left 0, right 19, top 5 and bottom
	 * 49.
	 */
	private static void clipRegion(final Window self, int x, int y, int w, int h, final int restrictLeft, final int restrictTop, int restrictWidth, int restrictHeight) {
		int adjustedWidth = w;
		int adjustedHeight = h;
		
		if (x < restrictLeft) {
			adjustedWidth -= (restrictLeft - x);
			x = restrictLeft;
		}
		
		if (y < restrictTop) {
			adjustedHeight -= (restrictTop - y);
			y = restrictTop;
		}
		
		// From here restrictWidth and restrictHeight hold the exclusive right and bottom limits,
		// not sizes.
		restrictWidth += restrictLeft;
		restrictHeight += restrictTop;
		
		if (x < restrictWidth) {
			// max(0, ...) also covers a start so far left that the earlier subtraction went
			// negative: x=-50 with w=30 gives -20, which is stored as 0.
			adjustedWidth = PixelUtil.max(0, PixelUtil.min(adjustedWidth, restrictWidth - x));
		} else {
			// A start at or past the limit is pinned to the limit with size zero, so the right
			// edge becomes limit-1, one less than left.
			x = restrictWidth;
			adjustedWidth = 0;
		}
		
		if (y < restrictHeight) {
			adjustedHeight = PixelUtil.max(0, PixelUtil.min(adjustedHeight, restrictHeight - y));
		} else {
			y = restrictHeight;
			adjustedHeight = 0;
		}
		
		self.setShort(LEFT_OFFSET, (short) x);
		self.setShort(RIGHT_OFFSET, (short) (x + adjustedWidth - 1));
		self.setShort(TOP_OFFSET, (short) y);
		self.setShort(BOTTOM_OFFSET, (short) (y + adjustedHeight - 1));
	}
	
}

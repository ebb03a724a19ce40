package ej.microui.display;

/**
 * The struct the host fills for an image or a graphics context, and its fields: id (int at 0), width and height
 * (chars at 4 and 6), flags (byte at 11, 64 when a background colour is set), drawing colour (int at 12),
 * background colour (int at 16), clip left, top, right and bottom (shorts at 20 to 26, both ends included) and
 * ellipsis width (char at 28).
 */
class SImageMetadata {

	/** Size of the struct; the host maps images as graphics contexts too. */
	private static final int SIZE = 30;

	private static final int FLAG_BACKGROUND = 64;

	private final byte[] data;

	SImageMetadata(byte[] data) {
		this.data = data;
	}

	/**
	 * Allocates the struct of an image or a graphics context (both have the same size).
	 *
	 * @param graphicsContext
	 *            whether the struct is for a graphics context.
	 * @return the struct.
	 */
	static byte[] allocate(boolean graphicsContext) {
		return new byte[SIZE];
	}

	byte[] getGraphicalEngineData() {
		return this.data;
	}

	int getImageReference() {
		return Tools.getInt(this.data, 0);
	}

	int getWidth() {
		return Tools.getChar(this.data, 4);
	}

	int getHeight() {
		return Tools.getChar(this.data, 6);
	}

	boolean hasBackgroundColor() {
		return (this.data[11] & FLAG_BACKGROUND) != 0;
	}

	int getForegroundColor() {
		return Tools.getInt(this.data, 12);
	}

	void setForegroundColor(int color) {
		Tools.setInt(this.data, 12, color);
	}

	int getBackgroundColor() {
		return Tools.getInt(this.data, 16);
	}

	int getClipX1() {
		return Tools.getShort(this.data, 20);
	}

	int getClipY1() {
		return Tools.getShort(this.data, 22);
	}

	int getClipWidth() {
		return Tools.getShort(this.data, 24) - getClipX1() + 1;
	}

	int getClipHeight() {
		return Tools.getShort(this.data, 26) - getClipY1() + 1;
	}

	char getEllipsis() {
		return Tools.getChar(this.data, 28);
	}

	void setEllipsis(char width) {
		Tools.setChar(this.data, 28, width);
	}
}

package com.fenreren.graphics.image.context;

/**
 * A raw image whose pixels are indices into the colour table that follows the header.
 */
public class ByteCursor extends ImageStream {

	public ByteCursor(byte[] data, boolean bigEndian) {
		super(data, bigEndian);
	}

	/** Where the colour table starts. */
	public int getOffset() {
		return HEADER_SIZE;
	}
}

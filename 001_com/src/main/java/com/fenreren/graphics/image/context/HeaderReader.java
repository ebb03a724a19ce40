package com.fenreren.graphics.image.context;

import com.fenreren.microbsp.microui.Tools;

/**
 * Reads the header fields of a raw image.
 */
public class HeaderReader extends ImageStream {

	public HeaderReader(byte[] data, boolean bigEndian) {
		super(data, bigEndian);
	}

	public char getWidth() {
		return Tools.get16(data, 0, bigEndian);
	}

	public char getHeight() {
		return Tools.get16(data, 2, bigEndian);
	}

	public byte getFormat() {
		return data[4];
	}

	/** The number of colour-table entries. */
	public int getPalette() {
		return Tools.get16(data, 8, bigEndian);
	}
}

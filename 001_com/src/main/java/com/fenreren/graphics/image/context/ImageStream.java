package com.fenreren.graphics.image.context;

import com.fenreren.microbsp.microui.Tools;

/**
 * A raw image (the simulator's format) after its 8-byte file header ("MEJ_IMG", then the version 1). It starts with
 * a 12-byte header: width (u16 at 0), height (u16 at 2), format (u8 at 4), stride (u16 at 6: pixels a line, or bytes
 * a line for the formats of fewer than 8 bits a pixel, as format.PixelFormat.getLineBytes counts it), number of
 * colour-table entries (u16 at 8, formats 9 and 10); then the colour table of those formats (3 or 4 bytes an entry),
 * then the pixels.
 */
public class ImageStream {

	/** Size of the header. */
	public static final int HEADER_SIZE = 12;

	public final byte[] data;
	public final boolean bigEndian;

	public ImageStream(byte[] data, boolean bigEndian) {
		this.data = data;
		this.bigEndian = bigEndian;
	}

	public char getStride() {
		return Tools.get16(data, 6, bigEndian);
	}

	/** Where the pixels start. */
	public int getDataOffset() {
		return getDataOffset(Tools.getU8(data, 4), Tools.get16(data, 8, bigEndian));
	}

	/** Where the pixels of an image of the format start, after a colour table of that many entries. */
	public static int getDataOffset(int format, int entries) {
		int entry = format == 9 ? 3 : format == 10 ? 4 : 0;
		return HEADER_SIZE + entry * entries;
	}
}

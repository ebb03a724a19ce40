package com.fenreren.bosStackB.bosStackE.bosStackE;

import pelreRix.bosStackB.ImageHandle;

/**
 * Checks the header of a raw image: an 8-byte file header, then the 12-byte image header (see
 * graphics.image.context.ImageStream) with a known format and a stride not below the width.
 */
public class HeaderValidator {

	private static final int FILE_HEADER = 8;
	private static final int IMAGE_HEADER = 12;

	public static boolean isValid(ImageHandle image, int length) {
		if (length < FILE_HEADER + IMAGE_HEADER) {
			return false;
		}
		int at = image.getAddress() + FILE_HEADER;
		int format = image.readByte(at + 4) & 0xFF;
		return format <= 18 && image.readChar(at + 6) >= image.readChar(at);
	}
}

package com.fenreren.bosStackB.bosStackE.bosStackE;

import pelreRix.bosStackB.ImageHandle;

import com.fenreren.bosStackB.GraphicsEngine;
import com.fenreren.graphics.format.PixelFormat;
import com.fenreren.graphics.image.context.ImageStream;

/**
 * Checks the header of a raw image: an 8-byte file header ("MEJ_IMG" then the version 1), then the 12-byte image
 * header (see graphics.image.context.ImageStream) with a known format and a stride not below a line of the format.
 */
public class HeaderValidator {

	private static final byte[] FILE_HEADER = { 'M', 'E', 'J', '_', 'I', 'M', 'G', 1 };

	public static boolean isValid(ImageHandle image, int length) {
		if (length < FILE_HEADER.length + ImageStream.HEADER_SIZE) {
			return false;
		}
		for (int i = 0; i < FILE_HEADER.length; i++) {
			if (image.readByte(image.getAddress() + i) != FILE_HEADER[i]) {
				return false;
			}
		}
		int at = image.getAddress() + FILE_HEADER.length;
		int format = image.readByte(at + 4) & 0xFF;
		return format <= 18 && image.readChar(at + 6)
				>= PixelFormat.getLineBytes(GraphicsEngine.Instance, (byte) format, image.readChar(at), image.readChar(at + 2));
	}
}

package com.fenreren.graphics.image.context;

import com.fenreren.engine.memory.ImageHandle;

import com.fenreren.engine.GraphicsEngine;
import com.fenreren.engine.PixelUtil;
import com.fenreren.graphics.format.PixelFormat;

/**
 * Checks the header of a raw image: an 8-byte file header ("MEJ_IMG" then the version 1), then the 12-byte image
 * header (see graphics.image.context.ImageStream) with a known format and a stride not below a line of the format,
 * and the length holds the colour table and every line of the stride.
 */
public class HeaderValidator {

	private static final byte[] FILE_HEADER = { 'M', 'E', 'J', '_', 'I', 'M', 'G', 1 };

	public static boolean isValid(ImageHandle image, int length) {
		// Shorter than the file header plus the image header, so there is nothing to read.
		if (length < FILE_HEADER.length + ImageStream.HEADER_SIZE) {
			return false;
		}
		for (int i = 0; i < FILE_HEADER.length; i++) {
			if (image.readByte(image.getAddress() + i) != FILE_HEADER[i]) {
				return false;
			}
		}
		int at = image.getAddress() + FILE_HEADER.length;
		// Image header fields: width at 0, height at 2, the format byte at 4, stride at 6, and at
		// 8 the value that sets the data offset. The format is read unsigned, so 0x80 and above
		// fail the check against 18.
		int format = image.readByte(at + 4) & 0xFF;
		int width = image.readChar(at), height = image.readChar(at + 2), stride = image.readChar(at + 6);
		int lines = format == 1 ? 0 : PixelUtil.selectByMemoryLayout(height, width); // RLE: no lines of a stride
		// format <= 18 is tested first, so getLineBytes only sees known formats. After that, the
		// length must reach the data offset plus the scaled stride of every line.
		return format <= 18 && stride >= PixelFormat.getLineBytes(GraphicsEngine.Instance, (byte) format, width, height)
				&& length >= FILE_HEADER.length + ImageStream.getDataOffset(format, image.readChar(at + 8))
						+ PixelFormat.scaleBytes(stride, PixelFormat.getBitsPerPixel(GraphicsEngine.Instance, (byte) format)) * lines;
	}
}

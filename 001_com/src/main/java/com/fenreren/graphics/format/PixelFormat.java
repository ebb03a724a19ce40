package com.fenreren.graphics.format;

import com.fenreren.engine.GraphicsEngine;
import com.fenreren.engine.PixelUtil;

public class PixelFormat {

	/**
	 * Get the size of one line in bytes.
	 * 
	 * @param pe
	 *            The {@link GraphicsEngine}.
	 * @param pixelFormat
	 *            The pixel format to consider.
	 * @param pixelWidth
	 *            The width is pixel.
	 * @param pixelHeight
	 *            The height in pixel.
	 * @return The line size in bytes.
	 */
	public static int getLineBytes(GraphicsEngine pe, byte pixelFormat, int pixelWidth, int pixelHeight) {

		// Only the sub-byte formats break out of the switch. align is how many pixels share a
		// byte, and shift is log2 of that count.
		int shift = 0;
		int align = 0;

		// Format 0 is first resolved from the engine's depth. Format 1 and any value that stays
		// unresolved reach default and give 0.
		switch (resolveFormat(pe, pixelFormat)) {
			case 2:
			case 3:
			case 8:
			case 9:
			case 10:
			case 16:
				return PixelUtil.selectByMemoryLayout(pixelWidth, pixelHeight);

			case 4:
			case 5:
			case 6:
				return PixelUtil.alignMask(PixelUtil.selectByMemoryLayout(pixelWidth, pixelHeight), 1);

			case 7:
			case 13:
			case 17:
				shift = 1;
				align = 2;
				break;

			case 11:
			case 14:
			case 18:
				shift = 2;
				align = 4;
				break;

			case 12:
			case 15:
				shift = 3;
				align = 8;
				break;

			case 19:
				// One byte per pixel with no layout selection, so the width itself is the line
				// size.
				return pixelWidth;

			case 20:
				// 4 bits per pixel: width 5 rounds up to 6, giving 3 bytes.
				return alignUp(2, pixelWidth) >> 1;

			case 21:
				return alignUp(4, pixelWidth) >> 2;

			case 22:
				// 1 bit per pixel: width 13 rounds up to 16, giving 2 bytes.
				return alignUp(8, pixelWidth) >> 3;

			default:
				/* Unknown color format. */
				return 0;
		}

		// several pixels per byte: round up to a whole byte before shifting
		return PixelUtil.selectByByteLayout(
				PixelUtil.selectByMemoryLayout(alignUp(align, pixelWidth) >> shift, pixelHeight),
				PixelUtil.selectByMemoryLayout(pixelWidth, alignUp(align, pixelHeight) >> shift));
	}

  /**
   * Rounds v up to a multiple of align, which must be a power of two. + binds tighter than &, so
   * alignUp(8, 13) = 20 & ~7 = 16.
   */
  private static int alignUp(int align, int v) {
    return v + (align - 1) & ~(align - 1);
  }


	/**
	 * Get the image size in bytes.
	 * 
	 * @param pe
	 *            The {@link GraphicsEngine}.
	 * @param pixelFormat
	 *            The pixel format to consider.
	 * @param pixelWidth
	 *            The image with (in pixel).
	 * @param pixelHeight
	 *            The image height (in pixel).
	 * @return The size of the image in byte.
	 */
	public static int getImageSize(GraphicsEngine pe, byte pixelFormat, int pixelWidth, int pixelHeight, int pixelStride) {

		// Sub-byte formats ignore pixelStride and size from width and height. Every product is
		// formed before dividing by 8, so partial bytes are not truncated early.
		switch (resolveFormat(pe, pixelFormat)) {

			case 2:
				return pixelStride * PixelUtil.selectByMemoryLayout(pixelHeight, pixelWidth) * 32 / 8;

			case 3:
				return pixelStride * PixelUtil.selectByMemoryLayout(pixelHeight, pixelWidth) * 24 / 8;

			case 4:
			case 5:
			case 6:
				return pixelStride * PixelUtil.selectByMemoryLayout(pixelHeight, pixelWidth) * 16 / 8;

			case 7:
			case 13:
			case 17:
				return PixelUtil.alignMask(PixelUtil.selectByByteLayout(pixelWidth, pixelHeight), 1) * PixelUtil.selectByByteLayout(pixelHeight, pixelWidth) * 4 / 8;

			case 8:
			case 9:
			case 10:
			case 16:
				return pixelStride * PixelUtil.selectByMemoryLayout(pixelHeight, pixelWidth) * 8 / 8;

			case 11:
			case 14:
			case 18:
				return PixelUtil.alignMask(PixelUtil.selectByByteLayout(pixelWidth, pixelHeight), 3) * PixelUtil.selectByByteLayout(pixelHeight, pixelWidth) * 2 / 8;

			case 12:
			case 15:
				return PixelUtil.alignMask(PixelUtil.selectByByteLayout(pixelWidth, pixelHeight), 7) * PixelUtil.selectByByteLayout(pixelHeight, pixelWidth) / 8;

			case 19:
				return pixelStride * pixelHeight;

			case 20:
				return PixelUtil.alignMask(pixelWidth, 1) * pixelHeight / 2;

			case 21:
				return PixelUtil.alignMask(pixelWidth, 3) * pixelHeight / 4;

			case 22:
				return PixelUtil.alignMask(pixelWidth, 7) * pixelHeight / 8;

			default :
				return 0;
		}
	}
	
	
	/**
	 * Get the size of the image header for the given format.
	 * 
	 * @param pixelFormat
	 *            The pixel format.
	 * @return The header size in bytes.
	 */
	public static int getHeaderSize(byte pixelFormat) {

		// Unlike the other lookups, format 0 is not resolved against the engine here.
		switch (pixelFormat) {
			case 0:
				return 14;

			case 1:
				return 12;

			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
				return 12;

			case 9:
			case 10:
				return 14;

			default:
				return 0;
		}
	}

	public static int getBitsPerPixel(GraphicsEngine pe, byte pixelFormat) {

		// Format 0 returns the engine's depth as is, even one that resolveFormat has no format
		// for. Unknown formats give 0, which scaleBits would divide by.
		switch (pixelFormat) {
			case 0 :
				return pe.getNbBitsPerPixel();

			case 1:
			case 8:
			case 9:
			case 10:
			case 16:
			case 19:
				return 8;

			case 2:
				return 32;

			case 3:
				return 24;

			case 4:
			case 5:
			case 6:
				return 16;

			case 7:
			case 13:
			case 17:
			case 20:
				return 4;

			case 11:
			case 14:
			case 18:
			case 21:
				return 2;

			case 12:
			case 15:
			case 22:
				return 1;

			default:
				return 0;
		}
	}

	/**
	 * Above 8 bits this turns pixels into bytes: 10 pixels at 24 bits give 30. At 8 bits or less
	 * the count is unchanged.
	 */
	public static int scaleBytes(int count, int pixelFormatBits) {
		return (pixelFormatBits > 8) ? ((count * pixelFormatBits) / 8) : (count);
	}

	/**
	 * Below 8 bits this turns bytes into pixels: 3 bytes at 2 bits give 12. A depth of 0 throws
	 * ArithmeticException.
	 */
	public static int scaleBits(int count, int pixelFormatBits) {
		return (pixelFormatBits < 8) ? ((count * 8) / pixelFormatBits) : (count);
	}

	/**
	 * This is the inverse of scaleBytes above 8 bits: 30 bytes at 24 bits give 10.
	 */
	public static int divideBits(int count, int pixelFormatBits) {
		return (pixelFormatBits > 8) ? ((count * 8) / pixelFormatBits) : (count);
	}

	/**
	 * Maps the native format (0) to the format matching the engine's bits per
	 * pixel; any other format is returned unchanged.
	 */
	private static byte resolveFormat(GraphicsEngine pe, byte pixelFormat) {
		if (pixelFormat == 0) {
			switch (pe.getNbBitsPerPixel()) {
				case 1:
					return 15;
				case 2:
					return 14;
				case 4:
					return 13;
				case 8:
					return 8;
				case 16:
					return 4;
				case 24:
					return 3;
				case 32:
					return 2;
				// A depth with no matching format leaves 0 in place, which the callers' switches
				// treat as unknown.
				default:
					break;
			}
		}
		return pixelFormat;
	}
}

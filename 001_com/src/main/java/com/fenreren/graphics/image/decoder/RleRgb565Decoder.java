package com.fenreren.graphics.image.decoder;

import com.fenreren.engine.PixelUtil;
import com.fenreren.graphics.image.ByteImageDecoder;
import com.fenreren.graphics.image.context.ImageContext;
import com.fenreren.microbsp.microui.Tools;

/**
 * RLE encoded RGB565 decoder.
 * Each record starts with a 16-bit word whose two high bits hold the opcode
 * and whose 14 low bits hold the pixel count.
 */
public class RleRgb565Decoder extends ByteImageDecoder {

	/** Header size */
	private static final char HEADER_SIZE 		= 14;

	/** Opcode mask */
	private static final char OPCODE_MASK 		= 0xC000;

	/** Opcode : literal */
	private static final char OPCODE_LITERAL 	= 0x0000;

	/** Count mask */
	private static final char COUNT_MASK 		= 0x3FFF;

	/** Opcode : escape */
	private static final char OPCODE_ESCAPE 	= 0x8000;

	/** Opcode : run */
	private static final char OPCODE_RUN 		= 0x4000;

	/** Opcode : skip */
	private static final char OPCODE_SKIP 		= 0xC000;

	// ------------------------------------------------------------------
	// Initialization
	// ------------------------------------------------------------------

	/**
	 * @param context decoding context.
	 */
	public RleRgb565Decoder(ImageContext context) {
		super(context);
	}

	// ------------------------------------------------------------------
	// AbstractImageDecoder
	// ------------------------------------------------------------------

	@Override
	protected void decodeBytes(byte[] bytes, boolean bigEndian) {
		// Records start at offset 12, aligned up to a multiple of 4.
		int position = PixelUtil.alignUp(12, 4);
		int width = canvas.getImage().getWidth();
		int height = canvas.getImage().getHeight();
		// Clearing to 0 first leaves skipped and unwritten pixels transparent black.
		canvas.getImage().fillRectangle(0, 0, width, height,0);
		char opcode;
		int value;
		int count;
		int color;
		int x = 0;
		int y = 0;
		// Main loop that iterate on the pixels of the source
		while(y < height) {
			// Decode opcode + value part
			value = Tools.get16(bytes, position, bigEndian);
			// The top two bits choose the record type, and the low 14 bits give a count of up to
			// 16383.
			opcode = (char)(value&OPCODE_MASK);
			count = (char)(value&COUNT_MASK);
			switch(opcode) {
			// Literal: one color repeated count times
			case OPCODE_LITERAL:
				// One color word follows the header. A count longer than the rest of the row wraps
				// onto the following rows.
				position += 2;
				int rgb = rgb565ToArgb(Tools.get16(bytes, position, bigEndian));
				while(count != 0) {
					int end = x+count;
					if(end > width) {
						count = end - width;
						end = width-1;
					} else {
						count = 0;
						end--;
					}
					canvas.getImage().drawLine(x, y, end, y, rgb);
					if(count > 0) {
						y++;
						x = 0;
					} else {
						x = end+1;
						if(x == width) {
							x = 0;
							y++;
						}
					}
				}
				// Steps past the color word so the next header is read.
				position += 2;
				break;
			// Run: count colors, one per pixel
			case OPCODE_RUN:
				position += 2;
				// One color word follows per pixel, and x wraps to the next row at width.
				while(--count >= 0) {
					color = rgb565ToArgb(Tools.get16(bytes, position, bigEndian));
					drawPixel(x,y,color);
					x++;
					if(x >= width) {
						x = 0;
						y++;
					}
					position += 2;
				}
				break;
			// Escape: the image ends here, the rest stays transparent
			case OPCODE_ESCAPE:
				// Ending the loop here leaves the rest of the image transparent.
				y = height;
				break;
			// Skip
			case OPCODE_SKIP:
				// Only moves x and y; nothing is drawn, so skipped pixels keep the cleared value.
				while(count != 0) {
					int end = x+count;
					if(end > width) {
						count = end - width;
						y++;
						x = 0;
					} else {
						count = 0;
						if(end == width) {
							end = 0;
							y++;
						}
						x = end;
					}
				}
				position += 2;
				break;
			}
		}
	}

	/**
	 * Same expansion as Rgb565Decoder.toArgb: always opaque, with channel bits not replicated.
	 */
	private int rgb565ToArgb(int rgb565) {
		int result = 0;
		result |= 0xFF000000;
		result |= (rgb565&0x0000F800)<<8;
		result |= (rgb565&0x000007E0)<<5;
		result |= (rgb565&0x0000001F)<<3;
		return result;
	}

	// ------------------------------------------------------------------
	// Identification
	// ------------------------------------------------------------------

	@Override
	public int getDepth() {
		return 1;
	}

}

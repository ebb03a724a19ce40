package com.fenreren.generator.font.format;

import com.fenreren.generator.font.FontCharacter;

import fontGenerator.FontGeneratorError;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * Raw font format ("MEJ_FNT" version 7), as the display engine reads it (001 GlyphHeader, GlyphCodes, TextRenderer).
 * Every multi-byte value is big-endian, unsigned; every offset counts from the first byte of the header.
 *
 * Header, 0x28 bytes (the reader of each field in GlyphHeader, with the name it is called by in TextRenderer):
 *   0x00  8 bytes  "MEJ_FNT" then 0x07                                   hasMagic -> isValid
 *   0x08  u8       bits 0-1: log2(bits per pixel), 0..3 for 1, 2, 4, 8   getGroupSize -> getBitsPerPixel
 *                  (glyph pixel format 0x16, 0x15, 0x14, 0x13)           getGroupCode -> getFormat
 *                  bits 2-3: 0 (getRowStride reads them; nothing calls it)
 *   0x09  u8       bits 2-3: bytes per range bound - 1 (0: 1, 1: 2, 3: 4)   getPlaneCount -> getRangeBoundSize
 *                  0x10: fixed width                                     hasFlag16 -> isFixedWidth
 *                  0x20: wide glyph records (u16 fields)                 hasFlag32 -> isWide
 *                  0x40: 4-byte glyph offsets in the index table         hasFlag64 -> hasIntOffsets
 *                  0x80: external font (never set here)                  hasFlag128 -> usesExternal
 *   0x0a  u16      width of every character of a fixed-width font, else 0 getCharWidth
 *   0x0c  u16      flags of the runtime font: styles << 4 (1 bold, 2 italic, 4 underlined)  getCharHeight -> getFlags
 *   0x0e  u16      baseline position: row of the baseline + 1            getBaseline
 *   0x10  u16      height of the font (line height)                      getHeight
 *   0x12  u16      external data length: 0 (internal font)               getSubstitute -> getDataLength
 *   0x14  u8       number of identifiers                                 getFontSize -> getIdentifierCount
 *   0x15  u8       descriptor length in bytes                            getAscent -> getDescriptorLength
 *   0x16  u8       width of the space character (0x20)                   getDescent -> getSpaceWidth
 *   0x17  u8       width of the tab character: 4 spaces                  getLeading -> getTabWidth
 *   0x18  u16      offset of the range table                             getXOffset -> getRangeTableOffset
 *   0x1a  u16      number of ranges                                      getYOffset -> getRangeCount
 *   0x1c  u16      offset of the index table                             getWidthExtra -> getIndexTableOffset
 *   0x1e  u16      offset of the identifiers                             getHeightExtra -> getIdentifiersOffset
 *   0x20  int      external font id: 0                                   getExternalId
 *   0x24  u16      offset of the descriptor                              (field 0x24) -> getDescriptorOffset
 *   0x26  u16      0
 * Then, at the offsets of the header, in this order:
 *   range table:  for each run of consecutive character codes, ascending: first code, last code, each a range
 *                 bound of 1, 2 or 4 bytes (the fewest that hold the greatest code);
 *   identifiers:  one int each (e.g. 0x22 LATIN), the runtime font identifiers;
 *   descriptor:   its bytes (none here: length 0);
 *   index table:  for each character of the ranges, in order, the offset of its glyph record, u16 or int (0x40);
 *                 a character in no range is drawn with the first glyph;
 *   glyph records: 5 fields, u8 each (u16 each if wide), in this order (GlyphCodes lookupDefault, lookupOne, ...):
 *                 advance (getAdvance), width (getWidth), height (getHeight), x offset (getXOffset),
 *                 y offset (getYOffset), the offsets of the glyph pixels from the top-left corner of the character
 *                 cell; then the pixels: rows top-down, each row starting on a new byte, (8 / bpp) pixels per byte,
 *                 the first pixel in the lowest bits; a pixel is an opacity level, 0 transparent to 2^bpp - 1
 *                 opaque. This generator writes the whole cell of a character: x and y offsets 0, advance = width.
 * The 16-byte runtime font of 002 Font is filled from the header: 4 flags (| 0x100 if fixed width), 6 number of
 * identifiers, 7 descriptor length, 8 height, 10 baseline, 12 external data length.
 * Without its header, a raw font is the same bytes from 0x28 on (the offsets are unchanged).
 */
/** A font written in the raw format that the display engine reads. */
public class RawFont extends Font {
	private static final int HEADER_SIZE = 0x28;

	/**
	 * Returns the raw font.
	 *
	 * @param includeHeader
	 *            {@code false} to leave out the header.
	 * @throws FontGeneratorError
	 *             if a value does not fit its field.
	 */
	public byte[] toBytes(boolean includeHeader) throws FontGeneratorError {
		List<int[]> ranges = new ArrayList<>();
		boolean wide = false;
		int glyphsSize = 0;
		for (FontCharacter c : characters) {
			// Characters must come in ascending code order, and maxCode relies on this too.
			// Consecutive codes extend the last range, so 65, 66, 67, 70 gives 65-67 and 70-70. A
			// repeated code starts a new range.
			int[] last = ranges.isEmpty() ? null : ranges.get(ranges.size() - 1);
			if (last != null && last[1] + 1 == c.code) {
				last[1] = c.code;
			} else {
				ranges.add(new int[] { c.code, c.code });
			}
			// A single glyph dimension above 255 makes every record wide.
			wide |= glyphWidth(c) > 0xff || height > 0xff;
			// Each pixel row is padded to whole bytes: a width of 10 at 2 bpp takes 3 bytes per
			// row.
			glyphsSize += (glyphWidth(c) * bpp + 7) / 8 * height;
		}
		int maxCode = characters.length == 0 ? 0 : characters[characters.length - 1].code;
		// This is the fewest bytes that hold the greatest code, so 0x20AC needs 2.
		int boundSize = maxCode > 0xffff ? 4 : maxCode > 0xff ? 2 : 1;
		int identifiersOffset = HEADER_SIZE + ranges.size() * 2 * boundSize;
		int descriptorOffset = identifiersOffset + identifiers.length * 4;
		// The descriptor is empty, so the index table starts at its offset.
		int indexOffset = descriptorOffset;
		int recordSize = wide ? 10 : 5;
		glyphsSize += characters.length * recordSize;
		// This is decided by where the data would end with 2-byte entries. Past 0xffff, every
		// entry becomes 4 bytes.
		boolean intOffsets = indexOffset + characters.length * 2 + glyphsSize > 0xffff;
		int glyphOffset = indexOffset + characters.length * (intOffsets ? 4 : 2);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeBytes("MEJ_FNT");
			out.writeByte(7);
			// bpp must be 1, 2, 4 or 8, and its log2 is the count of trailing zeros, so 4 gives 2.
			out.writeByte(Integer.numberOfTrailingZeros(bpp));
			// A width of -1 means a proportional font.
			out.writeByte((boundSize - 1) << 2 | (width != -1 ? 0x10 : 0) | (wide ? 0x20 : 0) | (intOffsets ? 0x40 : 0));
			out.writeShort(u16(width != -1 ? width : 0));
			// This value is not range-checked, and writeShort keeps only the low 16 bits.
			out.writeShort(styles << 4);
			// The baseline is stored plus one, so row 11 is written as 12.
			out.writeShort(u16(baseline + 1));
			out.writeShort(u16(height));
			out.writeShort(0);
			out.writeByte(u8(identifiers.length));
			out.writeByte(0);
			out.writeByte(u8(space));
			// The tab width must fit a byte, so space can be at most 63.
			out.writeByte(u8(4 * space));
			out.writeShort(HEADER_SIZE);
			out.writeShort(u16(ranges.size()));
			out.writeShort(u16(indexOffset));
			out.writeShort(u16(identifiersOffset));
			out.writeInt(0);
			out.writeShort(u16(descriptorOffset));
			out.writeShort(0);
			for (int[] range : ranges) {
				for (int bound : range) {
					write(out, boundSize, bound);
				}
			}
			for (int identifier : identifiers) {
				out.writeInt(identifier);
			}
			for (FontCharacter c : characters) {
				// Offsets count from the first byte of the header, even when the header is left
				// out.
				write(out, intOffsets ? 4 : 2, glyphOffset);
				// This must advance by exactly the bytes the next loop writes for this character.
				glyphOffset += recordSize + (glyphWidth(c) * bpp + 7) / 8 * height;
			}
			for (FontCharacter c : characters) {
				int w = glyphWidth(c);
				// The order must match the record layout: advance, width, height, x offset, y
				// offset.
				for (int field : new int[] { w, w, height, 0, 0 }) {
					write(out, wide ? 2 : 1, field);
				}
				writePixels(out, c, w);
			}
		} catch (IOException e) {
			// A byte array stream does not throw an IOException here; any such exception is
			// wrapped as an invalid value.
			throw new FontGeneratorError("", FontGeneratorError.INVALID_VALUE, e.getMessage());
		}
		byte[] data = bytes.toByteArray();
		return includeHeader ? data : Arrays.copyOfRange(data, HEADER_SIZE, data.length);
	}

	private int glyphWidth(FontCharacter c) {
		return width != -1 ? width : c.width;
	}

	private void writePixels(DataOutputStream out, FontCharacter c, int w) throws IOException {
		// Opacity from 0 to 255 is rounded to the nearest level. At 2 bpp, 200 gives (200 * 3 +
		// 127) / 255 = 2.
		int max = (1 << bpp) - 1;
		for (int y = 0; y < height; y++) {
			int value = 0;
			int shift = 0;
			for (int x = 0; x < w; x++) {
				value |= (c.getOpacity(x, y) * max + 127) / 255 << shift;
				shift += bpp;
				// A byte is flushed when it is full or the row ends, so each row starts on a new
				// byte and unused high bits stay 0.
				if (shift == 8 || x == w - 1) {
					out.writeByte(value);
					value = 0;
					shift = 0;
				}
			}
		}
	}

	/**
	 * Writes size bytes big-endian. Any size other than 2 or 4 writes a single byte.
	 */
	private static void write(DataOutputStream out, int size, int value) throws IOException {
		if (size == 4) {
			out.writeInt(value);
		} else if (size == 2) {
			out.writeShort(value);
		} else {
			out.writeByte(value);
		}
	}

	/**
	 * Values out of range are rejected rather than truncated, and the error names the value.
	 */
	private static int u8(int value) throws FontGeneratorError {
		if (value < 0 || value > 0xff) {
			throw new FontGeneratorError(String.valueOf(value), FontGeneratorError.INVALID_VALUE,
					"does not fit a byte of the raw font");
		}
		return value;
	}

	private static int u16(int value) throws FontGeneratorError {
		if (value < 0 || value > 0xffff) {
			throw new FontGeneratorError(String.valueOf(value), FontGeneratorError.INVALID_VALUE,
					"does not fit 2 bytes of the raw font");
		}
		return value;
	}
}

package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;
import com.fenreren.tools.ArrayTools;

import ej.bon.Constants;
import ej.bon.Immortals;
import ej.lang.Resource;
import ej.lang.ResourceManager;
import ej.microui.MicroUI;
import ej.microui.MicroUIException;

import java.io.IOException;

/**
 * Display oriented fonts.
 * 
 */
public class Font {

	/**
	 * Style values are single bits, so bold and italic combine by OR. getStyle and isPlain keep
	 * only these two low bits.
	 */
	public static final int STYLE_PLAIN = 0x00;
	public static final int STYLE_BOLD = 0x01;
	public static final int STYLE_ITALIC = 0x02;

	/**
	 * Script identifiers are matched by value against the array the native side fills in, or
	 * against the LATIN default. The values are not contiguous.
	 */
	public static final int ARABIC = 0x01;

	public static final int ARMENIAN = 0x02;

	public static final int BALINESE = 0x03;

	public static final int BENGALI = 0x04;

	public static final int BOPOMOFO = 0x05;

	public static final int BRAILLE = 0x06;

	public static final int BUGINESE = 0x07;

	public static final int BUHID = 0x08;

	public static final int CANADIAN_ABORIGINAL = 0x09;

	public static final int CHEROKEE = 0x0a;

	public static final int COPTIC = 0x0b;

	public static final int CYRILLIC = 0x0e;

	public static final int DEVANAGARI = 0x10;

	public static final int ETHIOPIC = 0x11;

	public static final int GEORGIAN = 0x12;

	public static final int GLAGOLITIC = 0x13;

	public static final int GREEK = 0x15;

	public static final int GUJARATI = 0x16;

	public static final int GURMUKHI = 0x17;

	public static final int HAN = 0x18;

	public static final int HANGUL = 0x19;

	public static final int HANUNOO = 0x1a;

	public static final int HEBREW = 0x1b;

	public static final int HIRAGANA = 0x1c;

	public static final int KANNADA = 0x1d;

	public static final int KATAKANA = 0x1e;

	public static final int KHMER = 0x20;

	public static final int LAO = 0x21;

	public static final int LATIN = 0x22;

	public static final int LIMBU = 0x23;

	public static final int MALAYALAM = 0x24;

	public static final int MONGOLIAN = 0x25;

	public static final int MYANMAR = 0x26;

	public static final int NEW_TAI_LUE = 0x27;

	public static final int NKO = 0x28;

	public static final int OGHAM = 0x29;

	public static final int ORIYA = 0x2a;

	public static final int PHAGS_PA = 0x2c;

	public static final int RUNIC = 0x2e;

	public static final int SINHALA = 0x30;

	public static final int SYLOTI_NAGRI = 0x31;

	public static final int SYRIAC = 0x32;

	public static final int TAGALOG = 0x33;

	public static final int TAGBANWA = 0x34;

	public static final int TAI_LE = 0x35;

	public static final int TAMIL = 0x36;

	public static final int TELUGU = 0x37;

	public static final int THAANA = 0x38;

	public static final int THAI = 0x39;

	public static final int TIBETAN = 0x3a;

	public static final int TIFINAGH = 0x3b;

	public static final int YI = 0x3d;

	public static final int COMMON = 0x3e;

	public static final int INHERITED = 0x3f;

	public static final int SUNDANESE = 0x40;

	public static final int LEPCHA = 0x41;

	public static final int OL_CHIKI = 0x42;

	public static final int VAI = 0x43;

	public static final int SAURASHTRA = 0x44;

	public static final int KAYAH_LI = 0x45;

	public static final int REJANG = 0x46;

	public static final int CHAM = 0x47;

	public static final int TAI_THAM = 0x48;

	public static final int TAI_VIET = 0x49;

	public static final int SAMARITAN = 0x4a;

	public static final int LISU = 0x4b;

	public static final int BAMUM = 0x4c;

	public static final int JAVANESE = 0x4d;

	public static final int MEETEI_MAYEK = 0x4e;

	public static final int BATAK = 0x4f;

	public static final int MANDAIC = 0x50;

	/**
	 * Evaluate the bitwise right shift number of bits to get the font styles after AND with
	 * {@link Font#FONT_STYLES_MASK}.
	 * 
	 */
	static private final int FONT_STYLES_SHIFT = 4;

	/**
	 * Mask of the font styles in the native flags.
	 * 
	 */
	private static final int FONT_STYLES_MASK = 0xf0;

	/**
	 * Test whether the font is mono spaced or not.
	 * 
	 */
	private static final int FONT_MASK_MONO = 256;

	/**
	 * Test whether the font is bold or not.
	 * 
	 */
	private static final int FONT_MASK_BOLD = 1;

	/**
	 * Test whether the font is italic or not.
	 * 
	 */
	private static final int FONT_MASK_ITALIC = 2;

	/**
	 * Cache of all fonts, null until the first getFontsInternal call fills it. After that the same
	 * array is returned.
	 */
	private static Font[] Fonts;

	/**
	 * Add the fonts of a list to the set of all fonts.
	 * 
	 * @param list
	 *            the ':' separated list of font paths.
	 * @param allFonts
	 *            the whole set of fonts.
	 * @return the new set of all fonts including the new added fonts.
	 */
	static Font[] addFonts(String list, Font[] allFonts) {

		try {
			// Fonts are loaded only if the permission check passes. If it is denied, the input set
			// comes back unchanged: no font of the list is loaded and no error is raised.
			checkSecurityManager();
		} catch (SecurityException e) {
			return allFonts;
		}

		// parse the fonts list
		String prop = list.trim();
		// The trailing separator makes the last path end with ':' too, so one loop covers every
		// entry. Example: "/a.ejf:/b.ejf" gives "/a.ejf" and "/b.ejf". Empty entries, such as
		// those from "::", reach addFont and are skipped there.
		prop += ':';
		int index = 0;
		while (true) {
			int sepIndex = prop.indexOf(':', index);
			if (sepIndex == -1) {
				break;
			}
			String path = prop.substring(index, sepIndex);
			// The untrimmed list is passed rather than prop, because FontsData keeps indices into
			// it for its path and descriptor.
			allFonts = addFont(list, allFonts, path);
			index = sepIndex + 1;
		}
		return allFonts;
	}

	/**
	 * Loads one font and returns the set with it appended. On a load error it logs and returns the
	 * set as received, so one bad entry does not stop the rest of the list.
	 */
	private static Font[] addFont(String list, Font[] microUIFonts, String path) {
		String p = path.trim();

		// Add only if path is not an empty string
		if (p.length() != 0) {
			// Add only if absolute path
			if (p.charAt(0) == '/') {
				try {
					// transform str into C String
					String nativePath = p + '\0';
					byte[] nativeFontData = new byte[FontsData.LOAD_OFFSETS_ARRAY_SIZE];
					int ret = NSystemDisplay.addInternalFont(nativePath.getBytes(), nativePath.length(),
							nativeFontData);
					// Error codes -4 and -3 become MicroUIException, caught below, so this font is
					// skipped.
					checkFontLoadingError(ret);

					FontsData fontData = new FontsData(p, nativeFontData, list);

					ResourceManager rm = ResourceManager.getResourceManager();
					if (rm != null) {
						// The resource manager is optional; without one the font is still added.
						rm.resourceCreated(fontData);
					}

					// Styles sit in bits 4 to 7 of the flags. Example: flags 0x0130 give (0x30 >>
					// 4) = 3, so both bold and italic. Bit 8 (monospace) is read separately by
					// isMonospace.
					int styles = getStyles(fontData.getStyles(), FONT_STYLES_MASK, FONT_STYLES_SHIFT);
					int style = 0;
					style |= getStyleFlag(styles, FONT_MASK_BOLD, STYLE_BOLD);
					style |= getStyleFlag(styles, FONT_MASK_ITALIC, STYLE_ITALIC);
					microUIFonts = ArrayTools.add(microUIFonts, new Font((byte) style, fontData));

				} catch (IOException | MicroUIException e) {
					MicroUI.MicroUI.errorLog(e);
				}

			} else {
				// Only absolute paths are loaded; a relative one is logged with code -4 and
				// skipped.
				MicroUI.MicroUI.errorLog(new MicroUIException(-4, p));
			}
		}

		return microUIFonts;
	}

	/**
	 * Extracts a bit field: mask first, then shift.
	 */
	private static int getStyles(int all, int mask, int shift) {
		return (all & mask) >> shift;
	}

	private static int getStyleFlag(int styles, int expectedStyleMask, int flag) {
		return (styles & expectedStyleMask) != 0 ? flag : 0;
	}

	/**
	 * Java view of the 16-byte native font structure that addInternalFont fills, plus where the
	 * font's path and file name sit in the fonts list. Reclaiming closes the native font once.
	 */
	private static class FontsData implements Resource {
		/** Start of the font identifier into the native resource */
		private final static int LOAD_OFFSET_ID = 0;

		/**
		 * Start of the Flags stored as a 2 bytes unsigned short into the native resource related to
		 * this font.
		 * 
		 * @see #LOAD_OFFSET_ID
		 */
		private static final int LOAD_OFFSET_FLAGS = 4;

		/**
		 * The size of the array of identifiers, stored as an unsigned byte into the native resource
		 * related to this font.
		 * 
		 * @see #LOAD_OFFSET_ID
		 */
		private static final int LOAD_OFFSET_ARRAY_ID_SIZE = 6;

		private final static int LOAD_OFFSET_ARRAY_DESC_SIZE = 7;

		/** Start of the height stored as a 2 bytes unsigned short */
		private final static int LOAD_OFFSET_HEIGHT = 8;

		/** Start of the baseline stored as a 2 bytes usigned short */
		private final static int LOAD_OFFSET_BASELINE = 10;

		/**
		 * Start of the external heap size, stored as a 4 bytes int. Zero means the font needs no
		 * heap buffer.
		 */
		static final int LOAD_OFFSET_EXTERNAL_HEAP_SIZE = 12;

		/**
		 * Size of the byte array holding the native font structure.
		 * 
		 * @see #LOAD_OFFSET_ID
		 * @see #LOAD_OFFSET_FLAGS
		 * @see #LOAD_OFFSET_ARRAY_ID_SIZE
		 * @see #LOAD_OFFSET_ARRAY_DESC_SIZE
		 * @see #LOAD_OFFSET_HEIGHT
		 * @see #LOAD_OFFSET_BASELINE
		 */
		static final int LOAD_OFFSETS_ARRAY_SIZE = 16;

		// identifier of a closed font
		private static final int FONT_CLOSED_ID = -1;

		private final int[] identifiers;

		private final byte[] nativeData;

		private final String list;

		private int identifier;

		/** font height */
		private final char height;

		/** font baseline */
		private final char baseline;

		private final int externalHeapSize;

		/**
		 * Indices into list stored as char, each read back through substring or regionMatches on
		 * list.
		 */
		private final char pathStartIndexInList;

		private final char filenameStartIndexInList;

		private final char filenameEndIndexInList;

		/**
		 * Reads the structure filled by addInternalFont. The path must occur in list.
		 */
		private FontsData(String path, byte[] nativeData, String list) throws IOException {
			super();
			this.nativeData = nativeData;
			this.list = list;

			this.pathStartIndexInList = (char) list.indexOf(path);

			String filename = path.substring(path.lastIndexOf('/') + 1);

			// Searching from the path start keeps the file name inside this path, not in an
			// earlier entry with the same file name.
			this.filenameStartIndexInList = (char) list.indexOf(filename, pathStartIndexInList);
			int dot = filename.lastIndexOf('.');
			// The end stops before the last dot. Example: list "/fonts/Sans.ejf" gives path start
			// 0, file name start 7, dot 4 and end 11, so the descriptor is "Sans". With no dot the
			// whole name is kept.
			this.filenameEndIndexInList = (char) (this.filenameStartIndexInList + (dot < 0 ? filename.length() : dot));

			this.identifier = Tools.getInt(nativeData, LOAD_OFFSET_ID);

			this.height = Tools.getChar(nativeData, LOAD_OFFSET_HEIGHT);
			this.baseline = Tools.getChar(nativeData, LOAD_OFFSET_BASELINE);
			// Must be read before getFontIdentifiers below, since isExternalFont depends on it.
			this.externalHeapSize = Tools.getInt(nativeData, LOAD_OFFSET_EXTERNAL_HEAP_SIZE);
			// The count is an unsigned byte, 0 to 255. Zero falls back to LATIN.
			int nbIdentifiers = Tools.getUnsignedByte(nativeData, LOAD_OFFSET_ARRAY_ID_SIZE);
			if (nbIdentifiers > 0) {
				int[] array = new int[nbIdentifiers];
				int ret = NSystemDisplay.getFontIdentifiers(this.identifier, array, isExternalFont());
				// A loading error here escapes the constructor, so addFont skips this font.
				Font.checkFontLoadingError(ret);
				this.identifiers = array;
			} else {
				// Use LATIN as default identifier
				this.identifiers = new int[] { Font.LATIN };
			}
		}

		private String getFilename() {
			return this.list.substring(this.filenameStartIndexInList, this.filenameEndIndexInList);
		}

		private boolean isSamePath(String path) {
			// Compares path against the region of list that starts at the stored path index.
			return this.list.regionMatches(this.pathStartIndexInList, path, 0, path.length());
		}

		private byte[] mallocExternalFontHeap() {
			// Allocates a new buffer on every call, so each width or draw call gets its own. A
			// size of zero yields null, for internal fonts.
			return this.externalHeapSize == 0 ? null : new byte[this.externalHeapSize];
		}

		private boolean isMonospace() {
			return isFlagSet(FONT_MASK_MONO);
		}

		private boolean isFlagSet(int flag) {
			// True only when all bits of flag are set.
			return (Tools.getChar(nativeData, LOAD_OFFSET_FLAGS) & flag) == flag;
		}

		private int getStyles() {
			// Returns the raw flags; callers mask and shift out the styles.
			return Tools.getChar(nativeData, LOAD_OFFSET_FLAGS);
		}

		private boolean isExternalFont() {
			return this.externalHeapSize > 0;
		}

		public Object getSource() {
			return this;
		}

		/**
		 * Synchronized so the font is closed once; later calls find FONT_CLOSED_ID and do nothing.
		 * The closed id is also written into nativeData, the buffer handed out by getSNIContext.
		 */
		public synchronized void reclaim() {
			if (this.identifier != FONT_CLOSED_ID) {
				NSystemDisplay.closeFont(this.identifier, isExternalFont());
				this.identifier = FONT_CLOSED_ID;
				Tools.setInt(this.nativeData, LOAD_OFFSET_ID, FONT_CLOSED_ID);
				ResourceManager rm = ResourceManager.getResourceManager();
				if (rm != null) {
					rm.resourceReclaimed(this);
				}
			}
		}

	} // end static class

	/** font's data */
	private final FontsData data;

	/** font's style */
	private final byte style;

	/* To make this class not instantiable by user application */
	private Font() {
		this((byte) 0, null);
	}

	/* To make this class not instantiable by user application */
	private Font(byte style, FontsData data) {
		this.style = style;
		this.data = data;
	}

	/**
	 * The array of the identifiers that identifies the character scripts supported by this
	 * {@link Font}. The scripts are identified using the constants defined starting from
	 * {@link #ARABIC}. When the font declares no identifier, {@link #LATIN} is used.
	 * 
	 * @return The array of the identifiers that identifies the associated character scripts
	 */
	public int[] getIdentifiers() {
		return this.data.identifiers;
	}

	/**
	 * Return true if this {@link Font} can manage rendering of any character contained in a String
	 * that uses a character of the character script corresponding to the parameter
	 * <code>identifier</code>.
	 * 
	 * @param identifier
	 *            Identifier of the Character Script to evaluate
	 * @return true if the this {@link Font} can manage
	 * @see #getIdentifiers()
	 */
	public boolean isIdentifierSupported(int identifier) {
		int[] identifiers = getIdentifiers();
		// The order of the identifiers does not matter; scanning stops at the first match.
		for (int i = identifiers.length; --i >= 0;) {
			if (identifiers[i] == identifier) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Get the combination of style attributes for this Font. If the value is {@link #STYLE_PLAIN}
	 * this font has no styles set.
	 * 
	 * @return the style value of this Font.
	 */
	public int getStyle() {
		// Only the bold and italic bits are reported.
		return this.style & 0x003;
	}

	/**
	 * The string that represents the an important characteristic of the font. From the descriptor,
	 * we can only identify the file but, we can not know to which UI font this font belongs.
	 * 
	 * @return the font descriptor (the font file name without its extension)
	 */
	public String getDescriptor() {
		return this.data.getFilename();
	}

	/**
	 * Tests if this <code>Font</code> object's style is PLAIN.
	 * 
	 * @return <code>true</code> if this <code>Font</code> has a plain style; <code>false</code>
	 *         otherwise.
	 * @see #getStyle
	 */
	public boolean isPlain() {
		return (this.style & 0x003) == 0;
	}

	/**
	 * Tests if this <code>Font</code> object's style is BOLD.
	 * 
	 * @return <code>true</code> if this <code>Font</code> has a bold style; <code>false</code>
	 *         otherwise.
	 * @see #getStyle
	 */
	public boolean isBold() {
		return (this.style & STYLE_BOLD) != 0;
	}

	/**
	 * Tests if this <code>Font</code> object's style is ITALIC.
	 * 
	 * @return <code>true</code> if this <code>Font</code> has an italic style; <code>false</code>
	 *         otherwise.
	 * @see #getStyle
	 */
	public boolean isItalic() {
		return (this.style & STYLE_ITALIC) != 0;
	}

	/**
	 * Tests if this <code>Font</code> object's style is MONOSPACE.
	 * 
	 * @return <code>true</code> if this <code>Font</code> is monospaced; <code>false</code>
	 *         otherwise.
	 * @see #getStyle
	 */
	public boolean isMonospaced() {
		return this.data.isMonospace();
	}

	/**
	 * Returns the advance width for the specified char in this <code>Font</code>. The advance is
	 * the distance from the leftmost point to the rightmost point on the string's baseline.
	 * 
	 * @param ch
	 *            a char.
	 * @return the advance width of the specified char in this <code>Font</code>.
	 */
	public int charWidth(char ch) {
		// Wraps the char in a one-element array to reuse the native width path.
		return getWidth(new char[] { ch }, 0, 1, null);
	}

	/**
	 * Returns the advance width for an array of chars in this Font. The advance is the distance from
	 * the leftmost point to the rightmost point on the baseline.
	 * 
	 * @param ch
	 *            the specified array of chars.
	 * @param offset
	 *            the start offset in <code>ch</code>.
	 * @param length
	 *            the number of characters to consider in <code>ch</code>.
	 * @return the advance width of <code>length</code> consecutive chars of <code>ch</code>.
	 * @throws ArrayIndexOutOfBoundsException
	 *             the given offset and length aren't correct.
	 */
	public int charsWidth(char[] ch, int offset, int length) {
		// check arguments
		ArrayTools.checkArrayBounds(ch.length, offset, length);

		return getWidth(ch, offset, length, null);
	}

	/**
	 * Returns the total advance width for showing the specified <code>String</code> in this
	 * <code>Font</code>. The advance is the distance from the leftmost point to the rightmost point
	 * on the string's baseline.
	 * 
	 * @param str
	 *            the <code>String</code> to be measured.
	 * @return the advance width of the specified <code>String</code> in this <code>Font</code>.
	 * @see #substringWidth(String, int, int)
	 */
	public int stringWidth(String str) {
		int length = str.length();

		// The full length of the string is always in range, so no bounds check is needed here.
		return getWidth(str.toCharArray(), 0, length, null);
	}

	/**
	 * Returns the total advance width for showing a substring of the specified String in this Font.
	 * <p>
	 * The advance is the distance from the leftmost point to the rightmost point on the string's
	 * baseline.
	 * <p>
	 * The baseline is a horizontal line upon which a row of text characters appears to be drawn.
	 * <p>
	 * 
	 * @param str
	 *            the String containing the substring
	 * @param offset
	 *            the start offset of the substring in str. The index of the first character of the
	 *            substring is <b>offset</b>.
	 * @param len
	 *            the number of characters to be measured. The character with highest index of the
	 *            substring is <b>offset + len - 1</b>.
	 * @return the total advance width of the given substring.
	 */
	public int substringWidth(String str, int offset, int len) {
		// check arguments
		try {
			ArrayTools.checkArrayBounds(str.length(), offset, len);
		} catch (ArrayIndexOutOfBoundsException e) {
			// Bounds errors are reported as the string form of the exception, to suit this String
			// API.
			throw new StringIndexOutOfBoundsException();
		}

		// The whole string is copied; offset and len still index into that copy.
		return getWidth(str.toCharArray(), offset, len, null);
	}

	/**
	 * Compute a string bounds and eventually populate an characters offsets.
	 * <p>
	 * If <code>characterOffsets</code> is not <code>null</code>, fill in dimension and position
	 * information for each character of <code>ch</code>.
	 * 
	 * @param ch
	 *            the characters to get information about
	 * @param offset
	 *            the start offset in <code>chars</code>
	 * @param length
	 *            the number of characters to consider
	 * @param characterOffsets
	 *            array of characters offsets to populate (can be <code>null</code> if not useful
	 *            for the caller)
	 * @return the bounding box width across all the <code>length</code> characters in
	 *         <code>chars</code> starting at <code>offset</code>
	 */
	int getWidth(char[] ch, int offset, int length, int[] characterOffsets) {
		// Calculate bounds
		return checkFontRuntimeError(NSystemDisplay.charsWidth(this.data.identifier, ch, offset, length,
				characterOffsets, this.data.mallocExternalFontHeap()));
	}

	/**
	 * Gets the default font of the Graphical User Interface.
	 * 
	 * @return This is the default font that all drawing in this UI will be based on.
	 */
	public static Font getDefaultFont() {
		MicroUI.checkRunning();
		try {
			// The first loaded font is the default. An empty set, or any failure while loading,
			// becomes MicroUIException -11.
			return getFontsInternal()[0];
		} catch (Exception e) {
			throw new MicroUIException(-11);
		}
	}

	/**
	 * Gets all the fonts available for this UI.
	 * 
	 * @return an array containing all the available fonts for this UI. The returned array can be
	 *         empty.
	 */
	public static Font[] getAllFonts() {
		Font[] fonts = getFonts();
		int nbFonts = fonts.length;

		// Callers get a copy, so changing it never alters the shared cached array.
		Font[] copy = new Font[nbFonts];
		System.arraycopy(fonts, 0, copy, 0, nbFonts);
		return copy;
	}

	/**
	 * Gets the font whose resource name is name. The font must be referenced in the font list
	 * resource property (<code>ej.microui.fonts.list</code>).
	 * 
	 * @param path
	 *            The font resource name.
	 * @return The font whose resource name is <code>path</code>.
	 * @throws MicroUIException
	 *             if the font is not found.
	 */
	public static Font getFont(String path) {
		String p = MicroUIException.checkResourcePath(path);

		Font[] fonts = getFonts();
		for (Font font : fonts) {
			if (font.data.isSamePath(p)) {
				return font;
			}
		}
		// An unknown path uses the same code -4 as a relative path at loading.
		throw new MicroUIException(-4, p);
	}

	/**
	 * The font height.
	 * 
	 * @return the font height.
	 */
	public int getHeight() {
		return this.data.height;
	}

	/**
	 * Return the offset between the top of a character and the baseline.
	 * 
	 * @return the baseline position
	 */
	public int getBaselinePosition() {
		return this.data.baseline;
	}

	int getFontIdentifier() {
		return this.data.identifier;
	}

	public byte[] getSNIContext() {
		return this.data.nativeData;
	}

	byte[] mallocExternalFontHeap() {
		return this.data.mallocExternalFontHeap();
	}

	/**
	 * Gets the fonts list embedded in this UI.
	 * 
	 * @return The fonts list embedded in this UI, or empty array if there is none. The array must
	 *         not be altered.
	 */
	private synchronized static Font[] getFonts() {
		// Static synchronized: callers of this method hold the class lock while getFontsInternal
		// may fill the cache.
		MicroUI.checkRunning();
		return getFontsInternal();
	}

	/*
	 * Get the fonts list embedded in this UI.
	 * 
	 * @return The fonts list embedded in this UI, or empty array if there is none. The array must
	 * not be altered.
	 */
	static Font[] getFontsInternal() {
		if (Fonts == null) {
			// Filled only once; later calls return the cached array, even when it is empty.
			Fonts = KFDisplayFont.initializeDisplayFonts();
		}
		return Fonts;
	}

	static Font[] initializeAllFonts() {
		MicroUI.checkRunning();

		// Get fonts list
		String fontsList = Constants.getString("ej.microui.fonts.list");
		// Load all fonts references in the list
		Font[] microUIFonts = addFonts(fontsList, new Font[0]);
		// Make the fonts array immortal.
		microUIFonts = (Font[]) Immortals.setImmortal(microUIFonts);
		return microUIFonts;
	}

	private static void checkSecurityManager() {
		// The permission is checked only when this constant is true and a security manager is
		// installed.
		if (Constants.getBoolean("com.microej.library.edc.securitymanager.enabled")) {
			SecurityManager sm = System.getSecurityManager();
			if (sm != null) {
				sm.checkPermission(new FontPermission());
			}
		}
	}

	private static int checkFontRuntimeError(int ret) {
		// Native runtime codes: -3 becomes MicroUIException -5, and -6 stays -6. Any other value,
		// negative ones included, is returned as the result.
		if (ret == -3) {
			throw new MicroUIException(-5);
		}
		if (ret == -6) {
			throw new MicroUIException(-6);
		}
		return ret;
	}

	/* Check error after loading a font */
	static int checkFontLoadingError(int ret) throws IOException {
		// Loading codes: -4 stays -4 and -3 becomes -5. Other values pass through.
		if (ret == -4) {
			throw new MicroUIException(-4);
		}

		if (ret == -3) {
			throw new MicroUIException(-5);
		}
		return ret;
	}

	// ---
	// Font drawing implementation
	// ---

	private int getDrawingWidth(GraphicsContext gc, char[] data, int offset, int length, int x) {
		// With no ellipsis set and x not left of the clip, the native measurement is skipped and
		// width 0 is passed. Otherwise the real width is computed.
		return gc.getEllipsisWidth() == 0 && x >= gc.getClipX() ?
				0 :
				getWidth(data, offset, length, null);
	}

	void drawChars(GraphicsContext gc, char[] data, int offset, int length, int x, int y) {
		drawChars(gc, data, offset, length, x, y, null, getDrawingWidth(gc, data, offset, length, x));
	}

	void drawChars(GraphicsContext gc, char[] data, int offset, int length, int x, int y, float factorX,
			float factorY) {
		drawChars(gc, data, offset, length, x, y, null, getDrawingWidth(gc, data, offset, length, x), factorX,
				factorY);
	}

	void drawChars(GraphicsContext gc, char[] data, int offset, int length, int x, int y, int[] characterOffsets,
			int width) {
		// Translation is applied here, so the native side receives absolute coordinates.
		checkFontRuntimeError(NSystemDisplay.drawChars(gc.getSNIContext(), getFontIdentifier(), x + gc.getTranslateX(),
				y + gc.getTranslateY(), data, offset, length, width, characterOffsets, mallocExternalFontHeap()));
	}

	void drawChars(GraphicsContext gc, char[] data, int offset, int length, int x, int y, int[] characterOffsets,
			int width, float factorX, float factorY) {
		// Same as the plain variant, with scale factors for deformed drawing.
		checkFontRuntimeError(NSystemDisplay.drawDeformedChars(gc.getSNIContext(), getFontIdentifier(),
				x + gc.getTranslateX(), y + gc.getTranslateY(), data, offset, length, width, factorX, factorY,
				characterOffsets, mallocExternalFontHeap()));
	}

}

package com.fenreren.microbsp.microui;

/**
 * System property keys of the MicroUI front panel, with typed accessors.
 */
public class Properties {
	
	/**
	 * Contains the LCD working buffer allocation mode.
	 */
	public static final String DISPLAY_WORKINGBUFFER_PROPERTY = 
			"com.fenreren.microbsp.microui.io.workingBuffer";

	/**
	 * Contains the LCD format.
	 */
	public static final String DISPLAY_FORMAT = 
			"com.fenreren.microbsp.microui.io.display.pixel";
	
	/**
	 * Contains the LCD pixel length.
	 */	
	public static final String DISPLAY_BPP = 
			"com.fenreren.microbsp.microui.io.display.bpp";
	
	/**
	 * Contains the LCD memory layout.
	 */	
	public static final String DISPLAY_MEM_LAYOUT_PROPERTY = 
			"com.fenreren.microbsp.microui.io.display.memoryLayout";
	
	/**
	 * Contains the LCD memory byte layout.
	 */
	public static final String DISPLAY_BYTE_LAYOUT_PROPERTY = 
			"com.fenreren.microbsp.microui.io.display.byteLayout";

	/**
	 * Contains the queue buffer-size.
	 */
	public static final String QUEUE_BUFFERSIZE_PROPERTY =
			 "com.fenreren.microbsp.microui.io.queue.size";

	/**
	 * Contains the state of the PNG decoder.
	 */
	public static final String DISPLAY_PNG_PROPERTY =
			 "com.fenreren.microbsp.microui.image.decoder.png";

	/**
	 * Contains the state of the BMPM decoder.
	 */
	public static final String DISPLAY_BMPM_PROPERTY =
			 "com.fenreren.microbsp.microui.image.decoder.bmpm";

	/**
	 * The property key for the list of internal fonts.
	 */
	public static final String FONTGEN_INTERNAL_LIST = 
				"frontpanel.fonts.internal.list";

	/**
	 * The property key for the list of external fonts.
	 */
	public static final String FONTGEN_EXTERNAL_LIST = 
				"frontpanel.fonts.external.list";
	
	/**
	 * The property key for the flush time.
	 */
	public static final String FLUSH_TIME = 
				"frontpanel.flush.time";

	
	// true when the trimmed property equals the text of trueValue; onException when the property is missing
	public static boolean get(String key, boolean trueValue, boolean onException) {
		try {
			return System.getProperty(key).trim().equals(Boolean.toString(trueValue));
		} catch (Exception e) {
			return onException;
		}
	}

	public static boolean get(String key, boolean onException) {
		return get(key, true, onException);
	}

	public static int get(String key, int onException) {
		try {
			return Integer.parseInt(System.getProperty(key).trim());
		} catch (Exception e) {
			return onException;
		}
	}

	public static String get(String key, String onException) {
		try {
			return System.getProperty(key).trim();
		} catch (Exception e) {
			return onException;
		}
	}
}

package com.fenreren.graphics.image;

import com.fenreren.graphics.image.api.ImageDecoder;
import com.fenreren.graphics.image.api.ImageReader;

public class ProviderFactory {

	/**
	 * No reader is provided.
	 * 
	 * @return always <code>null</code>.
	 */
	public static ImageReader createDecoder() {
		return null;
	}

	/**
	 * No decoder is provided.
	 * 
	 * @return always <code>null</code>.
	 */
	public static ImageDecoder createReader() {
		return null;
	}
}

/*
 * Adds nothing to ByteImageDecoder beyond passing the decoding context up, so bitmap decoders
 * share one parent type that subclasses extend with their own pixel handling.
 */
package com.fenreren.graphics.image.decoder;

import com.fenreren.graphics.image.ByteImageDecoder;
import com.fenreren.graphics.image.context.ImageContext;

/**
 * Base class for bitmap decoders.
 */
public abstract class AbstractBitmapDecoder extends ByteImageDecoder {

	// ------------------------------------------------------------------
	// Initialization
	// ------------------------------------------------------------------

	/**
	 * @param context decoding context
	 */
	public AbstractBitmapDecoder(ImageContext context) {
		super(context);
	}

}

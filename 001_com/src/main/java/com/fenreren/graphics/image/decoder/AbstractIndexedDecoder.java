package com.fenreren.graphics.image.decoder;

import com.fenreren.graphics.image.PixelRenderer;
import com.fenreren.graphics.image.context.ImageContext;

/**
 * Base class for image decoders using an indexed palette.
 */
public abstract class AbstractIndexedDecoder extends AbstractBitmapDecoder implements PixelRenderer {

	/**
	 * Adds no state; subclasses decide how byte or packed indices are read.
	 */
	public AbstractIndexedDecoder(ImageContext context) {
		super(context);
	}

}

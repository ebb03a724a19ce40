package com.fenreren.graphics.image.decoder;

import com.fenreren.graphics.image.context.ByteCursor;
import com.fenreren.graphics.image.context.ImageContext;
import com.fenreren.microbsp.microui.Tools;

/**
 * Decoder for 24 bit pixels stored linearly; decoded pixels are opaque.
 */
public class Direct24Decoder extends AbstractLinearDecoder {

	/**
	 * @param context context
	 */
	public Direct24Decoder(ImageContext context) {
		super(context);
	}

	/* (non-Javadoc)
	 * @see com.fenreren.graphics.image.decoder.AbstractLinearDecoder#readPixelFromStream(com.fenreren.graphics.image.context.ByteCursor, int)
	 */
	@Override
	protected int readPixelFromStream(ByteCursor cursor,int ofs) {
		// Three bytes per pixel from the cursor offset; alpha is forced to 0xFF.
		return Tools.get24(cursor.data, cursor.getOffset()+ofs*3, cursor.bigEndian) | 0xFF000000;
	}

	@Override
	public int getDepth() {
		return 9;
	}

}

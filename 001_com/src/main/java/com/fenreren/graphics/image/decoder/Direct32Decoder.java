/*
 * Reads pixels stored linearly at 4 bytes each and returns the 32-bit value unchanged as the ARGB
 * color.
 */
package com.fenreren.graphics.image.decoder;

import com.fenreren.graphics.image.context.ByteCursor;
import com.fenreren.graphics.image.context.ImageContext;
import com.fenreren.microbsp.microui.Tools;

/**
 * Decoder for 32 bit pixels stored linearly.
 */
public class Direct32Decoder extends AbstractLinearDecoder {

	/**
	 * @param context context
	 */
	public Direct32Decoder(ImageContext context) {
		super(context);
	}

	/* (non-Javadoc)
	 * @see com.fenreren.graphics.image.decoder.AbstractLinearDecoder#readPixelFromStream(com.fenreren.graphics.image.context.ByteCursor, int)
	 */
	@Override
	protected int readPixelFromStream(ByteCursor cursor,int ofs) {
		// ofs is a pixel index, so it is scaled by 4 bytes: index 3 reads offset+12 to offset+15
		// in the cursor's byte order.
		return Tools.get32(cursor.data, cursor.getOffset()+ofs*4, cursor.bigEndian);
	}

	@Override
	public int getDepth() {
		return 10;
	}

}

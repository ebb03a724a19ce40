/*
 * Implements Decoder by forwarding image decoding to the GraphicsEngine singleton and returning
 * fixed values for availability, display size and format.
 */
package com.fenreren.graphics.image.backend.adapter;

import com.fenreren.engine.memory.ImageHandle;
import com.fenreren.engine.Bitmap;

import com.fenreren.engine.GraphicsEngine;
import com.fenreren.graphics.image.Decoder;

public class DecodeAdapter implements Decoder {

	public byte channel=(byte)0;
	
	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public int getDisplaySize() {
		return 4;
	}

	@Override
	public int decode(ImageHandle imageInfo, int length, int format,
			Bitmap imageData) {
		// Slot 0 is set to -1 first, so after a negative result a changed slot shows that the
		// engine allocated an off-screen image, which is then closed.
		imageData.set(0, -1);
		int eventType = getEngine().platformBackendDecodeImage(imageInfo, length, format, imageData);
		
		// on failure, close the off-screen image if one was allocated
		if(eventType < 0 && imageData.getInt(0) != -1 ){
			getEngine().closeOffScreen(imageData);
		}
		return eventType;
	}

	@Override
	public int getFormat() {
		return 2;
	}
	
	private GraphicsEngine getEngine()
	{
		return GraphicsEngine.Instance;
	}

}

/*
 * Service contract declaring two int-returning decode calls and one write call; implementations
 * define their meaning.
 */
package com.fenreren.graphics.image.api;

import platform.core.Service;

public interface ImageDecoder extends Service {

	public int decodeRange(byte aEncDecThis, int currentFunctId, int channel);

	public void writeRange(byte channel, int handle, int data, int byteSize);

	public int decodeFlag(byte aDecThis, int handle, boolean is);
}

/*
 * Service contract that reads one int from a byte and two ints.
 */
package com.fenreren.graphics.image.api;

import platform.core.Service;

public interface ImageReader extends Service {

	public static final int NO_VALUE = -1;

	public int readValue(byte cHDecThis, int midDecThis, int longDecThis);
}

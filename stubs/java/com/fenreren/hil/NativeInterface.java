package com.fenreren.hil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the simulator's native interface (HIL): the application and the mock run in one JVM here, so
 * arrays are shared and need no refresh or flush; resources are read from the class path.
 */
public class NativeInterface {

	public void refreshContent(Object array) {
		// shared with the application: nothing to copy
	}

	public void refreshContent(Object array, int offset, int length) {
		// shared with the application: nothing to copy
	}

	public void refreshImmortalContent(Object array) {
		// shared with the application: nothing to copy
	}

	public void flushContent(Object array) {
		// shared with the application: nothing to copy
	}

	public void flushImmortalContent(Object array) {
		// shared with the application: nothing to copy
	}

	/** No array is immortal in one JVM. */
	public boolean isImmortal(Object array) {
		return false;
	}

	/** The bytes of the class-path resource (a leading "/" is allowed), or null when there is none. */
	public byte[] getResourceContent(String name) {
		String path = name.startsWith("/") ? name.substring(1) : name;
		try (InputStream in = NativeInterface.class.getClassLoader().getResourceAsStream(path)) {
			return in == null ? null : in.readAllBytes();
		} catch (IOException e) {
			return null;
		}
	}
}

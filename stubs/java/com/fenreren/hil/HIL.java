package com.fenreren.hil;

/**
 * Stand-in for the simulator's HIL entry (MicroEJ simulator): gives the native interface.
 */
public class HIL {

	private static final NativeInterface INSTANCE = new NativeInterface();

	public static NativeInterface getInstance() {
		return INSTANCE;
	}
}

package com.fenreren.soar.bytecode;

/**
 * Kinds of values from field descriptors: 3 reference, 4 boolean, 5 char, 6 float, 7 double,
 * 8 byte, 9 short, 10 int, 11 long.
 */
public class Descriptors {

	public static byte kindOf(char[] descriptor) {
		switch (descriptor[0]) {
		case 'Z': return 4;
		case 'C': return 5;
		case 'F': return 6;
		case 'D': return 7;
		case 'B': return 8;
		case 'S': return 9;
		case 'I': return 10;
		case 'J': return 11;
		default: return 3;
		}
	}
}

package com.fenreren.soar.core;

/**
 * How the names written in source files map to the names of the class model.
 */
public class Naming {

	public final Mapper mapper = new Mapper();

	/** Maps a qualified name (com.example.Point) to an internal one (com/example/Point). */
	public static class Mapper {

		public char[] map(char[] name, int start, int end) {
			char[] result = new char[end - start];
			for (int i = start; i < end; i++) {
				result[i - start] = name[i] == '.' ? '/' : name[i];
			}
			return result;
		}
	}
}

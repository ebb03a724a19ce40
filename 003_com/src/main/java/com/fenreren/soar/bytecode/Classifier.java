package com.fenreren.soar.bytecode;

/**
 * A name linked by the program (a class, an entry label), numbered in its table.
 */
public class Classifier {

	public final char[] name;
	public final int index;
	public boolean referenced;

	public Classifier(char[] name, int index) {
		this.name = name;
		this.index = index;
	}
}

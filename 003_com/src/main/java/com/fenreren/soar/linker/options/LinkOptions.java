package com.fenreren.soar.linker.options;

/**
 * Options of a section link: the alignment of its entries.
 */
public class LinkOptions {

	public int alignment = 4;
}

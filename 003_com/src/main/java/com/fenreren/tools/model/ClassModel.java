package com.fenreren.tools.model;

/**
 * A class as the tools see it: its name split in package and short name.
 */
public interface ClassModel {

	char[] getPackageNameChars();

	char[] getShortNameChars();
}

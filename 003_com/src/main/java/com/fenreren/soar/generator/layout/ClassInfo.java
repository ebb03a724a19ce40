package com.fenreren.soar.generator.layout;

/**
 * The layout of a type in the class descriptors: its listed methods, the largest stack and locals of its
 * methods, the length and offset of their generated code in the code section, the index of its first field in
 * the program.
 */
public class ClassInfo {

	public AttributeSet attributes;
	/**
	 * Plain fields: all start at zero and attributes at null until the layout fills them.
	 */
	public int attributeCount, maxStack, maxLocals, codeLength, codeOffset, fieldIndex;
}

package ist.objectfile.model;

import ist.linker.image.Section;

/**
 * A symbol of the object file: a name at a value in a section (undefined when the section is null).
 */
public class Symbol extends RelocationTarget {

	/** ELF symbol types. */
	public static final int NOTYPE = 0, OBJECT = 1, FUNC = 2;

	public Section section;
	public int value;
	public int size;
	public int type;
	/** A local symbol is seen only inside its object file. */
	public boolean local;

	public Symbol(String name, int type, int value, int size, Section section) {
		super(name);
		this.symbol = this;
		this.type = type;
		this.value = value;
		this.size = size;
		this.section = section;
	}
}

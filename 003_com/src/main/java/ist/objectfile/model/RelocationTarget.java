package ist.objectfile.model;

/**
 * What a relocation points at: a class, a method, an entry... It is located by the symbol defined for it,
 * or, while none is, stays an undefined symbol of its name that another object file defines.
 */
public class RelocationTarget {

	public String name;
	/** The symbol that locates the target, null while undefined. */
	public Symbol symbol;

	public RelocationTarget(String name) {
		this.name = name;
	}
}

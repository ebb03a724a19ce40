package com.fenreren.soar.linker.reloc;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import com.fenreren.soar.bytecode.Referrer;
import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.core.Session;

import ist.linker.image.Section;
import ist.objectfile.model.RelocationTarget;
import ist.objectfile.model.Symbol;

/**
 * Records the relocations of the words being written and the symbols that locate their targets. A target
 * stands for an object (a class, a method, an entry...) and is named after it (mangled names for classes and
 * members). The relocations written since the last symbol belong to the section of the next symbol created.
 */
public class RelocationWriter {

	public static final int SYMBOL_TYPE = Symbol.OBJECT;

	public Session session;
	/** The target of the words relocated against the default data of the program. */
	public RelocationTarget defaultTarget = new RelocationTarget("_java_default");
	/** The target of the words that hold a classifier index: the classifier table. */
	public RelocationTarget classifierTarget = new RelocationTarget("_java_classifiers");
	/** The objects given a target, in order. */
	public final List<Object> objects = new ArrayList<Object>();
	private final Map<Object, RelocationTarget> targets = new IdentityHashMap<Object, RelocationTarget>();
	private final List<Integer> offsets = new ArrayList<Integer>();
	private final List<RelocationTarget> pending = new ArrayList<RelocationTarget>();

	/**
	 * @param flags the writer's kind, as the linker gives it
	 */
	public RelocationWriter(Session session, int flags) {
		this.session = session;
	}

	public void addRelocation(int position, RelocationTarget target) {
		offsets.add(position);
		pending.add(target);
	}

	/** A relocation of a word of code. */
	public void addCodeRelocation(int position, RelocationTarget target) {
		addRelocation(position, target);
	}

	public RelocationTarget targetOf(Object object) {
		RelocationTarget target = targets.get(object);
		if (target == null) {
			targets.put(object, target = new RelocationTarget(nameOf(object)));
			objects.add(object);
		}
		return target;
	}

	/** @return the symbol name of an object: mangled for classes, members and the text of string constants */
	public static String nameOf(Object object) {
		return object instanceof RuntimeClass ? ((RuntimeClass) object).getMangledName()
				: object instanceof Referrer ? ((Referrer) object).getSignature()
				: object instanceof com.fenreren.soar.bytecode.Symbol
						? "_java_string_" + RuntimeClass.mangle(new String(((com.fenreren.soar.bytecode.Symbol) object).text))
				: String.valueOf(object);
	}

	/** Creates a symbol of a section; the relocations written since the last one go to that section. */
	public Symbol createSymbol(int type, int value, int size, Section section) {
		Symbol symbol = new Symbol(null, type, value, size, section);
		section.symbols.add(symbol);
		for (int i = 0; i < offsets.size(); i++) {
			section.relocate(offsets.get(i), pending.get(i));
		}
		offsets.clear();
		pending.clear();
		return symbol;
	}

	/** Makes a symbol locate a target, at a value of its section. */
	public void defineSymbol(Symbol symbol, RelocationTarget target, int value) {
		symbol.name = target.name;
		symbol.value = value;
		target.symbol = symbol;
	}
}

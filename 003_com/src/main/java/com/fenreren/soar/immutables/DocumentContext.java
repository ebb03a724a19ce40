package com.fenreren.soar.immutables;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;

import com.fenreren.parser.errors.ParserException;
import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.errors.ErrorList;
import com.fenreren.soar.errors.LoadingError;
import com.fenreren.soar.errors.ParseError;
import com.fenreren.soar.immutables.values.ImportedObject;
import com.fenreren.soar.immutables.values.NamedEntry;
import com.fenreren.soar.runtime.RuntimeContext;
import com.fenreren.util.source.SourceInfo;
import com.model.types.lookup.entries.TypeEntry;

/**
 * What the immutables documents of a program share: the program, the public entries by id, the errors. Nodes
 * are located by the {@link SourceInfo} the XML parser tracks on them under {@link #TRACKING_ID}, else by their
 * document alone.
 */
public class DocumentContext {

	/** The key of the SourceInfo of a node (the XML parser's source id). */
	public static final String TRACKING_ID = "soar.immutables";

	/**
	 * The order must match the descriptor letters "ZCFDBSIJ" index by index, since resolveType
	 * picks the letter at the same position.
	 */
	private static final List<String> PRIMITIVES = Arrays.asList("boolean", "char", "float", "double", "byte",
			"short", "int", "long");

	public final RuntimeContext runtime;
	public final ErrorList errors = new ErrorList();
	/** The public entries of every document, by id. */
	public final Map<String, NamedEntry> aliases = new LinkedHashMap<String, NamedEntry>();

	public DocumentContext(RuntimeContext runtime) {
		this.runtime = runtime;
	}

	public SourceInfo locate(Node node) {
		// An attribute carries no tracking data of its own, so its owner element is used. Without
		// tracking data the location is the document URI with zero positions.
		Node element = node instanceof Attr ? ((Attr) node).getOwnerElement() : node;
		Object info = element.getUserData(TRACKING_ID);
		return info != null ? (SourceInfo) info
				: new SourceInfo(String.valueOf(node.getOwnerDocument().getDocumentURI()), 0, 0, 0, 0);
	}

	/**
	 * @param name a Java type name (com.example.Point, int[]) or an internal one ([I)
	 * @return the type, loaded and linked
	 * @throws ParserException when no class of that name can be loaded
	 */
	public TypeEntry resolveType(char[] name, int location) throws ParserException {
		String type = new String(name).trim();
		String internal = type.replace('.', '/');
		int dimensions = 0;
		for (; internal.endsWith("[]"); dimensions++) {
			internal = internal.substring(0, internal.length() - 2);
		}
		if (dimensions > 0) {
			int primitive = PRIMITIVES.indexOf(internal);
			// Example: "int[][]" becomes "[[I" and "com.example.Point[]" becomes
			// "[Lcom/example/Point;". Names without brackets keep their slash form.
			internal = "[".repeat(dimensions) + (primitive >= 0 ? "ZCFDBSIJ".charAt(primitive) : "L" + internal + ";");
		}
		try {
			RuntimeClass loaded = runtime.defaultLoader().loadClass(runtime.symbols().toChars(internal));
			loaded.link();
			return new TypeEntry(loaded.name);
		} catch (LoadingError | IllegalArgumentException e) {
			throw new ParserException("unknown type " + type);
		}
	}

	public void report(SourceInfo info, ParseError error) {
		errors.report(info, error);
	}

	/** Registers a public entry; an imported one gives way to the entry defined under its id. */
	public void addAlias(String id, NamedEntry entry) {
		NamedEntry old = aliases.get(id);
		// The first definition of an id is kept. A definition replaces an import, a second
		// definition is reported, and an import arriving after a definition is ignored.
		if (old == null || old instanceof ImportedObject) {
			aliases.put(id, entry);
		} else if (!(entry instanceof ImportedObject)) {
			errors.report(entry.info, "id " + id + " is already defined at line " + old.info.line);
		}
	}
}

package com.fenreren.soar.immutables;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.classfile.core.model.constants.ConstantValue;
import com.classfile.core.model.types.TypeDescriptor;
import com.fenreren.soar.bytecode.FieldInfo;
import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.immutables.model.ImmutablesModel;
import com.fenreren.soar.immutables.model.node.ArrayEntry;
import com.fenreren.soar.immutables.model.node.Constant;
import com.fenreren.soar.immutables.model.node.Element;
import com.fenreren.soar.immutables.model.node.Entry;
import com.fenreren.soar.immutables.model.node.EntryRef;
import com.fenreren.soar.immutables.model.node.FieldInit;
import com.fenreren.soar.immutables.model.node.ImmutablesTable;
import com.fenreren.soar.immutables.model.node.ObjectEntry;
import com.fenreren.soar.immutables.model.node.TypeName;
import com.fenreren.soar.immutables.model.node.TypeRef;
import com.fenreren.soar.immutables.values.ArrayValue;
import com.fenreren.soar.immutables.values.ClassValue;
import com.fenreren.soar.immutables.values.ElementValue;
import com.fenreren.soar.immutables.values.FieldValue;
import com.fenreren.soar.immutables.values.IndexedLongValue;
import com.fenreren.soar.immutables.values.IndexedReference;
import com.fenreren.soar.immutables.values.LongFieldValue;
import com.fenreren.soar.immutables.values.NamedEntry;
import com.fenreren.soar.immutables.values.ObjectValue;
import com.fenreren.soar.immutables.values.ReferenceValue;
import com.fenreren.soar.immutables.values.StringValue;
import com.fenreren.soar.immutables.values.UnresolvedReference;

/**
 * Converts the values read from immutables documents into the model the immutables section is linked from:
 * resolves the references by id (a document's private entries first, then the public ones; aliases and
 * imported objects lead to the entry they name, looked up from their own document), then makes an entry of
 * each public object, array and string and of each private one referenced; a public alias is a second name of its entry. A string is a java/lang/String object whose {@code value} field refers to
 * its char array; a class is referenced by name; null writes 0.
 */
public class ImmutablesBuilder {

	private final DocumentContext context;
	/**
	 * One entry per value object, by identity, so a value reached through several references or
	 * ids is emitted once.
	 */
	private final Map<Object, Entry> entries = new IdentityHashMap<Object, Entry>();
	/**
	 * Entries in the order they are made; this is the order the ImmutablesTable receives them.
	 */
	private final List<Entry> table = new ArrayList<Entry>();
	/** The public ids that name another id's entry (aliases, second names of an object). */
	public final Map<String, Entry> aliases = new LinkedHashMap<String, Entry>();
	private final RuntimeClass stringClass;
	/**
	 * Numbers the private labels "$0", "$1", ... for entries and string char arrays alike, so no
	 * two private labels repeat in one builder.
	 */
	private int privateCount;

	public ImmutablesBuilder(DocumentContext context) {
		this.context = context;
		// Linked here so that entryOf can look up the String class's value field.
		this.stringClass = context.runtime.defaultLoader().loadClass(context.runtime.wellKnown.stringName);
		stringClass.link();
	}

	/**
	 * Every reference is resolved before any entry is made, since entryOf and reference read
	 * reference.target.
	 */
	public ImmutablesModel build(List<ImmutableDocument> documents) {
		for (ImmutableDocument document : documents) {
			for (UnresolvedReference reference : document.getUnresolvedReferences()) {
				resolve(documents, document, reference, 0);
			}
		}
		for (Map.Entry<String, NamedEntry> alias : context.aliases.entrySet()) {
			NamedEntry target = alias.getValue().target;
			// A class is only ever referenced by name and a null entry has no value, so neither
			// makes an entry.
			if (target != null && target.value != null && !(target.value instanceof ClassValue)) {
				// If the value already has an entry under another id, that first entry is returned
				// unchanged.
				Entry entry = entryOf(target.value, alias.getKey());
				// This id labels no entry of its own, so it is kept as a second name that gets an
				// alias symbol.
				if (!entry.getName().equals(alias.getKey())) {
					aliases.put(alias.getKey(), entry);
				}
			}
		}
		return new ImmutablesModel(new ImmutablesTable(table.toArray(new Entry[0])), context.errors);
	}

	/** Makes a public entry of a string constant the code refers to, under the name the code refers to it by. */
	public void addString(String id, String characters) {
		// A new StringValue each call, so every call makes a new entry, even for characters
		// already present.
		entryOf(new StringValue(null, characters), id);
	}

	/**
	 * Follows an id through aliases to the NamedEntry that holds a value, which is its own target.
	 * The document's own ids are looked up first, then the public ones. An unknown id, or a chain
	 * 100 deep such as a cycle of aliases, resolves to null and is reported.
	 */
	private NamedEntry resolve(List<ImmutableDocument> documents, ImmutableDocument document, UnresolvedReference reference, int depth) {
		if (reference.target == null && depth < 100) {
			NamedEntry named = document.getAlias(reference.reference);
			// An imported object names itself by its own id, so it is looked up among the public
			// ids instead.
			if (named == null || named == reference) {
				named = context.aliases.get(reference.reference);
				for (ImmutableDocument other : documents) { // a public entry names the ids of its own document
					if (named != null && other.getAlias(named.id) == named)
						document = other;
				}
			}
			// The same reference object as named means nothing further to follow.
			reference.target = named == null || named == reference ? null : resolve(documents, document, named, depth + 1);
			if (reference.target == null) {
				context.errors.report(reference.info, "unresolved reference " + reference.reference);
			}
		}
		return reference.target;
	}

	/**
	 * Returns the value's entry and makes it on first use, labelled id or, when id is null, a
	 * fresh private "$n".
	 */
	private Entry entryOf(Object value, String id) {
		Entry entry = entries.get(value);
		if (entry != null) {
			return entry;
		}
		char[] label = (id != null ? id : "$" + privateCount++).toCharArray();
		if (value instanceof ObjectValue) {
			ObjectValue object = (ObjectValue) value;
			ObjectEntry result = new ObjectEntry(label, new TypeDescriptor(TypeDescriptor.REFERENCE, 0, object.type),
					new FieldInit[object.fields.size()]);
			// Registered before its fields are filled, so a field that refers back to this object
			// finds the entry instead of recursing.
			register(value, result);
			for (int i = 0; i < result.fields.length; i++) {
				FieldValue field = object.fields.get(i);
				// A primitive field is typed by the first character of its field's descriptor; any
				// other field is taken to be a ReferenceValue.
				result.fields[i] = new FieldInit(field.field, field instanceof LongFieldValue
						? constant(field.field.descriptor[0], ((LongFieldValue) field).value)
						: reference(((ReferenceValue) field).string, ((ReferenceValue) field).unresolved));
			}
			return result;
		}
		if (value instanceof ArrayValue) {
			ArrayValue array = (ArrayValue) value;
			// Elements that are arrays themselves are references ('L').
			char elementType = array.type.isArrayKind() ? 'L' : "????ZCFDBSIJ".charAt(array.type.kind);
			ArrayEntry result = new ArrayEntry(label, new TypeDescriptor(baseTypeOf(elementType),
					array.type.getArrayDepth(), array.type), new Element[array.elements.size()]);
			register(value, result);
			for (int i = 0; i < result.length; i++) {
				ElementValue element = array.elements.get(i);
				// A null element, left by an invalid value, becomes a null reference.
				result.elements[i] = element instanceof IndexedLongValue
						? constant(elementType, ((IndexedLongValue) element).value)
						: element == null ? new EntryRef(null)
						: reference(((IndexedReference) element).string, ((IndexedReference) element).unresolved);
			}
			return result;
		}
		// Anything that is neither an object nor an array is taken to be a StringValue.
		String characters = ((StringValue) value).characters;
		FieldInfo valueField = stringClass.findField(context.runtime.symbols().toChars("value"));
		ObjectEntry string = new ObjectEntry(label, new TypeDescriptor(TypeDescriptor.REFERENCE, 0, stringClass),
				new FieldInit[] { new FieldInit(valueField, new EntryRef(chars(characters))) });
		register(value, string);
		return string;
	}

	private ArrayEntry chars(String characters) {
		Element[] elements = new Element[characters.length()];
		for (int i = 0; i < elements.length; i++) {
			// An empty string gives a zero-length array.
			elements[i] = constant('C', characters.charAt(i));
		}
		char[] name = context.runtime.wellKnown.charArrayName;
		ArrayEntry array = new ArrayEntry(("$" + privateCount++).toCharArray(), new TypeDescriptor(TypeDescriptor.CHAR,
				1, context.runtime.defaultLoader().loadClass(name)), elements);
		table.add(array);
		return array;
	}

	private void register(Object value, Entry entry) {
		entries.put(value, entry);
		table.add(entry);
	}

	private Element reference(StringValue string, UnresolvedReference reference) {
		if (string != null) {
			// An inline string gets a private entry, once per StringValue object.
			return new EntryRef(entryOf(string, null));
		}
		NamedEntry target = reference.target;
		// An unresolved reference or a null entry writes a null reference.
		if (target == null || target.value == null) {
			return new EntryRef(null);
		}
		if (target.value instanceof ClassValue) {
			return new TypeRef(new TypeName(((ClassValue) target.value).type.name));
		}
		// A public target keeps its id as its label when first reached here; a private one gets a
		// "$n" label.
		return new EntryRef(entryOf(target.value, target.isPrivate() ? null : target.id));
	}

	private static Constant constant(char descriptor, long bits) {
		return new Constant(new TypeDescriptor(baseTypeOf(descriptor), 0, null), new ConstantValue(bits));
	}

	/** @return the TypeDescriptor base type of a descriptor character (REFERENCE for L and [) */
	private static int baseTypeOf(char descriptor) {
		// indexOf gives -1 for a character not listed, and Math.max maps that to 0.
		return Math.max(0, "?ZBCIJSFD".indexOf(descriptor));
	}
}

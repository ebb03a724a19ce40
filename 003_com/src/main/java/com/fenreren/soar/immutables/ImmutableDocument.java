package com.fenreren.soar.immutables;

import com.fenreren.soar.bytecode.ArrayClassRef;
import com.fenreren.soar.bytecode.ClassLoader;
import com.fenreren.soar.bytecode.FieldInfo;
import com.fenreren.soar.bytecode.RestrictedType;
import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.immutables.values.ArrayValue;
import com.fenreren.soar.immutables.values.ClassValue;
import com.fenreren.soar.immutables.values.ElementValue;
import com.fenreren.soar.immutables.values.FieldValue;
import com.fenreren.soar.immutables.values.ImportedObject;
import com.fenreren.soar.immutables.values.IndexedLongValue;
import com.fenreren.soar.immutables.values.IndexedReference;
import com.fenreren.soar.immutables.values.LongFieldValue;
import com.fenreren.soar.immutables.values.NamedEntry;
import com.fenreren.soar.immutables.values.NullValue;
import com.fenreren.soar.immutables.values.ObjectValue;
import com.fenreren.soar.immutables.values.ReferenceValue;
import com.fenreren.soar.immutables.values.StringValue;
import com.fenreren.soar.immutables.values.UnresolvedReference;
import com.fenreren.soar.ir.Operand;
import com.fenreren.soar.errors.ParseError;
import com.fenreren.soar.errors.UnsupportedOperation;
import com.fenreren.soar.runtime.WellKnownTypes;
import com.fenreren.util.source.SourceInfo;
import com.fenreren.parser.errors.ParserException;
import com.model.types.lookup.entries.TypeEntry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads one XML document of immutables into values. Type attributes are resolved first, then each
 * top-level element is dispatched to a createXxx method. Ids are registered locally and, unless
 * private, in the shared context, and references by id are collected for later resolution.
 */
public class ImmutableDocument implements DocumentAccess, Operand {

	// ---------------------------------
	// private static final
	// ---------------------------------	

	private static final String CREATE_PREFIX = "create";

	// ---------------------------------
	// public
	// ---------------------------------

	public ClassLoader typeSystem; // can be a RestrictedType

	public Document document;

	// ---------------------------------
	// private
	// ---------------------------------	

	private DocumentContext context;

	// mapping of 'alias' in the form id "object#0000000017" -> fully qualified name "com.myapp.Point"
	private HashMap <String, String> typeAliases; 

	// mapping of type id to class entry
	private HashMap <String, TypeEntry> typesById;

	// mapping of identifier to named entry
	private HashMap <String, NamedEntry> aliases;

	// list of unresolved references
	private List<UnresolvedReference> unresolvedReferences;

	// ---------------------------------
	// constructor
	// ---------------------------------

	/**
	 * Creates a new document associated with the given XML document.
	 * - the given context is the runtime context that will contain the document
	 * - the given class loader will be used to access/load types
	 * - the given document represents the XML document containing the objects definition
	 * 
	 * - in case loader is null, then the runtime default loader is used
	 * 
	 * @param context the document context
	 * @param loader the class loader, or null for the default one
	 * @param document the XML document
	 */
	public ImmutableDocument(DocumentContext context, ClassLoader loader, Document document) {

		// default loader
		if (loader == null) loader = context.runtime.defaultLoader();

		// type system
		this.typeSystem = loader;

		// xml document
		this.document = document;

		// associated context
		this.context = context;

		// mapping of XML types to RuntimeClass
		this.typesById = new HashMap <String, TypeEntry>();

		// mapping of string id to named entry
		this.aliases = new HashMap<String, NamedEntry>();

		// list of unresolved reference
		this.unresolvedReferences = new ArrayList<UnresolvedReference>();

		// collect type aliases declared by "class" elements of the document
		loadTypeAliases();
	}

	// ---------------------------------
	// public
	// ---------------------------------	

	public String resolveTypeAlias(String s) {
		// Returns the input unchanged when no class element declares that id.
		String alias = typeAliases.get(s);
		return alias == null? s : alias;
	}

	// gather set of entry ("object#0000000000000000018" = "com.meh.MyClass") from "class" element
	private void loadTypeAliases() {

		typeAliases=new HashMap <String, String> ();

		NodeList classes = document.getElementsByTagName("class");

		// Iterating from last to first means that, with duplicate ids, the first class element in
		// document order wins. A missing attribute is stored as an empty string.
		for (int i = classes.getLength(); --i>=0;) {

			Element classElement = (Element) classes.item(i);

			String id = classElement.getAttribute("id");
			String type = classElement.getAttribute("type");

			typeAliases.put(id, type);
		}
	}

	/**
	 * Must run before createImmutableObjects, because lookupType only finds type names registered
	 * here. Entries are keyed by the attribute text exactly as written.
	 */
	public void populateAllTypes(HashSet<char[]> types) {
		this.collectTypes(this.document.getElementsByTagName("object")	, types);
		this.collectTypes(this.document.getElementsByTagName("class")	, types);
		this.collectTypes(this.document.getElementsByTagName("array")	, types);
		this.collectTypes(this.document.getElementsByTagName("field")	, types);
		this.collectTypes(this.document.getElementsByTagName("refField"), types);
	}

	private void collectTypes(NodeList nodelist, HashSet<char[]> types) {

		for (int i = nodelist.getLength(); --i>=0;) {
			Element element = (Element) nodelist.item(i);

			if (!element.hasAttribute("type")) {
				continue;
			}

			String type = element.getAttribute("type");
			// Locating the attribute gives the source info of its owner element.
			SourceInfo sourceInfo = context.locate(element.getAttributeNode("type"));

			try {

				TypeEntry typeEntry = this.context.resolveType(type.toCharArray(), sourceInfo.location);
				registerType(type, typeEntry);

				types.add(typeEntry.name);
			}
			catch (ParserException e) {
				// report resolution error
				this.context.errors.report(sourceInfo, e);
			}
		}
	}

	/**
	 * Type entries are bound to runtime classes before any definition is read. Only direct
	 * children of the root element are definitions, and non-element nodes are skipped.
	 */
	public void createImmutableObjects() {

		// bind type entries to their runtime classes
		this.resolveTypes();

		Class<?> type = this	.getClass();

		Node child = this	.document.getDocumentElement().getFirstChild();
		while (child != null) {

			if (child.getNodeType() == Node.ELEMENT_NODE) {

				// definition nodes are distinct
				Element definition = (Element) child;

				String tagName = definition.getTagName();

				try {
					// Example: tag "objectAlias" dispatches to createObjectalias and
					// "importObject" to createImportobject. Only public methods taking one Element
					// match.
					char firstChar = Character.toUpperCase(tagName.charAt(0));
					String toLowerCase = tagName.substring(1).toLowerCase();

					// dispatch to the createXxx method matching the tag name
					Method method = type.getMethod(	CREATE_PREFIX + firstChar + toLowerCase, 
							Element.class);

					method.invoke(this, definition);
				}
				catch (InvocationTargetException e)  {
					// Unchecked causes are rethrown as they are. A checked cause is dropped and
					// the next element is processed.
					Throwable cause = e.getCause();

					// rethrow unchecked causes
					if (cause instanceof RuntimeException) {
						throw (RuntimeException) cause;
					}

					if (cause instanceof Error) {
						throw (Error) cause;
					}
				}
				catch (Exception e) {
					// createXXXX - unknown element will lead to method not found exception
					throw new UnsupportedOperation().withCode(73);
				}
			}

			child = child.getNextSibling();
		}
	}

	private void resolveTypes() {

		RuntimeClass resolved;

		for (TypeEntry value : this.typesById.values()) {

			// A single type that this loader cannot find stops the whole document with code 70.
			resolved = typeSystem.findClass(value.name);
			if (resolved == null) throw new UnsupportedOperation().withCode(70);

			value.runtimeClass = resolved;
		}
	}

	/**
	 * Creates an ObjectValue instance for the given XML object definition,
	 * or reports an error if the type is abstract or an array type.
	 * 
	 * @param definition the object definition
	 */
	public void createObject(Element definition) {

		// assume definition structure is valid        
		String id = definition.getAttribute("id");
		String name = definition.getAttribute("type");

		RuntimeClass type = lookupType(name);

		// abstract types cannot be instantiated
		if (type.isAbstract()) { 
			reportAbstractObject(definition);
			return;
		}

		// isPrimitive is the test used here for an array type. When it is true an error is
		// reported and nothing is registered.
		if (type.isPrimitive() == true) {
			// <object> element must not describe an array type
			reportArrayObject(definition);
			return;
		}

		// collecting primitive fields first then, reference fields        
		ArrayList<FieldValue> fields = new ArrayList<FieldValue>();
		// getElementsByTagName searches all descendants, not only children. Every "field" value is
		// added before any "refField" value.
		collectFields(fields, definition, type, true);
		collectFields(fields, definition, type, false);

		// create ObjectValue instance
		ObjectValue object = new ObjectValue(	context.locate(definition), type, fields);
		registerAlias(id	, new NamedEntry(object.info, id, object, isPrivate(definition)));
		// This requires the loader to be a RestrictedType; with any other loader the cast throws
		// after the alias is already registered.
		this.getRestrictedTypeSystem().ignoreVersion(object);
	}

	/**
	 * Creates an ArrayValue instance for the given XML array definition,
	 * or reports an error if the type is not an array type.
	 * 
	 * @param definition the array definition
	 */
	public void createArray(Element definition) {

		// assume definition structure is valid
		String id = definition.getAttribute("id");
		String name = definition.getAttribute("type");

		RuntimeClass type = lookupType(name);

		// type should be an array type
		if (type.isPrimitive() != true) { 
			// Only a type passing isPrimitive may be cast to ArrayClassRef below.
			reportNonArrayType(definition);
			return;
		}

		// cast type as it is an array type
		ArrayClassRef arrayType = (ArrayClassRef) type;

		// create elements
		ArrayList<ElementValue> entries = new ArrayList<ElementValue>();

		Node child = definition.getFirstChild();

		int index = 0;
		while (child	!= null) {

			// content contains array's elements
			if (child.getNodeType() == Node.ELEMENT_NODE) {

				// elements nodes are distinct
				Element element = (Element)child;

				// Children named "elem" carry values, and any other element tag is read as a
				// reference. Each element child takes the next index even when its value is
				// rejected and null is added, so indexes follow document positions.
				ElementValue entry = element.getTagName().equals("elem")?
						createIndexedElement(element, arrayType, index)
						: createIndexedReference(element, arrayType, index);

						// add parse array entry to entries vector
						entries.add(entry);

						// increment index 
						index++; 
			}

			// get next child
			child = child.getNextSibling();
		}

		if (definition.getAttribute("length").isEmpty() == false) {

			int length;
			try	{
				// Integer.decode accepts forms like "0x3" or "#3". A mismatch is only reported and
				// the array is still built from the elements found, but an unparsable length
				// raises code 72.
				length  = Integer.decode(definition.getAttribute("length"));

				// check declared length against element count
				if (length != index) 
					reportArrayLengthMismatch(definition, index);
			}
			catch(NumberFormatException e) {
				throw new UnsupportedOperation().withCode(72);
			}			
		} 

		// create ArrayValue instance
		ArrayValue array = new ArrayValue(	context.locate(definition), arrayType, entries);	
		registerAlias(id	, new NamedEntry(array.info, id, array, isPrivate(definition)));
		this.getRestrictedTypeSystem().ignoreVersion(array);
	}

	private RestrictedType getRestrictedTypeSystem() {
		return (RestrictedType) this.typeSystem;
	}

	/**
	 * Registers a null entry for the given XML definition.
	 * 
	 * @param element the null definition
	 */
	public void createNull(Element element) {

		// assume definition structure is valid
		SourceInfo info = getSourceInfo(element);
		String id = element.getAttribute("id");

		// An explicit null definition is registered under its id with no value.
		registerAlias(id, new NamedEntry(info, id, (NullValue) null, isPrivate(element))); 
	}

	/**
	 * Creates a StringValue instance for the given XML object definition, 
	 * and register it in the map of string by their 'id'.
	 * 
	 * @param definition the string definition
	 */
	public void createString(Element definition) {
		SourceInfo info = getSourceInfo(definition);
		String id = definition.getAttribute("id");
		String characters = definition.getAttribute("value");

		StringValue string = new StringValue(info, characters);
		registerAlias(id	, new NamedEntry(string.info, id, string, isPrivate(definition)));
	}

	/**
	 * Creates a ClassValue instance for the given XML object definition, 
	 * and register it in the map of class by their 'id'.
	 * 
	 * @param classDefinition the class definition
	 */
	public void createClass(Element classDefinition) {
		SourceInfo info = getSourceInfo(classDefinition);
		String id = classDefinition.getAttribute("id");
		String name = classDefinition.getAttribute("type");

		ClassValue classInstance = new ClassValue(info, lookupType(name));
		registerAlias(id, new NamedEntry(classInstance.info, id, classInstance, isPrivate(classDefinition))); 
	}

	/**
	 * Add an ImportedObject instance into the specified context.
	 * 
	 * @param importObjectDef the import definition
	 */
	public void createImportobject(Element importObjectDef) {
		SourceInfo info = getSourceInfo(importObjectDef);
		String id = importObjectDef.getAttribute("id");

		ImportedObject importObject = new ImportedObject(info, id);

		// register alias
		registerAlias(id	, importObject);
		// append unresolved reference
		addUnresolvedReference(importObject); 
	}

	/**
	 * 	Adds an alias entry based on the specified definition, the aliased
	 *  object does not need to exist for the creation to succeed.
	 *  
	 * @param definition the alias definition
	 */
	public void createObjectalias(Element definition) {
		SourceInfo info = getSourceInfo(definition);
		String id = definition.getAttribute("id");
		String name = definition.getAttribute("object");

		// build unresolved object
		NamedEntry objectalias = new NamedEntry(info, id, name, isPrivate(definition));
		// The target is kept by name only, so it may be defined later or in another document.
		registerAlias(id, objectalias);
		// append unresolved reference
		addUnresolvedReference(objectalias); 
	}

	private void collectFields(	
			ArrayList<FieldValue> fields, 
			Element definition, 
			RuntimeClass type, 
			boolean primitive) {

		NodeList candidates = definition.getElementsByTagName(primitive?"field" : "refField");

		for (int i = candidates.getLength();--i>=0;)
		{
			Element element = (Element) candidates.item(i);

			// try to find field in type hierarchy
			FieldInfo resolved = resolveField(element, type);
			// An unknown field is reported and skipped; the object is still created without it.
			if (resolved == null) {
				reportMissingField(element, type);
				continue;
			}

			FieldValue fieldValue = primitive?createFieldValue(element, resolved) : createReferenceField(element, resolved);
			// A rejected value has already been reported, so it is left out silently.
			if (fieldValue == null) continue;

			fields.add(fieldValue);
		}
	}

	/**
	 * Creates field value for the given field and return created instance.
	 * 
	 * @param field the field XML element
	 * @param info the field info
	 * 
	 * @return {@link FieldValue} instance or null in case field value is invalid (e.g. type mismatch)
	 */
	private FieldValue createFieldValue(Element field, FieldInfo info)
	{
		SourceInfo location = getSourceInfo(field);

		// reference fields hold an inline string
		if (info.reference) {

			// On a reference field, a "field" element holds an inline string, which is accepted
			// only for String or char array types.
			StringValue value = createStringValue(field, info.getTypeName());        
			if (value == null) return null;

			// create a reference version of a field
			return new ReferenceValue(location, info, value);
		}	

		// safely cast data to its type.        
		try {
			long value = parseValue(field, info.getKind());

			// create a long value !
			return new LongFieldValue(location, info, value);            			
		}
		catch(NumberFormatException e) {
			reportInvalidValue(field);
		}

		return null;
	}

	private FieldValue createReferenceField(Element field, FieldInfo info) {
		// only reference fields accept a reference
		if (info.reference == false) {
			reportInvalidValue(field);
			return null;
		}

		String reference = field.getAttribute("ref");

		ReferenceValue value = new ReferenceValue(getSourceInfo(field), info, reference);
		addUnresolvedReference(value.unresolved);

		return value;
	}

	/**
	 * Parses an element of an array according to the specified type, and check
	 * the parse data validity
	 * 
	 * @param definition the element definition
	 * @param type the array type
	 * @param index the element index
	 * @return the element value, or null if the value is invalid
	 */
	private ElementValue createIndexedElement(Element definition, ArrayClassRef type, int index) {
		SourceInfo info = getSourceInfo(definition);

		// An array of references takes an inline string from an "elem" child; any other array
		// parses a number.
		if (type.isArrayKind() == true) {

			StringValue value = createStringValue(definition, type.componentName);
			if (value == null) return null;

			return new IndexedReference(info, index, value);
		}

		try
		{
			long data = parseValue(	definition, type.kind);

			// build a indexed long value
			return new IndexedLongValue(info, index, data);
		}
		catch(NumberFormatException e) {
			reportInvalidValue(definition);
		}

		return null;
	}

	/**
	 * Parses a array element of a reference type, and check validity.
	 * 
	 * @param definition the element definition
	 * @param type the array type
	 * @param index the element index
	 * 
	 * @return the element value, or null if the array does not hold references
	 */
	private ElementValue createIndexedReference(Element definition, ArrayClassRef type, int index) {

		if (type.isArrayKind() == false) {
			reportInvalidValue(definition);
			return null;
		}

		String reference = definition.getAttribute("ref");

		IndexedReference indexedReference = new IndexedReference(getSourceInfo(definition), index, reference);
		addUnresolvedReference(indexedReference.unresolved);

		return indexedReference;
	}

	/**
	 * Creates a runtime representation of an inline string.
	 * 
	 * @param field the field element or array entry element
	 * @param type the field or element char class
	 * 
	 * @return the string value, or null if the type does not accept a string
	 */
	private StringValue createStringValue(Element field, char[] type) {

		// well-known type names
		WellKnownTypes wellKnownTypes = this.context.runtime.wellKnown;

		// only String or char array typed fields/elements accept an inline string
		if (type != wellKnownTypes.stringName && type != wellKnownTypes.charArrayName) {

			reportIncompatibleValue(field, type);
			return null;
		}

		SourceInfo locate = getSourceInfo(field);
		String characters = field.getAttribute("value");     

		// create inline object 
		return new StringValue(locate, characters);
	}

	/**
	 * Parse the given field value according to its data type, and return
	 * the parsed value. 
	 * 
	 * 	- booleans are 1 or 0
	 *  - float and double values are kept as their IEEE 754 bits
	 *  
	 * @param field The xml field
	 * @param type the data kind
	 * 
	 * @return the value used to create appropriate value.
	 * 
	 * @throws NumberFormatException
	 */
	private long parseValue(Element field, int type) throws NumberFormatException {

		// The value is trimmed first. Kinds 8 to 11 all go through Long.decode and are not
		// narrowed here, so "0x1FF" gives 511 for any of them. Unknown kinds raise code 71.
		String value = field.getAttribute("value").trim();
		long bits;

		switch(type) {
		case 4: bits = parseBoolean(value);break;
		case 5: bits = parseCharLiteral(value); break;
		case 6: bits = parseFloatBits(value); break;
		case 7: bits = parseDoubleBits(value); break;
		case 8:
		case 9:
		case 10:
		case 11: bits = parseLong(value); break;
		default: throw new UnsupportedOperation().withCode(71);
		}

		return bits;
	}

	private long parseBoolean(String value) {

		// The match is exact and case-sensitive, so "TRUE" or "1" raises NumberFormatException.
		if (value.equals("true")) {
			return 1;
		}

		if (value.equals("false")) {
			return 0;
		}

		throw new NumberFormatException(value);
	}

	/**
	 * Parses the supplied <code>String</code> into an long.
	 * 
	 * @param value the <code>String</code> to parse.
	 * 
	 * @return the value as an long.
	 * 
	 * @throws NumberFormatException  if the string cannot be parsed into a long
	 */
	private long parseLong(String value) {		
		// Long.decode accepts a sign, "0x" or "#" for hexadecimal and a leading 0 for octal, so
		// "010" gives 8.
		return Long.decode(value);
	}

	/**
	 * Parses the given value as a quoted character literal ('c'),
	 * or as a number otherwise.
	 * 
	 * @param value the XML value to parse.
	 * 
	 * @return the character code.
	 * 
	 * @throws NumberFormatException if value cannot be parsed.
	 */
	private long parseCharLiteral(String value) {
		char[] characters = value.toCharArray();

		// Example: "'A'" gives 65. Escapes such as '\n' are four characters long and fall through
		// to the number parse, which rejects them.
		if (characters.length == 3 && characters[0] == '\'' && characters[2] == '\'') {
			return characters[1];
		}

		return parseLong(value);
	}

	/**
	 * Parses the given value as the binary representation of a
	 * float according to IEEE 754 solely.
	 * 
	 * @param value the XML value to parse.
	 * 
	 * @return the value parsed in IEEE 754 binary  <code>float</code> format.
	 * 
	 * @throws NumberFormatException if value cannot be parsed.
	 */
	private long parseFloatBits(String value) {
		// The int bits are sign-extended into the long, so -1.0f (0xBF800000) comes back negative.
		return Float.floatToIntBits(Float.parseFloat(value));
	}

	/**
	 * Parses the given value as the binary representation of a
	 * double according to IEEE 754 solely.
	 * 
	 * @param value the XML value to parse.
	 * 
	 * @return the value parsed in IEEE 754 binary  <code>double</code> format.
	 * 
	 * @throws NumberFormatException if value cannot be parsed.
	 */
	private long parseDoubleBits(String value) {
		return Double.doubleToLongBits(Double.parseDouble(value));
	}

	/**
	 * Retrieve the corresponding field from the specified type. It can belong to super classes.
	 * 
	 * @param field the field XML element
	 * @param type the base field type
	 * 
	 * @return the field info or null in case field hierarchy does not reference such field.
	 */
	private FieldInfo resolveField(Element field, RuntimeClass type) {
		String name = field.getAttribute("name");
		RuntimeClass subType;

		// In case a dynamic type is specified, target class 
		// must be a subclass of the specified field's holder type.
		if (field.hasAttribute("type")) {

			// A type attribute names a subclass in which the field is searched instead of the
			// declared type.
			subType = lookupType(field.getAttribute("type"));

			// check that dynamic type defines a subclass of the given super type
			if (subType.isSubclassOf(type) == false) {

				reportTypeMismatch(field, type);
				return null;
			}

		} else {

			// field is supposed to be declared in the specified type hierarchy
			subType = type;
		}

		// Returns null when no field of that name exists; the caller reports it.
		return subType.findField(this.context.runtime.symbols().toChars(name));
	}

	/**
	 * Return true if the given definition has a 'private' attribute set to "true"
	 * or "1"; false otherwise.
	 * 
	 * @param definition the definition
	 */
	private boolean isPrivate(Element definition) {
		if (!definition.hasAttribute("private")) return false;

		// case insensitive 
		String result = definition.getAttribute("private").trim();

		// The text is trimmed and compared ignoring case, so " True " and "1" count as private,
		// while "yes" does not.
		return  result.equalsIgnoreCase("true") || result.equals("1");
	}

	// ---------------------------------
	// private
	// ---------------------------------	

	/**
	 * Retrieve the RuntimeClass associated
	 * to the given type id.
	 * 
	 * @param name the type id
	 * @return the corresponding class
	 */
	private RuntimeClass lookupType(String name) {

		// The name must have been registered by populateAllTypes; an unregistered name makes this
		// throw NullPointerException.
		TypeEntry value = this.typesById.get(name);
		return (RuntimeClass) value.runtimeClass;
	}

	private void reportTypeMismatch(Element field, RuntimeClass type) {

		char[] dynamicType = field.getAttribute("type").toCharArray();
		ParseError error = new ErrorFactory().typeMismatch(dynamicType, type.name);

		reportError(field, error);
	}

	private void reportIncompatibleValue(Element field, char[] type) {

		ParseError error = new ErrorFactory().typeMismatch(context.runtime.wellKnown.stringName, type);

		reportError(field, error);
	}

	private void reportMissingField(Element field, RuntimeClass type) {

		// report missing field
		ParseError error = new ErrorFactory().missingField(field.getAttribute("name"), type);

		reportError(field, error);
	}

	private void reportInvalidValue(Element field) {

		// report invalid value
		reportError(field, new ErrorFactory().invalidValue());
	}

	private void reportAbstractObject(Element definition) {

		// report unsupported definition
		reportError(definition, new ErrorFactory().objectDefinition(definition.getAttribute("id"), definition.getAttribute("type")));
	}

	private void reportArrayObject(Element definition) {

		// report unsupported definition
		reportError(definition, new ErrorFactory().arrayObjectDefinition(definition.getAttribute("id"), definition.getAttribute("type")));
	}

	private void reportNonArrayType(Element definition) {

		// report unsupported definition
		reportError(definition, new ErrorFactory().arrayFallbackDefinition(definition.getAttribute("id"), definition.getAttribute("type")));
	}

	private void reportArrayLengthMismatch(Element definition, int index) {
		ParseError error = new ErrorFactory().arrayLengthMismatch(	definition.getAttribute("id")	,
				definition.getAttribute("length")	, 
				index);

		reportError(definition, error);
	}

	private void reportError(Element definition, ParseError error) {

		SourceInfo locate = getSourceInfo(definition);
		this.context.report(locate, error);
	}

	private void registerType(String id, TypeEntry entry) {
		this.typesById.put(id, entry);
	}

	private void registerAlias(String id, NamedEntry entry) {
		// add named entry
		this.aliases.put(id, entry);

		// add corresponding alias to context
		if (entry.isPrivate() == false)
			this.context.addAlias(id, entry);	
	}

	public NamedEntry getAlias(String id) {
		return this.aliases.get(id);
	}

	// ---------------------------------
	// convenient methods
	// ---------------------------------

	/**
	 * Returns the source code location of the specified definition.
	 * 
	 * @param definition the definition to be located
	 * 
	 * @return the source info for specified XML entry.
	 */
	private SourceInfo getSourceInfo(Element definition) {        
		return this.context.locate(definition);
	} 


	// ---------------------------------
	// pending reference methods
	// ---------------------------------

	private void addUnresolvedReference(UnresolvedReference unresolvedReference) {
		this.unresolvedReferences.add(unresolvedReference);
	}

	public Collection<UnresolvedReference> getUnresolvedReferences() {
		return this.unresolvedReferences;
	}
}

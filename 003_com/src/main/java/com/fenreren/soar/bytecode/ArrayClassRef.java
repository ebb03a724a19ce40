package com.fenreren.soar.bytecode;

import com.types.model.api.reflect.ArrayTypeInfo;
import com.types.model.api.reflect.TypeInfo;

/**
 * isPrimitive answers true for every instance, and getArrayDepth and canAssignTo cast any class
 * answering true to ArrayClassRef, so these two rules must stay in step.
 */
public class ArrayClassRef extends RuntimeClass
					implements ArrayTypeInfo {

	public static final Interface[] EMPTY_INTERFACES = new Interface[0];
	public static final Method[] EMPTY_METHODS = new Method[0];
	
	/** Kind of array: 3 for reference arrays, otherwise the element kind */
	public int kind;

	/** Component name, or the name of the primitive element kind */
	public char[] componentName;
	
	/**
	 * Create an array class.
	 * 
	 * @param name
	 *            the name of the array class
	 * @param componentName
	 *            a name that will be used to resolve the componentClass lazily
	 * @param loader
	 *            this class's class loader
	 * @param cause
	 *            represents the reason for the loading of this class
	 */
	public ArrayClassRef (char[] name, char[] componentName, ClassLoader loader, LoadingCause cause) {
		// The element class is not loaded here; getElementType loads it from componentName on
		// demand.
		super (null, name, ClassLoader.DEFAULT_LOCATION, loader, cause);
		this.componentName = componentName;
		this.kind = 3; 
        this.allInterfaces = this.interfaces = EMPTY_INTERFACES;
        this.methods = EMPTY_METHODS;
	}

    /** Create an array of a primitive element kind */
    public ArrayClassRef (char[] name, int elementKind, ClassLoader loader, LoadingCause cause) {
        super (null, name, ClassLoader.DEFAULT_LOCATION, loader, cause);
        // The component name comes from the loader's name for the element kind, and because kind
        // is not 3, getElementType never tries to load it.
        this.componentName = loader.nameOf (elementKind);
        this.kind = elementKind;
        this.lockCount = 1;
        this.allInterfaces = this.interfaces = EMPTY_INTERFACES;
        this.methods = EMPTY_METHODS;
    }

	//------------------------------------------------------------------------------
	// RuntimeClass overrides
	//------------------------------------------------------------------------------
	
    /**
     * Array classes answer true; this is how arrays are recognized.
     * 
     * @return TRUE
     */
    @Override
    public boolean isPrimitive () {
        // getArrayDepth and canAssignTo depend on this being true, since they cast any class
        // answering true to ArrayClassRef.
        return true;
    }
    
    /**
     * Always concrete
     * 
     * @return FALSE
     */
    @Override
    public boolean isAbstract () {
    	return false;
    }
     
    /**
     * Must be either array or primitive array
     * 
     * @return TRUE if a reference array
     */
    public boolean isArrayKind () {
        return this.kind == 3;
    }
    
    /**
     * May resolve the component type
     * 
     * @return the element type of this array if this is a reference array or NULL
     */
    public RuntimeClass getElementType () {
    	RuntimeClass element = null;
        // Only reference arrays resolve, which may load the class on every call; primitive-element
        // arrays always answer null.
        if (this.kind == 3) {
            element = this.loader.loadClass (componentName);
        }
        return element;
    }
    
    /**
     * Arrays have depth one (primitive arrays) or more
     * 
     * @return array depth
     */
    @Override
    public int getArrayDepth () {
        // For example, "[I" has no element class and gives 1, while "[[Lx;" counts its element
        // "[Lx;" and gives 2. The walk stops at the first element that is not an array, and it may
        // load each element class on the way.
        int i = 1;
        RuntimeClass element = getElementType ();
        while (element != null) {
            if (element.isPrimitive ()) {
                i++;
                element = ((ArrayClassRef) element).getElementType();
            } else {
                element = null;
            }
        }
        return i;
    }
    
    /**
     * Special case: array class does not have actual fields
     */
    @Override
    public void layoutFields () {
    	FieldInfo[] empty = new FieldInfo[0];
    	referenceFields = empty;
    	longOrDoubleFields = empty;
    	intOrFloatFields = empty;
    	charOrShortFields = empty;
    	byteOrBooleanFields = empty;
    	fields = empty;
    }
    
    /**
     * Special case: array class does not have actual methods
     */
    @Override
    public void layoutMethods () {
    	methods = new Method [0];
    }
    
    /**
     * Nothing to resolve for array classes
     */
    @Override
    public void resolveAttributes () {
    }

    /**
     * Nothing to resolve for array classes
     */
    @Override
    public void resolveConstants () {
    }

    /**
     * Take appropriate operation (by default calls back)
     */
    @Override
    public void accept (TypeVisitor visitor) {
    	visitor.visit (this);
    }
    
    /**
     * Keeps the leading part of the name up to the last '['
     */
    @Override
    protected void computeShortName () {
        char[] chars = this.name;
        int i = chars.length;
        // Index 0 is never tested, so with no other '[' the scan stops at 0 and keeps one
        // character. For example, "[[I" stops at index 1 and keeps "[[", and "[Lx;" keeps "[".
        while ( --i > 0 && chars[i] != '[') {}
        shortName = loader.utils.strings.internRange (chars, 0, i + 1);
    }
    
	//------------------------------------------------------------------------------
	// ArrayTypeInfo
	//------------------------------------------------------------------------------
	
    /**
     * Code used for each array dimension in mangled names
     * 
     * @return the char for the element type
     */
    @Override
    public char getTypeCode () {
        return 'A';
    }
     
    /**
     * Because of the brackets in array names, must be redefined.
     * 
     * @return the mangled name of this array class
     */
    @Override
    protected String computeMangledName () {
        char k;
        int p;
        StringBuffer buffer;
        buffer = new StringBuffer ();
        buffer.append ("_java_");        
        k = getTypeCode ();
        p = -1;
        // There is one 'A' per leading '['. The name must contain a character other than '[', or
        // this scan runs past its end.
        while (name [++p] == '[') {
            buffer.append (k);
        }
        int q = name.length;
        // The trailing ';' of a reference array name is not mangled. For example, "[[Lx;" gives
        // "_java_AA" followed by the mangled range "Lx".
        if (name [q - 1] == ';') {
            q--;
        }
        appendMangled (buffer, name, p, q);
        return buffer.toString();
    }
    
    /**
     * A descriptor is as simple as an array name
     * 
     * @return this class's name in its current form
     */
    @Override
    public char[] getDescriptor () {
        return name;
    }

    /**
     * Strips one leading character per array dimension, plus one for
     * reference arrays, from the inherited package name.
     * 
     * @return the package name of the array class
     */
    @Override
    public char[] getPackageNameChars () {
        char[] chars = super.getPackageName ();
        // getArrayDepth may load element classes. For example, a reference array of depth 2 strips
        // 3 leading characters.
        int depth = this.getArrayDepth (); 
        if (this.kind == 3) {
        	depth++; 
        }
        return loader.utils.strings.internRange (chars, depth, chars.length);
    }
    
    /**
     * The short name strips out the brackets and the package from the component name 
     * 
     * @return the component short name
     */
    @Override
    public char[] getShortNameChars () {
        char[] chars = this.name;
        int p = chars.length;
        int end = (chars [p - 1] == ';') ? p - 1 : p;
        // The scan stops after the last '/' or '['. For example, "[Lp/Q;" gives "Q" and "[I" gives
        // "I".
        while ( --p > 0 && (chars [p] != '/') && (chars [p] != '[')) {}
        return loader.utils.strings.internRange (chars, p + 1, end);
    }

    /**
     * Arrays are classes
     * 
     * @return the element type or NULL if basic array
     */
    @Override
    public TypeInfo getComponentType () {
    	return getElementType (); 
    }
    
	//------------------------------------------------------------------------------
	// Type compatibility
	//------------------------------------------------------------------------------

    /**
     * No subtyping between arrays and supers
     * 
     * @return TRUE only for the superclass
     */
    @Override
    public boolean canCastTo (RuntimeClass other) {
        // The only class this can be cast to is the exact superclass object.
        return (other == superClass);
    }
    
    /**
     * We define assignability for arrays of primitives.
     * 
     * @return true if this class can be assigned to the argument
     */
    @Override
    public boolean canAssignTo (RuntimeClass other) {
        if (other.isPrimitive ()) {
            ArrayClassRef otherArray = (ArrayClassRef) other;
            RuntimeClass element = this.getElementType ();
            RuntimeClass otherElement = otherArray.getElementType ();
            // Two primitive-element arrays are assignable only when their kinds are equal. A
            // primitive-element array and a reference array are never assignable to each other.
            if (element == null) {
                if (otherElement == null) {
                    return (this.kind == otherArray.kind);
                }
                return false;
            }
            if (otherElement == null) {
                return false;
            }
            return element.canAssignTo (otherElement);
        }
        else {
            return canCastTo (other);
        }
    }

    //------------------------------------------------------------------------------
    // Linking and marking
    //------------------------------------------------------------------------------

	@Override
	public void link () {
		// The element class is linked before this class, so it is already linked when super.link
		// runs.
		RuntimeClass element = getElementType ();
		if (element != null) {
			element.link ();
		}
		super.link ();
	}

    /**
     * Marks this class when its element type is marked or absent.
     * @return true if this class is marked
     */
    @Override
    public boolean isMarked () {
        if (super.isMarked ()) return true;
        RuntimeClass element = getElementType ();
        // This marks the class as a side effect. A primitive-element array has no element, so it
        // is marked on its first query.
        boolean flag = (element == null) ? true : element.isMarked ();
        if (flag) mark ();
        return flag;
    }

}

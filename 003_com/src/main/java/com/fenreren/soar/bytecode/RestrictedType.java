/*
 * Class loader that must be bound to a non-null unit, since both constructors pass through
 * setUnit, and that records an owner set by its callers. After seal() both createClass overrides
 * throw a LoadingError, and the owner is replaced by a new Seal. getPackageOf strips array
 * brackets and a leading 'L' before taking the package prefix.
 */
package com.fenreren.soar.bytecode;

import com.common.text.CharArrays;
import com.fenreren.soar.Environment;
import com.fenreren.soar.context.Context;
import com.fenreren.soar.errors.LoadingError;
import com.fenreren.soar.immutables.model.ImmutableNode;

/**
 * Class loader bound to a unit; once sealed it refuses to create array classes.
 */
public class RestrictedType extends ClassLoader {
	
	public Owner declaringOwner;
	
	public Unit declaringUnit;
	
	private boolean sealed;
	
	/**
	 * These static fields are shared by all instances, so each call to initStatics on any loader
	 * overwrites DEFAULT_CLASS.
	 */
	static public SuperClass ROOT_CLASS;
	static public SuperClass BASE_CLASS;
	static public Interface ROOT_INTERFACE;
	static public SuperClass TOP_CLASS;
	static public SuperClass DEFAULT_CLASS;
	
	public RestrictedType (char[] name, Unit unit, ClassLoader parent, Environment env) {
		super (name, parent, env);
		setUnit (unit);
	}
	
	public RestrictedType (char[] name, Unit unit, Environment env) {
		super (name, env);
		setUnit (unit);
	}
	
	//------------------------------------------------------------------------------
	// ClassLoader
	//------------------------------------------------------------------------------
	
	private void setUnit (Unit unit) {
		if (unit == null) {
			throw new NullPointerException ();
		}
		declaringUnit = unit;
	}
	
	@Override
	public void initStatics () {
		super.initStatics ();
		DEFAULT_CLASS = (SuperClass) getAttribute (utils.defaultKey);
	}
	
	/**
	 * Sets the owner.
	 * 
	 * @param owner
	 *            a stack owner
	 */
	public void setOwner (Owner owner) {
		declaringOwner = owner;
	}
	
	public RuntimeClass getSuperClassRef () {
		return (RuntimeClass) getAttribute (utils.superKey);
	}
	
	@Override
	public Owner getOwner () {
		return declaringOwner;
	}
	
	public char[] getPackageOf (char[] chars) {
		int i = 0;
		int q = chars.length;
		// Leading brackets are skipped, and 'L' only when the name ends with ';'. For "[I" this
		// gives i = 1, and with no slash p becomes 2, so the result is "I".
		while (i < q && chars [i] == '[') { 
			i++;
		}
		if (chars [q - 1] == ';' && chars [i] == 'L') { 
			i++;
		}
		int p = CharArrays.positionOf (chars, '/');
		if (p == -1) {
			p = q;
		}
		return ((Context) context).getStrings().internRange (chars,i,p);
	}
	
	public Unit getUnit () {
		return declaringUnit;
	}

	//------------------------------------------------------------------------------
	// Class creation monitoring
	//------------------------------------------------------------------------------
	
	// Refuses to create array classes once sealed
	@Override
	protected ArrayClassRef createClass (char[] name, RuntimeClass component, LoadingCause cause) {  
		// Classes created before sealing stay valid; only new creation is refused.
		if (this.sealed) {
			throw new LoadingError ().forClass (name, this, cause);
		}
		return super.createClass (name, component, cause);
	}

	// Refuses to create array classes once sealed
	@Override
	protected ArrayClassRef createClass (int kind, char[] name, LoadingCause cause) {
		if (this.sealed) {
			throw new LoadingError ().forClass (name, this, cause);
		}
		return super.createClass (kind, name, cause);
	}
	
	public void seal () {
		// The flag is set before the owner is replaced, so getOwner returns the new Seal
		// afterwards.
		this.sealed = true;
		this.setOwner (new Seal ());
	}

	// Does nothing for this loader
	public void ignoreVersion (ImmutableNode node) {}

}

package com.fenreren.soar.bytecode;

/**
 * Why a class is loaded; reported when the class cannot be.
 */
public abstract class LoadingCause {

	public abstract String describe();
}

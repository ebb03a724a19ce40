package com.fenreren.soar.compiler;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import com.fenreren.constants.tables.ConstantTable;
import com.fenreren.soar.bytecode.Method;
import com.fenreren.soar.context.Context;

import ist.microjvm.TargetFeatures;

/**
 * The context of a compilation to code: the target, the constant tables of the methods, the methods whose
 * calls go through a stub (their code is given apart, at link time).
 */
public class CompilationContext extends Context {

	/** The target the code is generated for. */
	public static class Target {

		private final TargetFeatures features;

		public Target(TargetFeatures features) {
			this.features = features;
		}

		public TargetFeatures getFeatures() {
			return features;
		}
	}

	public final Target target;
	public final ConstantTable constantTable = new ConstantTable();
	public final Set<Method> stubs = new HashSet<Method>();

	public CompilationContext(File[] classPath, boolean keepDebug, Target target) {
		super(classPath, keepDebug);
		this.target = target;
	}

	public boolean isStubCall(Method method) {
		return stubs.contains(method);
	}

	/** True when leaf methods are called skinny (opcode 209): java option {@code -Dsoar.skinny=true}. */
	public boolean skinny = Boolean.getBoolean("soar.skinny");

	public boolean isSkinnyEnabled() {
		return skinny;
	}
}

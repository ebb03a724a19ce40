package com.fenreren.soar.generator.writer;

import com.fenreren.soar.bytecode.ArrayClassRef;
import com.fenreren.soar.bytecode.ClassLoader;
import com.fenreren.soar.bytecode.Interface;
import com.fenreren.soar.bytecode.SuperClass;
import com.fenreren.soar.bytecode.TypeVisitor;

/**
 * Receives the records of the class descriptors: a loader, then each kind of type as it is visited.
 */
public interface ClassWriterSink extends TypeVisitor {

	void writeLoaderInfo(ClassLoader loader);

	void writeArrayClass(ArrayClassRef type);

	void writeInterface(Interface type);

	void writeSuperClass(SuperClass type);

	/**
	 * Each visit forwards to its matching write method, so an implementor supplies only the
	 * writers. Loader info is never reached through a visit and must be written directly.
	 */
	@Override
	default void visit(SuperClass type) {
		writeSuperClass(type);
	}

	@Override
	default void visit(Interface type) {
		writeInterface(type);
	}

	@Override
	default void visit(ArrayClassRef type) {
		writeArrayClass(type);
	}
}

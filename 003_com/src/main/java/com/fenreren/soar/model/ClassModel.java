package com.fenreren.soar.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import com.fenreren.soar.ConstantPool;
import com.fenreren.soar.bytecode.ClassLoader;
import com.fenreren.soar.bytecode.RuntimeClass;
import com.fenreren.soar.errors.ErrorList;
import com.fenreren.soar.generator.layout.ClassInfo;
import com.fenreren.soar.generator.layout.InfoTable;
import com.fenreren.soar.tools.JavaProperty;

/**
 * The program whose class descriptors are written: its loaders (the main one last), its types, its
 * properties, the file it is written to.
 */
public class ClassModel {

	/** Debug flags, from the system property {@code soar.debug} (an int mask); 64 lists methods without handlers. */
	public static final DebugFlags debugFlags = new DebugFlags(Integer.getInteger("soar.debug", 0));

	public final ClassLoader[] loaders;
	public final ClassLoader mainLoader;
	public final File nameRef;
	public final ConstantPool constants;
	public final ErrorList log = new ErrorList();
	private final InfoTable infos;
	private final List<JavaProperty> properties = new ArrayList<JavaProperty>();

	public ClassModel(ClassLoader mainLoader, File nameRef, InfoTable infos) {
		List<ClassLoader> chain = new ArrayList<ClassLoader>();
		for (ClassLoader l = mainLoader; l != null; l = l.parent) {
			chain.add(0, l);
		}
		this.loaders = chain.toArray(new ClassLoader[0]);
		int offset = 0;
		for (ClassLoader l : loaders) {
			l.offset = offset;
			offset += l.getClasses().length;
		}
		this.mainLoader = mainLoader;
		this.nameRef = nameRef;
		this.constants = mainLoader.pool;
		this.infos = infos;
	}

	public int getCapacity() {
		return 4096;
	}

	/** @return the stamp of the program: a CRC-32 of its type names */
	public long getThisClass() {
		CRC32 crc = new CRC32();
		for (RuntimeClass c : infos.entries) {
			crc.update(new String(c.name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
		return crc.getValue();
	}

	public List<JavaProperty> getProperties() {
		return properties;
	}

	/** A model the compiler makes for itself is synthetic; a program's is not. */
	public boolean isSynthetic() {
		return false;
	}

	public byte[] getExtraBytes() {
		return null;
	}

	public Map<RuntimeClass, ClassInfo> getLayouts() {
		return infos.layouts;
	}

	/** The register class of references (the first GC slot). */
	public int getFirstSlot() {
		return mainLoader.context.stackIndex();
	}

	public int getSecondSlot() {
		return mainLoader.context.registerIndex();
	}

	/** A mask of debug flags. */
	public static class DebugFlags {

		private final int mask;

		DebugFlags(int mask) {
			this.mask = mask;
		}

		public boolean isEnabled(int flag) {
			return (mask & flag) != 0;
		}
	}
}

package com.fenreren.soar.linker.section;

import java.util.Arrays;
import java.util.List;

import com.base.util.ObjectMap;
import com.fenreren.soar.core.Session;
import com.fenreren.soar.linker.LinkContext;
import com.fenreren.soar.linker.OutputBuffer;
import com.fenreren.soar.linker.options.LinkOptions;
import com.fenreren.soar.linker.reloc.RelocationWriter;

import ist.linker.image.Section;
import ist.objectfile.model.RelocationTarget;

/**
 * Links the entries of one section: {@link #prepare()} finds them, {@link #assignOffsets()} sizes them,
 * {@link #emit()} writes each one with its symbol and relocations; {@link #link()} then places them one after
 * the other, aligned, in the section. The symbols of the entries not registered in {@link #symbolMap} are local.
 */
public abstract class SectionLinker {

	public Session session;
	public LinkOptions options;
	public LinkContext context;
	/** The registered entries, by their classifier. */
	public ObjectMap symbolMap = new ObjectMap();
	public RelocationWriter relocations;
	public ObjectLayout objectLayout;
	public ObjectLayout output;

	public SectionLinker(Session session, LinkOptions options, LinkContext context) {
		this.session = session;
		this.options = options;
		this.context = context;
		this.relocations = new RelocationWriter(session, 0);
		this.objectLayout = this.output = new ObjectLayout(relocations);
	}

	public abstract void prepare();

	/** Subclasses give their entries their start and end; nothing is placed yet. */
	public void assignOffsets() {
	}

	public abstract void emit();

	public abstract void writeEntry(Object entry, OutputBuffer chunk, int position);

	public abstract String getEntryName(Object entry);

	public abstract int getEntryEnd(Object entry);

	/** @return the section holding every emitted entry */
	public Section link() {
		prepare();
		assignOffsets();
		emit();
		int size = 0;
		for (Object entry : relocations.objects) {
			if (isEmitted(entry)) {
				size = align(size) + getEntryEnd(entry);
			}
		}
		OutputBuffer chunk = new OutputBuffer(0, size, session.getByteOrder(), true);
		chunk.section.name = context.sectionName;
		int position = 0;
		List<Object> registered = Arrays.asList(symbolMap.values());
		for (Object entry : relocations.objects) {
			if (isEmitted(entry)) {
				relocations.targetOf(entry).symbol.local = !registered.contains(entry);
				position = align(position);
				writeEntry(entry, chunk, position);
				position += getEntryEnd(entry);
			}
		}
		return chunk.section;
	}

	private boolean isEmitted(Object entry) {
		RelocationTarget target = relocations.targetOf(entry);
		return target.symbol != null && target.symbol.section != null;
	}

	private int align(int position) {
		return (position + options.alignment - 1) / options.alignment * options.alignment;
	}
}

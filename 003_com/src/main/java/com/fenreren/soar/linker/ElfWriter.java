/*
 * Turns the sections gathered by add into one relocatable ELF image written by write. write first
 * collects a symbol per name, from the sections' own symbols and then from relocation targets no
 * section defines. It then builds the symbol table, one REL section per section that has
 * relocations, and the string tables. All bodies are laid out after the 52-byte file header, and
 * the section header table comes last. The symbol map and both string tables are instance fields
 * that write fills.
 */
package com.fenreren.soar.linker;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ist.linker.image.Section;
import ist.objectfile.model.RelocationTarget;
import ist.objectfile.model.Symbol;

/**
 * Writes linked sections as an ELF32 relocatable object file for ARM: each section (PROGBITS), its
 * relocations (REL, R_ARM_ABS32 on 4-byte words), one symbol table (one symbol per name, the local ones first:
 * the defined symbols, then the targets no section defines, undefined), its string tables.
 */
public class ElfWriter {

	private static final int R_ARM_ABS32 = 2;

	private final ByteOrder order;
	private final List<Section> sections = new ArrayList<Section>();
	private final Map<String, Symbol> symbols = new LinkedHashMap<String, Symbol>();
	private final ByteArrayOutputStream shstrtab = new ByteArrayOutputStream();
	private final ByteArrayOutputStream strtab = new ByteArrayOutputStream();

	public ElfWriter(ByteOrder order) {
		this.order = order;
	}

	/** Adds a section; sections of the same name are joined, each one 4-byte aligned. */
	public void add(Section section) {
		for (Section s : sections) {
			if (s.name.equals(section.name)) {
				// The appended piece starts at the current length rounded up to a multiple of 4; a
				// 5-byte store puts it at 8.
				s.append(section, (s.store.length + 3) & ~3);
				return;
			}
		}
		sections.add(section);
	}

	public void write(String file) throws IOException {
		for (Section s : sections) {
			for (Symbol symbol : s.symbols) {
				// A later section's symbol of the same name replaces the earlier one.
				symbols.put(symbol.name, symbol);
			}
		}
		for (Section s : sections) {
			for (RelocationTarget t : s.relocationTargets) {
				// A name no section defines gets a NOTYPE symbol with value 0 and no section, so
				// its shndx becomes 0.
				symbols.putIfAbsent(t.name, new Symbol(t.name, Symbol.NOTYPE, 0, 0, null));
			}
		}
		List<String> names = new ArrayList<String>(symbols.keySet());
		// List.sort is stable and false sorts before true, so local symbols come first and each
		// group keeps its insertion order.
		names.sort((a, b) -> Boolean.compare(!symbols.get(a).local, !symbols.get(b).local));
		// Starts at 1 to count the null symbol; the final count is the index of the first
		// non-local symbol.
		int locals = 1;
		strtab.write(0);
		shstrtab.write(0);
		// Each entry is 16 bytes: name, value, size, info, other, shndx; entry 0 is all zero.
		ByteBuffer symtab = buffer(16 * (names.size() + 1)).put(new byte[16]);
		for (String name : names) {
			Symbol s = symbols.get(name);
			// Index 0 is the null section header, so the first section is 1.
			int shndx = s.section == null ? 0 : sections.indexOf(s.section) + 1;
			locals += s.local ? 1 : 0;
			// The binding goes in the high nibble (0x10 global) and the type in the low one.
			symtab.putInt(string(strtab, name)).putInt(s.value).putInt(s.size).put((byte) ((s.local ? 0 : 0x10) | s.type))
					.put((byte) 0).putShort((short) shndx);
		}
		// headers: null, sections, their relocations, .symtab, .strtab, .shstrtab
		List<byte[]> bodies = new ArrayList<byte[]>();
		List<int[]> headers = new ArrayList<int[]>();
		int relCount = 0;
		for (Section s : sections) {
			relCount += s.relocationOffsets.isEmpty() ? 0 : 1;
		}
		// The null header, the sections and their REL sections come before .symtab.
		int symtabIndex = sections.size() + relCount + 1;
		for (Section s : sections) {
			// flags: alloc, and execute for the code
			headers.add(new int[] { string(shstrtab, s.name), 1, s.name.equals(".text") ? 6 : 2, 0, 0, 0, 4, 0 });
			bodies.add(s.store);
		}
		for (int i = 0; i < sections.size(); i++) {
			Section s = sections.get(i);
			if (s.relocationOffsets.isEmpty()) {
				continue;
			}
			ByteBuffer rel = buffer(8 * s.relocationOffsets.size());
			for (int j = 0; j < s.relocationOffsets.size(); j++) {
				// The symbol index is the name's position plus 1 for the null symbol; the third
				// name gives info 0x302.
				rel.putInt(s.relocationOffsets.get(j))
						.putInt((names.indexOf(s.relocationTargets.get(j).name) + 1) << 8 | R_ARM_ABS32);
			}
			// Type 9 REL, flag 0x40 for info-link, linked to .symtab, applying to section i + 1.
			headers.add(new int[] { string(shstrtab, ".rel" + s.name), 9, 0x40, 0, symtabIndex, i + 1, 4, 8 });
			bodies.add(rel.array());
		}
		// Linked to .strtab, which follows it; info holds the local count.
		headers.add(new int[] { string(shstrtab, ".symtab"), 2, 0, 0, symtabIndex + 1, locals, 4, 16 });
		bodies.add(symtab.array());
		headers.add(new int[] { string(shstrtab, ".strtab"), 3, 0, 0, 0, 0, 1, 0 });
		bodies.add(strtab.toByteArray());
		headers.add(new int[] { string(shstrtab, ".shstrtab"), 3, 0, 0, 0, 0, 1, 0 });
		bodies.add(shstrtab.toByteArray());

		ByteArrayOutputStream data = new ByteArrayOutputStream();
		ByteBuffer table = buffer(40 * (headers.size() + 1)).put(new byte[40]);
		for (int i = 0; i < headers.size(); i++) {
			while (data.size() % 4 != 0) {
				data.write(0);
			}
			int[] h = headers.get(i);
			byte[] body = bodies.get(i);
			// Bodies start after the 52-byte file header, so each offset is 52 plus the bytes
			// written so far.
			table.putInt(h[0]).putInt(h[1]).putInt(h[2]).putInt(0).putInt(52 + data.size()).putInt(body.length)
					.putInt(h[4]).putInt(h[5]).putInt(h[6]).putInt(h[7]);
			data.write(body);
		}
		while (data.size() % 4 != 0) {
			data.write(0);
		}
		ByteBuffer header = buffer(52).put(new byte[] { 0x7f, 'E', 'L', 'F', 1,
				(byte) (order == ByteOrder.LITTLE_ENDIAN ? 1 : 2), 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		// Type 1 relocatable, machine 40 ARM, flags 0x05000000, 40-byte section headers; the last
		// header, .shstrtab, has index headers.size().
		header.putShort((short) 1).putShort((short) 40).putInt(1).putInt(0).putInt(0).putInt(52 + data.size())
				.putInt(0x05000000).putShort((short) 52).putShort((short) 0).putShort((short) 0).putShort((short) 40)
				.putShort((short) (headers.size() + 1)).putShort((short) headers.size());
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(header.array());
			data.writeTo(out);
			out.write(table.array());
		}
	}

	private ByteBuffer buffer(int size) {
		return ByteBuffer.allocate(size).order(order);
	}

	private static int string(ByteArrayOutputStream table, String s) {
		// The returned offset is where the NUL-terminated string begins; the leading 0 puts the
		// first string at 1.
		int at = table.size();
		table.writeBytes(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		table.write(0);
		return at;
	}
}

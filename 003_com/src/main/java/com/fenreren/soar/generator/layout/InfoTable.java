/*
 * Numbers the program's classes in array order and builds each one's layout: its included methods,
 * their largest stack and locals, the span of their generated code, and where its fields start in
 * a count running across all classes.
 */
package com.fenreren.soar.generator.layout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fenreren.soar.bytecode.FieldInfo;
import com.fenreren.soar.bytecode.Method;
import com.fenreren.soar.bytecode.RuntimeClass;

/**
 * The types of the program in the class descriptors, with their layouts. A type lists its included methods;
 * fields are numbered through the program, type after type.
 */
public class InfoTable {

	public final RuntimeClass[] entries;
	public final int lastIndex;
	public final Map<RuntimeClass, ClassInfo> layouts = new LinkedHashMap<RuntimeClass, ClassInfo>();

	public InfoTable(RuntimeClass[] entries) {
		this.entries = entries;
		this.lastIndex = entries.length - 1;
		int fieldIndex = 0;
		for (RuntimeClass c : entries) {
			// The id is the number of layouts made so far, so classes get 0, 1, 2... in array
			// order as long as none appears twice.
			c.setId(layouts.size());
			ClassInfo info = new ClassInfo();
			List<Method> listed = new ArrayList<Method>();
			for (Method m : c.methods) {
				if (m.included) {
					listed.add(m);
					info.maxStack = Math.max(info.maxStack, m.maxStack);
					info.maxLocals = Math.max(info.maxLocals, m.maxLocals);
					if (m.frame != null) {
						// The offset comes from the first method with code, while the length is
						// still 0; spans 10-30 then 50-60 give offset 10, length 30.
						info.codeOffset = info.codeLength == 0 ? m.frame.codeStart : info.codeOffset;
						info.codeLength += m.frame.codeEnd - m.frame.codeStart;
					}
				}
			}
			info.attributes = new AttributeSet(listed.toArray(new Method[0]));
			info.attributeCount = listed.size();
			// Set before this class's groups are counted, so it indexes its first field; null
			// groups add nothing.
			info.fieldIndex = fieldIndex;
			for (FieldInfo[] fields : c.fieldGroups()) {
				fieldIndex += fields == null ? 0 : fields.length;
			}
			layouts.put(c, info);
		}
	}

	public ClassInfo lookup(RuntimeClass c) {
		return layouts.get(c);
	}
}

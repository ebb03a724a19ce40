package com.fenreren.soar.liveness;

import java.util.ArrayList;
import java.util.List;

import com.fenreren.soar.Environment;
import com.fenreren.soar.ir.MethodNode;

/**
 * The interference graph of a method's variables: two variables live at the same time are joined by
 * an edge and never share a slot; ranges keep a variable off the slots of call arguments.
 */
public class InterferenceGraph {

	public final Node[] nodes;
	public final List<Event> events = new ArrayList<>();

	public InterferenceGraph(MethodNode code, Environment environment) {
		nodes = new Node[code.variableCount];
		for (int i = nodes.length; --i >= 0;) {
			nodes[i] = new Node();
		}
	}

	public void addEdge(int a, int b) {
		if (a != b) {
			nodes[a].neighbours.set(b);
			nodes[b].neighbours.set(a);
		}
	}

	/** The variable must not take the slots from base over width (negative: below base) of a class. */
	public void addRange(int variable, int base, int width, int slotClass) {
		Node node = nodes[variable];
		int[] f = node.forbidden = java.util.Arrays.copyOf(node.forbidden, node.forbidden.length + 3);
		f[f.length - 3] = slotClass;
		f[f.length - 2] = Math.min(base, base + width);
		f[f.length - 1] = Math.max(base, base + width);
	}

	public void addEvent(Event event) {
		events.add(event);
	}

	/** The variable is live where the call arguments of a class start at slot count: it keeps off that slot. */
	public void recordLive(int count, int variable, int slotClass) {
		addRange(variable, count, 1, slotClass);
	}
}

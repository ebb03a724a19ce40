package com.fenreren.soar.generator.writer;

import com.fenreren.soar.generator.layout.InfoTable;
import com.fenreren.soar.generator.pool.ConstantPool;

import ist.microjvm.IndexCounter;

/**
 * What the writers of a program's descriptors share: the index counter, the symbol pool, the types.
 */
public class GenerationContext {

	public final State state;

	public GenerationContext(IndexCounter counter, ConstantPool pool, InfoTable infos) {
		this.state = new State(counter, pool, infos);
	}

	/** The shared state. */
	public static class State {

		public final IndexCounter counter;
		public final ConstantPool pool;
		public final InfoTable infos;

		State(IndexCounter counter, ConstantPool pool, InfoTable infos) {
			this.counter = counter;
			this.pool = pool;
			this.infos = infos;
		}
	}
}

package com.fenreren.soar.immutables.model.node;

import com.fenreren.soar.immutables.model.ImmutablesVisitor;

/**
 * A reference to the value at an offset of a pool.
 */
public class PoolReference extends Element {

	public int start;
	public Object pool;

	public PoolReference(Object pool, int start) {
		this.pool = pool;
		this.start = start;
	}

	@Override
	public void accept(ImmutablesVisitor visitor) {
		visitor.visit(this);
	}
}

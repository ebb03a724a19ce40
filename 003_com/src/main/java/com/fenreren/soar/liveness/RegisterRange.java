package com.fenreren.soar.liveness;

import com.fenreren.soar.ir.operands.Location;

/**
 * A RegisterRange associates a register with a range of slots, and is
 * propagated over following operations.
 */
public class RegisterRange {

	/**
	 * Register whose range is propagated.
	 */
	public Location register;

	/**
	 * Slot of base of first pair.
	 */
	public int base;

	/**
	 * Number of slots in pair.
	 */
	public int width;

	/**
	 * Index of counter to use.
	 */
	public int step;

	/**
	 * Default constructor.
	 * 
	 * @param r
	 *            register to store.
	 * @param base
	 *            slot of base of first pair.
	 * @param m
	 *            number of slots in pair.
	 * @param counter
	 *            index of counter to use.
	 */
	public RegisterRange(Location r, int base, int m, int counter) {
		this.register = r;
		this.base = base;
		this.width = m;
		this.step = counter;
	}

	/**
	 * Check equality with another {@link RegisterRange}.
	 * 
	 * @param r
	 *            other {@link RegisterRange} to match.
	 * @return {@code true} if ranges match, {@code false} otherwise.
	 */
	public boolean matches(RegisterRange r) {
		// Assume identity when indexes match.
		return this.register.getIndex() == r.register.getIndex() && this.base == r.base && this.width == r.width
				&& this.step == r.step;
	}
}

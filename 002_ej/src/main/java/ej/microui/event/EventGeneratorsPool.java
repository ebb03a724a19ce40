package ej.microui.event;

import com.fenreren.tools.ArrayTools;

/**
 * The event generators, each found by its id (its index in the pool).
 */
public class EventGeneratorsPool {

	/** The pool of the generators of the system. */
	public static final EventGeneratorsPool SystemPool = new EventGeneratorsPool();

	/**
	 * Volatile so get can read the field without the lock; add assigns it under the lock.
	 */
	private volatile EventGenerator[] generators = new EventGenerator[0];

	synchronized int add(EventGenerator generator) {
		this.generators = ArrayTools.add(this.generators, generator);
		// The id is the new generator's index, so ids run from 0 in the order generators are
		// added.
		return this.generators.length - 1;
	}

	/**
	 * Gets the generators.
	 *
	 * @return the generators, in the order of their ids.
	 */
	public EventGenerator[] get() {
		// Returns the array itself, not a copy.
		return this.generators;
	}

	/**
	 * Gets a generator.
	 *
	 * @param id
	 *            its id.
	 * @return the generator, or <code>null</code> if none has this id.
	 */
	public EventGenerator get(int id) {
		EventGenerator[] all = this.generators;
		// The field is read once so the bound check and the read use the same array; negative or
		// unknown ids give null.
		return id >= 0 && id < all.length ? all[id] : null;
	}
}

package ej.kf;

/**
 * Stand-in for the module of the Kernel/Features framework (MicroEJ ej.kf): the kernel or a feature, owner of the
 * objects its code creates.
 */
public abstract class Module {

	/**
	 * Records that this module's code created the object (the device knows it from its heap; here the code that
	 * plays the feature says it).
	 *
	 * @return the object.
	 */
	public <T> T own(T object) {
		Kernel.Owners.put(object, this);
		return object;
	}
}

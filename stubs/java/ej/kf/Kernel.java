package ej.kf;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the kernel (MicroEJ ej.kf): the owner of each object (the kernel unless a feature owns it), the
 * context owner of each thread, and the listeners of the features' states.
 */
public final class Kernel extends Module {

	private static final Kernel Instance = new Kernel();

	static final Map<Object, Module> Owners = Collections.synchronizedMap(new WeakHashMap<>());

	private static final ThreadLocal<Module> Context = ThreadLocal.withInitial(() -> Instance);

	private static final List<FeatureStateListener> Listeners = new CopyOnWriteArrayList<>();

	private Kernel() {
	}

	public static Kernel getInstance() {
		return Instance;
	}

	/** Whether the kernel is the context owner of the current thread. */
	public static boolean isInKernelMode() {
		return Context.get() == Instance;
	}

	/**
	 * Makes the kernel the context owner of the current thread; the device gives the context back when the calling
	 * method returns, here when the enclosing {@link #runUnderContext(Module, Runnable)} does.
	 */
	public static void enter() {
		Context.set(Instance);
	}

	public static Module getOwner(Object o) {
		Module owner = Owners.get(o);
		return owner == null ? Instance : owner;
	}

	/**
	 * Runs the runnable with the module as the context owner.
	 *
	 * @throws DeadFeatureException
	 *             if the module is a feature that is not started.
	 */
	public static void runUnderContext(Module contextOwner, Runnable runnable) {
		if (contextOwner instanceof Feature && ((Feature) contextOwner).getState() != Feature.State.STARTED) {
			throw new DeadFeatureException();
		}
		Module previous = Context.get();
		Context.set(contextOwner);
		try {
			runnable.run();
		} finally {
			Context.set(previous);
		}
	}

	public static void addFeatureStateListener(FeatureStateListener listener) {
		Listeners.add(listener);
	}

	static void stateChanged(Feature feature, Feature.State previous) {
		for (FeatureStateListener listener : Listeners) {
			listener.stateChanged(feature, previous);
		}
	}
}

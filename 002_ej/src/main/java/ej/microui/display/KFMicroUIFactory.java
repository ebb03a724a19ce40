package ej.microui.display;

import ej.kf.Kernel;
import ej.kf.Module;
import ej.microui.MicroUI;
import ej.microui.MicroUIFactory;
import ej.microui.event.EventGenerator;
import ej.microui.event.EventGeneratorsPool;
import ej.microui.event.EventHandler;

/**
 * MicroUIFactory Kernel variant.
 */
public class KFMicroUIFactory extends MicroUIFactory {

	static {
		// Register the specified listener to be notified of feature state changes.
		Kernel.addFeatureStateListener(new DisplayFeatureStateListener());
	}

	/**
	 * Factory method for creating a new MicroUIFactory instance.
	 *
	 * @return the created MicroUIFactory.
	 */
	public static MicroUIFactory createFactory() {

		if (Kernel.isInKernelMode()) {
			return new KFMicroUIFactory();
		}

		// Interception to return the kernel factory
		Kernel.enter();

		return MicroUIFactory.getInstance();
	}

	/**
	 * Returns the {@link Display} of the Kernel.
	 *
	 * @return the Display of the Kernel.
	 */
	private static Display getKernelDisplay() {
		Kernel.enter();

		return Display.INSTANCE;
	}

	/**
	 * Creates a new Display.
	 *
	 * @return the created Display.
	 */
	public static Display createDisplay() {
		if (Kernel.isInKernelMode()) {

			return Display.createDisplay();
		} else {
			return new KFDisplayFeature(getKernelDisplay());
		}
	}

	@Override
	public DisplayPump newDisplayPump(Display display) {
		return new KFDisplayPump(display);
	}

	@Override
	public void setEventHandler(EventGenerator gen, EventHandler handler) {
		// in case of System EventGenerator and setEventHandler in user code
		if (Kernel.getOwner(gen) == Kernel.getInstance()) {

			// replace the owner check by a security check
			gen.checkEventHandlerPermission();

			Kernel.enter();

			// a kernel handler also becomes the default handler
			if (handler != null && Kernel.getOwner(handler) == Kernel.getInstance()) {

				gen.setDefaultEventHandler0(handler);
			}
		}

		// set the handler using a package java method to bypass ownership
		// checks
		gen.setEventHandler0(handler);
	}

	@Override
	public void resetEventHandlers(final Display display) {

		Kernel.enter();

		final EventHandler displayEventSerializer = display.getEventSerializer();

		final Module displayOwner = Kernel.getOwner(display);

		// reset the handlers of the system event generators
		for (final EventGenerator gen : EventGeneratorsPool.SystemPool.get()) {
			final EventHandler defaultEventHandler = gen
					.getDefaultEventHandler();

			EventHandler currentEventHandler = gen
					.getEventHandler();

			// we must reset only if the default handler is the display
			// event serializer, the current handler differs from it and
			// it was not a handler of the display owner
			if (defaultEventHandler == displayEventSerializer
					&& currentEventHandler != defaultEventHandler
					&& (currentEventHandler == null || Kernel
							.getOwner(currentEventHandler) != displayOwner)) {
				Kernel.runUnderContext(displayOwner,
						new Runnable() {

							@Override
							public void run() {
								try {
									gen.setEventHandler(defaultEventHandler);
								} catch (SecurityException e) {
									// ignore
								}
							}

						});
			}
		}
	}

	@Override
	public void start(MicroUI microui) {
		Kernel.enter();
		
		super.start(microui);
	}

	@Override
	public void stop(MicroUI microui) {
		Kernel.enter();

		super.stop(microui);
	}

}

package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemPump;
import com.fenreren.microui.watchdog.KFWatchdog;

import ej.bon.Constants;
import ej.kf.DeadFeatureException;
import ej.kf.Feature;
import ej.kf.Kernel;
import ej.kf.Module;
import ej.microui.MicroUIPump;
import ej.microui.SystemMicroUI;

/**
 * @see DisplayPump Kernel variant
 */
public class KFDisplayPump extends DisplayPump {

	/**
	 * Event type whose data is a Runnable that switches the display; executeEvent runs it directly
	 * instead of passing it to the superclass.
	 */
	static final int EVENT_DISPLAY_SWITCH_DISPLAY = 15;

	Display display; // the current display

	/**
	 * Watchdog monitoring the execution of each event, owned by the display owner.
	 */
	private final KFWatchdog pumpWatchdog = new KFWatchdog();

	/**
	 * Creates an event pump for the specified Display.
	 *
	 * @param display the Display associated with this pump.
	 */
	public KFDisplayPump(Display display) {
		this.display = display;
	}
	
	@Override
	protected Display getDisplay() {
		return this.display;
	}

	@Override
	public boolean handleEvent(int param) {
		// Event handling continues in kernel context.
		Kernel.enter();

		return super.handleEvent(param);
	}

	@Override
	public boolean isCurrentDisplay(Display d) {
		Kernel.enter();

		return this.display == d;
	}

	@Override
	protected void executeEvent(int eventSerializer, int eventType) throws InterruptedException {

		// Armed for every event with the display owner and closed in executeDone, so each event
		// runs under a time limit charged to that owner.
		this.pumpWatchdog.start(Constants.getInt("com.microej.library.microui.pump.watchdog.delay"),
				Kernel.getOwner(display));

		if (eventType == EVENT_DISPLAY_SWITCH_DISPLAY) {
			final Runnable runnable = (Runnable) this.getEventData(eventSerializer);
			runnable.run();
		} else {
			super.executeEvent(eventSerializer, eventType);
		}
	}

	@Override
	protected void executeDone() {

		this.pumpWatchdog.close();

		super.executeDone();
	}

	@Override
	public void switchDisplay(Display newDisplay) {

		Kernel.enter();

		// On the pump thread itself the switch must run inline, because waiting there would block
		// the very thread that has to execute it.
		boolean executeNow = Thread.currentThread() == this.getThread();
		KFSetCurrentDisplayRunnable setCurrentDisplayEvent;

		synchronized (this) {

			setCurrentDisplayEvent = new KFSetCurrentDisplayRunnable(this, newDisplay);
			final int event = SystemMicroUI.buildEvent(EVENT_DISPLAY_SWITCH_DISPLAY,
					this.storeEventData(setCurrentDisplayEvent));
			
			// make the KernelEvent
			int oldFirstEventInQueue = NSystemPump.manageKernelEvent(event, SystemMicroUI.getTypeMask(EVENT_DISPLAY_SWITCH_DISPLAY), !executeNow);

			// Zero means no earlier switch event was pending in the queue.
			if (oldFirstEventInQueue != 0) {
				// Flush \ Dispose queued SetCurrentDisplay events
				this.getEventData(oldFirstEventInQueue);
			}
		}

		if (executeNow) {
			setCurrentDisplayEvent.run();
		} else {
			setCurrentDisplayEvent.waitForExecution();
		}
	}

	@Override
	public int createEvent(int type, Object data) {
		Kernel.enter();

		Module eventDataOwner = Kernel.getOwner(data);
		Display display = this.display;

		Module displayOwner = Kernel.getOwner(display);
		// Physical display access is requested as the data owner before the event is created, but
		// only when that owner differs from the display owner.
		if (displayOwner != eventDataOwner) {
			// request the physical display access in the context of the event data owner
			Kernel.runUnderContext(eventDataOwner, new Runnable() {

				@Override
				public void run() {
					Display.getDisplay().requestPhysicalDisplayAccess();
				}
			});
		}

		return super.createEvent(type, data);
	}

	@Override
	protected void handleError(Throwable e) {
		// Anything thrown while handling the error is dropped unless it is a DeadFeatureException.
		try {
			if (!handleDeadFeatureException(e)) {
				super.handleError(e);
			}
		} catch (Throwable ex) {
			// Catch any error thrown while handling the error
			// and check whether it is a dead feature exception
			handleDeadFeatureException(ex);
		}
	}

	/**
	 * Handles error in the case of a dead feature. The throwable is an instance of DeadFeatureException.
	 *
	 * @param t
	 *            the Throwable thrown by the Feature code.
	 * @return <code>true</code> if it's a dead feature and the throwable has been handled, <code>false</code> otherwise
	 * @see Thread.UncaughtExceptionHandler#uncaughtException(Thread, Throwable)
	 */
	private boolean handleDeadFeatureException(Throwable t) {
		// Counts as handled only for a dead feature with an uncaught exception handler set;
		// otherwise the caller falls back to the default handling.
		if (t instanceof DeadFeatureException) {
			Thread.UncaughtExceptionHandler handler = MicroUIPump.getUncaughtExceptionHandler();
			if (null != handler) {
				handler.uncaughtException(Thread.currentThread(), t);
				return true;
			}
		}
		return false;
	}

	public synchronized void resetDisplayIfOwnedBy(Feature feature, Display kernelDisplay) {
		// Falls back to the kernel display only when the given feature owns the current one.
		if (Kernel.getOwner(this.display) == feature) {
			this.display = kernelDisplay;
		}
	}

	public synchronized void setCurrentDisplay(Display d) {
		this.display = d;
	}

}

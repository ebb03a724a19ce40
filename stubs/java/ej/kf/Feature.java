package ej.kf;

/**
 * Stand-in for a feature (MicroEJ ej.kf): an application the kernel runs, with its state; the kernel's listeners
 * hear each change.
 */
public class Feature extends Module {

	/** The states of a feature. */
	public enum State {
		/**
		 * Has no UNINSTALLED state, unlike ej.kf, whose features also have one.
		 */
		INSTALLED, STARTED, STOPPED
	}

	private volatile State state = State.INSTALLED;

	public State getState() {
		return state;
	}

	public void start() {
		setState(State.STARTED);
	}

	/** Stops the feature: its code can't run any more (DeadFeatureException). */
	public void stop() {
		setState(State.STOPPED);
	}

	private void setState(State newState) {
		State previous = state;
		state = newState;
		Kernel.stateChanged(this, previous);
	}
}

package ej.microui.event;

/**
 * Stand-in for the UI pack's states widget API (MicroEJ front-panel UI API): the initial value of a state
 * generator, read from the system property "ej.microui.event.state.&lt;stateID&gt;" (0 when unset).
 */
public class EventState {

	public static int getInitialStateValue(int stateID, int targetStateType) {
		return Integer.getInteger("ej.microui.event.state." + stateID, 0);
	}
}

package com.fenreren.microbsp.microui.natives;

import ej.microui.event.EventState;

/**
 * Natives for Event States.
 *
 */
public class NSystemStates {

	/**
	 * Gets the initial state value.
	 * 
	 * @param stateID The target state.
	 * @param targetStateType The state value type of interest.
	 * @return The state initial value.
	 */
	public static int getInitialStateValue(int stateID, int targetStateType) {
		return EventState.getInitialStateValue(stateID, targetStateType);
	}
}

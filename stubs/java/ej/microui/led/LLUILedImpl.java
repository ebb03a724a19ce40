package ej.microui.led;

/**
 * Stand-in for the UI pack's LED widget interface (MicroEJ front-panel UI API).
 */
public interface LLUILedImpl {

	void setIntensity(int intensity);

	int getIntensity();
}

package ej.fp.widget;

import ej.fp.Widget;
import ej.microui.led.LLUILedImpl;

/**
 * Stand-in for the front panel's LED widget (MicroEJ front-panel widgets): keeps its intensity.
 */
public class LED extends Widget implements LLUILedImpl {

	private int intensity;

	public LED(String label) {
		super(label);
	}

	@Override
	public void setIntensity(int intensity) {
		this.intensity = intensity;
	}

	@Override
	public int getIntensity() {
		return intensity;
	}
}

package com.fenreren.microbsp.microui.natives;

import com.fenreren.microbsp.microui.Startup;

import ej.fp.Device;
import ej.microui.led.LLUILedImpl;

/**
 * Native interface for Leds.
 */
public class NSystemLedsImpl {
	static int ledCount = -1;
	
	/**
	 * Trace groups are not supported.
	 *
	 * @param traceGroupID unused.
	 * @param debugLevel unused.
     * @return always 0.
	 */
	public static int setTraceGroupID(int traceGroupID, int debugLevel)	{
	    return 0;
	}
	
	public static int getNbLeds() {
		if (ledCount == -1) {
			Startup.initialize();
			ledCount = Device.getDevice().getWidgets(LLUILedImpl.class).size();
		}
		return ledCount;
	}

	public static void setLedIntensityNative(int ledId, int intensity) {
		try {
			getLed(ledId).setIntensity(intensity);
			
		// Led not found => Ignore
		} catch (NullPointerException e) {
			return;
		}
	}

	public static int getLedIntensityNative(int ledId) {
		try {
			return getLed(ledId).getIntensity();
			
		// Led not found => Return 0
		} catch (NullPointerException e) {
			return 0;
		}
	}
	
	private static LLUILedImpl getLed(int ledId) {
		return (LLUILedImpl) Device.getDevice().getWidget(LLUILedImpl.class, Integer.toString(ledId));
	}
}

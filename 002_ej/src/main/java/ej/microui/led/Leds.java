package ej.microui.led;

import com.fenreren.microbsp.microui.natives.NSystemLedsImpl;

/**
 * LEDs manager.
 * 
 */
public class Leds {

	/**
	 * Minimum LED intensity: 0.
	 */
	public static final int MIN_INTENSITY = 0;

	/**
	 * Maximum LED intensity: 255.
	 */
	public static final int MAX_INTENSITY = 255;

	private Leds() {
		// prevent from instantiating this class.
	}

	/**
	 * Gets the number of LED(s) supported.
	 * 
	 * @return the number of LED(s) supported (0 if none).
	 */
	public static int getNumberOfLeds() {
		return NbLeds;
	}

	/**
	 * Sets a LED intensity. Out-of-range intensities are clamped; invalid LED indexes are ignored.
	 * 
	 * @param ledId
	 *            the LED index
	 * @param intensity
	 *            the LED brightness intensity in range: in [0,255] 255 corresponds to full brightness, and 0 to LED
	 *            off.
	 */
	public static void setLedIntensity(int ledId, int intensity) {
		// An invalid index skips the native call with no error.
		if (ledId >= 0 && ledId < NbLeds) {

			// Clamps before the native call, e.g. 300 becomes 255 and -5 becomes 0.
			if (intensity < MIN_INTENSITY)
				intensity = MIN_INTENSITY;
			else if (intensity > MAX_INTENSITY)
				intensity = MAX_INTENSITY;

			NSystemLedsImpl.setLedIntensityNative(ledId, intensity);
		}
	}

	/**
	 * Gets the current intensity of a LED.
	 * 
	 * @param ledId
	 *            the LED index
	 * @return 0 for an invalid LED index, otherwise the LED brightness intensity.
	 */
	public static int getLedIntensity(int ledId) {
		if (ledId >= 0 && ledId < NbLeds) {
			return NSystemLedsImpl.getLedIntensityNative(ledId);
		} else {
			// Same value as an LED that is off, so callers cannot tell an invalid index apart from
			// a dark LED.
			return 0;
		}
	}

	/**
	 * Turns a LED on with full intensity.
	 * 
	 * @param ledId
	 *            the LED index
	 */
	public static void setLedOn(int ledId) {
		setLedIntensity(ledId, MAX_INTENSITY);
	}

	/**
	 * Turns a LED off.
	 * 
	 * @param ledId
	 *            the LED index
	 */
	public static void setLedOff(int ledId) {
		setLedIntensity(ledId, MIN_INTENSITY);
	}

	/**
	 * Read once when the class is initialized, so later changes in the native count are not seen;
	 * a negative native count becomes 0, making every index invalid.
	 */
	private static int NbLeds = Math.max(0, NSystemLedsImpl.getNbLeds());

}

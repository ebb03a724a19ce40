package ej.fp;

/**
 * Stand-in for the front panel (MicroEJ front-panel framework): holds the device the host set up and makes
 * images.
 */
public class FrontPanel {

	private static final FrontPanel INSTANCE = new FrontPanel();
	private Device device;

	public static FrontPanel getFrontPanel() {
		return INSTANCE;
	}

	/** Sets the device, as the host does when it loads its front-panel description. */
	public void setDevice(Device device) {
		this.device = device;
	}

	/** The device; fails when the host set none. */
	public Device getDevice() {
		if (device == null) {
			throw new IllegalStateException("No front panel device");
		}
		return device;
	}

	public Image newImage(int width, int height, int background, boolean keepTransparency) {
		return new Image(width, height, background, keepTransparency);
	}
}

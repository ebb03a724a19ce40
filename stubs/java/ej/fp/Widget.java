package ej.fp;

/**
 * Stand-in for a front-panel widget (MicroEJ front-panel framework): a labelled part of the device.
 */
public class Widget {

	private final String label;

	public Widget(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}

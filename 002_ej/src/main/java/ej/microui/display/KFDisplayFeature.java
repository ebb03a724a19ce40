package ej.microui.display;

/**
 * The display of a feature: it draws in the kernel display's back buffer, and its events go through the kernel
 * display's pump once it takes the physical display.
 */
class KFDisplayFeature extends Display {

	KFDisplayFeature(Display kernelDisplay) {
		super(kernelDisplay.getGraphicsContext());
		this.pump = kernelDisplay.pump;
	}
}

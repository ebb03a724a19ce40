package ej.microui.display;

import ej.kf.Feature;
import ej.kf.FeatureStateListener;
import ej.microui.MicroUIFactory;

/**
 * Gives the display back to the kernel when the feature that holds it stops, and drops the stopped feature's
 * event handlers.
 */
class DisplayFeatureStateListener implements FeatureStateListener {

	@Override
	public void stateChanged(Feature feature, Feature.State previousState) {
		Display kernelDisplay = Display.INSTANCE;
		if (feature.getState() == Feature.State.STOPPED && kernelDisplay != null) {
			KFDisplayPump pump = (KFDisplayPump) kernelDisplay.pump;
			pump.resetDisplayIfOwnedBy(feature, kernelDisplay);
			MicroUIFactory.getInstance().resetEventHandlers(pump.getDisplay());
		}
	}
}

package ej.kf;

/**
 * Stand-in for the listener of the features' states (MicroEJ ej.kf).
 */
public interface FeatureStateListener {

	void stateChanged(Feature feature, Feature.State previousState);
}

package ej.kf;

/**
 * Stand-in for the error of running code of a feature that is not started (MicroEJ ej.kf).
 */
public class DeadFeatureException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}

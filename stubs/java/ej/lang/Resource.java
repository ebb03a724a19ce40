package ej.lang;

/**
 * Stand-in for a native resource (MicroEJ ej.lang): something an application holds that must be reclaimed.
 */
public interface Resource {

	Object getSource();

	void reclaim();
}

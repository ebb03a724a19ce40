package com.fenreren.generator;

/** A font resource, reached by the application through its resource path. */
public interface FontResource {
	/** @return The resource path of the font. */
	String getResourcePath();
}

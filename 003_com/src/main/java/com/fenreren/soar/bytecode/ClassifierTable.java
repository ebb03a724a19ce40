package com.fenreren.soar.bytecode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The classifiers of a link, by name, numbered in the order they are first looked up.
 */
public class ClassifierTable {

	private final Map<String, Classifier> classifiers = new LinkedHashMap<String, Classifier>();

	public Classifier lookup(char[] name) {
		return classifiers.computeIfAbsent(new String(name), n -> new Classifier(name, classifiers.size()));
	}
}

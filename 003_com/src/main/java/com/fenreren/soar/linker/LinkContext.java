package com.fenreren.soar.linker;

/**
 * The link a section linker takes part in: the name of the section it makes.
 */
public class LinkContext {

	/**
	 * The label of the section produced, such as ".immutables".
	 */
	public final String sectionName;

	public LinkContext(String sectionName) {
		this.sectionName = sectionName;
	}
}

package com.fenreren.util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Utility class to inject localized strings from localized properties into a class.
 * The properties files must have the same name as the class to which they correspond.
 */
public class LocalizedResources
{
	/*===========================================================================================
	------------------------------------------ FIELDS -----------------------------------------
	===========================================================================================*/
	/** List of the suffixes to use to find properties file associated to the current locale, in order of increasing specificity. */
	private static String[] localeSuffixes;

	/*===========================================================================================
	-------------------------------------- CONSTRUCTORS ---------------------------------------
	===========================================================================================*/
	static {
		String lr = Locale.getDefault().toString();
		ArrayList<String> suffixes = new ArrayList<String>();
		// add the list of progressively more specific locales, ending with the full locale
		
		for (int i = -1, n = lr.length(); ++i < n; /**/)
			if (lr.charAt(i) == '_')
				suffixes.add("_" + lr.substring(0, i));	
		suffixes.add("_" + lr);
		localeSuffixes = new String[suffixes.size()];
		suffixes.toArray(localeSuffixes);
	}

	/*===========================================================================================
	------------------------------------------ METHODS ----------------------------------------
	===========================================================================================*/
	/**
	 * Assign values from the most relevant locale properties file to the static fields of a class.
	 * @param resourceBundleContainer - Class for which the resources must be initialized from the locale properties file.
	 * @throws IllegalArgumentException The class is either a primitive type or an array.
	 */
	public static void injectLocalizedStrings(Class resourceBundleContainer)
	{
		if (resourceBundleContainer.isArray() || resourceBundleContainer.isPrimitive())
			throw new IllegalArgumentException();
		InputStream propsFile = null;
		for (int i = localeSuffixes.length; --i >= 0; /**/) {
			propsFile = resourceBundleContainer.getResourceAsStream(resourceBundleContainer.getSimpleName() + localeSuffixes[i] + ".properties");
			if (propsFile != null)
				break;
		}
		if (propsFile == null) // no localization, use the default properties, if any
			propsFile = resourceBundleContainer.getResourceAsStream(resourceBundleContainer.getSimpleName() + ".properties");
		if (propsFile == null)
			return;

		Properties props = new Properties();
		try {
			props.load(propsFile);
		} catch (IOException e) {
			return;
		} finally {
			try{
				propsFile.close();
			} catch (IOException e) {
				//ignore
			}
		}
		// iterate over the declared fields of the class
		final Field[] fields  = resourceBundleContainer.getDeclaredFields();
		final Class   sClass  = String.class;
		for (int i = fields.length; --i >= 0; /**/) {
			Field field = fields[i];
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == sClass) {
				// set the value of the field to the corresponding string entry in the properties file
				String token = props.getProperty(field.getName());
				if (token != null)
					try {
						field.set(null, token);
					} catch (IllegalAccessException e) {
						//ignore
					}
			}
		}
	}
}

package ej.microui.display;

import com.fenreren.tools.ArrayTools;

import ej.bon.Immutables;
import ej.kf.Kernel;

import java.util.NoSuchElementException;

/**
 * @see Font Kernel variant
 */
public class KFDisplayFont {
	
	/**
	 * Not instantiable.
	 */
	private KFDisplayFont(){
	}
	
	/**
	 * 
	 * @return the initialized fonts
	 */
	public static Font[] initializeDisplayFonts() {

		// initialize the kernel variant
		if (Kernel.isInKernelMode()) {
			return Font.initializeAllFonts();
		}
		// Interception to copy kernel fonts
		Font[] fonts = ArrayTools.add(getKernelFonts(), new Font[0]);

		String userFonts;
		try {
			userFonts = (String) Immutables.get("ej.microui.fonts.list");
		} catch (NoSuchElementException e) {
			return fonts; // returns the kernel fonts
		}
		return Font.addFonts(userFonts, fonts);
	}
	
	/**
	 * 
	 * Interception : copy fonts from Kernel
	 */
	private static Font[] getKernelFonts() {

		Kernel.enter();

		return Font.getFontsInternal();
	}
	
}

/*
 * Wraps one font in a final field.
 */
package fontGenerator;

import com.fenreren.generator.font.format.Font;

/** Holds a font. */
public class FontHolder {
	public final Font font;

	public FontHolder(Font font) {
		this.font = font;
	}
}

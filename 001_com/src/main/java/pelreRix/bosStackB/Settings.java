package pelreRix.bosStackB;

/**
 * Reads link-time constants.
 */
public class Settings {

	/** The constant's value, 0 when it is not set. */
	public static int getInt(ConfigValue value) {
		return Integer.getInteger(value.name, 0);
	}
}

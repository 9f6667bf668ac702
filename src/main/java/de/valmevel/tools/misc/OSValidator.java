package de.valmevel.tools.misc;

/**
 * Tells the operating system the program runs on.
 */
public class OSValidator {

	public static boolean isMac() {
		// Case-insensitive substring test on the os.name property.
		return System.getProperty("os.name").toLowerCase().contains("mac");
	}
}

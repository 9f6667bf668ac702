/*
 * Loads the classpath help set on the first call and returns that cached instance afterwards;
 * synchronization keeps concurrent first calls from loading it twice.
 */
package de.valmevel.wisc5.help;

import java.net.URL;

import javax.help.HelpSet;
import javax.help.HelpSetException;

/**
 * Loads the program's help set from the classpath.
 */
public class HelpManager {

	private static HelpSet helpSet = null;

	public static synchronized HelpSet getHelpSet() throws HelpSetException {
		if (helpSet == null) {
			ClassLoader cl = HelpManager.class.getClassLoader();
			URL url = HelpSet.findHelpSet(cl, "de/valmevel/wisc5/help/wisc5.hs");
			// Nothing is cached on failure, so the next call searches again.
			if (url == null) {
				throw new HelpSetException("Die Hilfe wurde nicht gefunden.");
			}
			helpSet = new HelpSet(cl, url);
		}
		return helpSet;
	}
}

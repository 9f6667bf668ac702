package de.valmevel.wisc5.interfaces;

/**
 * Callback of the person administration, used by the person form.
 */
public interface AdminCallback {

	/**
	 * Shows the person with the given id together with the person's test sessions.
	 */
	void administration(long personId);

	/**
	 * Returns to the previous view.
	 */
	void back();
}

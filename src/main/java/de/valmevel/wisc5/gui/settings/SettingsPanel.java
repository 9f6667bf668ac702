package de.valmevel.wisc5.gui.settings;

import java.util.HashMap;

import javax.swing.JPanel;

/**
 * One tab of the settings dialog; its name is the tab's title.
 */
public abstract class SettingsPanel extends JPanel {

	private static final long serialVersionUID = 3198470135427437170L;

	/**
	 * Subclasses add their own controls; the no-argument JPanel constructor leaves the default
	 * FlowLayout in place.
	 */
	public SettingsPanel() {
		super();
	}

	/**
	 * Returns the settings as preference keys and values.
	 */
	public abstract HashMap<String, String> getSettings();

	/**
	 * Checks user inputs for validity and tells the user what is wrong.
	 */
	public abstract boolean check();

	/**
	 * Resets the settings to the default values.
	 */
	public abstract void reset();

	/**
	 * Stops work that runs in the background, when the dialog is left.
	 */
	public abstract void stopPendingActions();
}

package de.valmevel.wisc5.interfaces;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Callback of the main window: the screens use it to change the content of the main frame and to
 * start the program's jobs.
 */
public interface MainCallback {

	void about();

	void administratePerson(long personId);

	void administrateSession(long sessionId);

	/**
	 * Takes the ids of several persons at once.
	 */
	void aggregate(long[] personIds);

	/**
	 * Shows the panel last passed to updateLayout with savePanel = true.
	 */
	void back();

	void backup();

	void calculator();

	void chart();

	void checkForUpdates(boolean silent);

	void copyDraft(long sessionId);

	/**
	 * Shows the protocol of the session; a negative id opens the selection of person and session.
	 */
	void displayProtocol(long sessionId);

	void end();

	JPanel getContentPane();

	JFrame getFrame();

	void help();

	boolean importDataBase(File file);

	void licenseAgreement(boolean license);

	void newPerson();

	void personAdministration();

	void restore();

	boolean save(File file, long[] personIds);

	void settings();

	void transfer();

	/**
	 * Replaces the content of the main frame with panel. With savePanel = true, it is also the
	 * panel that back() shows later.
	 */
	void updateLayout(JPanel panel, boolean savePanel);
}

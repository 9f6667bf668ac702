/*
 * Settings tab for choosing where data is stored: only locally, on the data server or in a
 * database management system. Each choice other than local puts its own settings panel into a
 * container below the combo box and keeps it in store. getSettings, check, reset and
 * stopPendingActions are passed on to store when there is one; for local storage the tab answers
 * itself. Every change of the selection first disconnects the shared DatabaseConnector, then
 * rebuilds the container.
 */
package de.valmevel.wisc5.gui.settings;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.wisc5.computation.DatabaseConnector;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Panel for choosing where the data is stored
 */
public class DataStore extends SettingsPanel {

	private static final long serialVersionUID = -2148239002615918016L;
	/**
	 * The index is what is saved as "location": 0 local, 1 data server, 2 DBMS.
	 */
	private final JComboBox<String> location = new JComboBox<>(
			new String[] { "nur lokal", "Pearson-Datenserver", "Datenbank-Management-System" });
	private final Preferences prefs;
	private int port;
	/**
	 * Null while local storage is selected, otherwise the panel in the container.
	 */
	private SettingsPanel store = null;

	private JPanel panel = new JPanel(new BorderLayout());

	public DataStore(Preferences pref, int port, boolean error) {
		super();
		setName("Datenbank");
		this.prefs = pref;
		this.port = port;
		setLayout(
				new FormLayout("3dlu, pref, 3dlu, pref:grow, 3dlu", "3dlu, pref, 3dlu, pref:grow, 3dlu"));
		add(new JLabel("Speicherort"), CC.xy(2, 2, "right, center"));
		add(location, CC.xy(4, 2, "left, center"));
		add(panel, CC.xyw(2, 4, 3, "fill, fill"));

		// Set before the listener is added, so the initial selection fires no disconnect; an index
		// outside 0..2 in the preferences makes setSelectedIndex throw IllegalArgumentException.
		location.setSelectedIndex(prefs.getInt("location", 0));
		location.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DatabaseConnector.getConnector().disconnect();
				displayConnection(error);
			}
		});

		// Builds the sub-panel for the initial selection.
		displayConnection(error);
	}

	/*
	 * Displays the panel matching the selected storage location
	 */
	private void displayConnection(boolean error) {
		if (location.getSelectedIndex() == 0) {
			DatabaseConnector.getConnector().setLocalDatastore();
			panel.setVisible(false);
			panel.removeAll();
			store = null;
			panel.revalidate();
		} else if (location.getSelectedIndex() == 1) {
			panel.removeAll();
			store = new DatastorePanelServer(prefs, port, error);
			panel.add(store, BorderLayout.CENTER);
			panel.revalidate();
			panel.setVisible(true);
			// The warning appears each time index 1 is shown, including while the tab is built
			// with a stored location of 1.
			JOptionPane.showMessageDialog(JFrame.getFrames()[0],
					"Der Betrieb des Auswertungsprogramms mit dem Datenserver ist veraltet und\n"
							+ "funktioniert nicht mehr stabil. Bitte verwenden Sie ein Datenbank-System,\n"
							+ "oder steigen Sie auf ein solches um, falls Sie aktuell den Datenserver ver-\n"
							+ "wenden.\n\n" + "Es stehen Ihnen hierfür unter dem Listenpunkt 'Datenbank-Management-System' \n"
							+ "Verbindungen zu MySQL, MariaDB, H2 oder PostgreSQL zur Verfügung.",
					"Datenserver veraltet", JOptionPane.WARNING_MESSAGE);
		} else if (location.getSelectedIndex() == 2) {
			panel.removeAll();
			store = new DatastorePanelDBMS(prefs, error);
			panel.add(store, BorderLayout.CENTER);
			panel.revalidate();
			panel.setVisible(true);
		}
		// Null while the constructor runs, since the panel is not yet in a window, so only later
		// changes repack.
		Window window = SwingUtilities.getWindowAncestor(this);
		if (window != null)
			window.pack();
	}

	/**
	 * Returns the settings
	 * 
	 * @return a map with the actual settings used by the panel
	 */
	@Override
	public HashMap<String, String> getSettings() {
		if (store != null)
			return store.getSettings();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("location", "0");
		// The stored int is read as text. Example: stored "2", serverChange 5, local now selected
		// gives "location" "0" and "serverChange" "6"; staying local adds no counter.
		if (!prefs.get("location", "0").equals("0")) {
			// change from another location to local: increase
			// the data exchange counter
			long serverChange = prefs.getLong("serverChange", 0);
			map.put("serverChange", Long.toString(serverChange + 1));
		}
		return map;
	}

	/**
	 * Checks user inputs for validity
	 * 
	 * @return true if all user input are valid
	 */
	@Override
	public boolean check() {
		if (store != null)
			return store.check();
		return true;
	}

	/**
	 * Resets the settings to the default values
	 */
	@Override
	public void reset() {
		if (store != null)
			store.reset();
	}

	@Override
	public void stopPendingActions() {
		if (store != null)
			store.stopPendingActions();
	}

	/**
	 * Shows in the data server panel that the connection was lost.
	 */
	public void setNotConnected() {
		// Only the data server panel has this state; for the other choices nothing happens.
		if (store instanceof DatastorePanelServer)
			((DatastorePanelServer) store).setNotConnected();
	}
}

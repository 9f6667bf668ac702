/*
 * Settings tab for the data server, with an address, port and password taken from Preferences, a
 * connect button, and a status label. Connecting stores those three values and reconnects on a
 * worker thread. The pending field links that worker to the UI: its result is shown only if
 * pending still refers to the same thread, so stopPendingActions, setNotConnected or a newer
 * connect cause an older result to be dropped. getSettings reports location 1, and check requires
 * an address and a port from 1 to 65535.
 */
package de.valmevel.wisc5.gui.settings;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.wisc5.computation.DatabaseConnector;
import de.valmevel.wisc5.computation.ServerStore;
import de.valmevel.wisc5.data.TestLabel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Connection to the data server: address, port and password, with a connect button and the
 * connection status.
 */
public class DatastorePanelServer extends SettingsPanel {

	private static final long serialVersionUID = 2409786143519713563L;
	private final Preferences prefs;
	private final int defaultPort;
	private final JTextField ip = new JTextField(20);
	private final JTextField port = new JTextField(6);
	private final JPasswordField password = new JPasswordField(20);
	private final JLabel status = new JLabel();
	private final JButton connect = new JButton("Verbinden");
	/**
	 * Holds the thread of the current connect, or null, and the worker compares itself to it on
	 * the event thread.
	 */
	private Thread pending = null;

	public DatastorePanelServer(Preferences prefs, int port, boolean error) {
		super();
		setName(TestLabel.VENDOR);
		this.prefs = prefs;
		this.defaultPort = port;
		ip.setText(prefs.get("ip", "localhost"));
		// The stored port is shown if there is one, and otherwise the port the caller passed,
		// which reset also restores.
		this.port.setText(Integer.toString(prefs.getInt("port", port)));
		password.setText(prefs.get("password", "TOKEN"));
		connect.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				connect();
			}
		});
		setLayout(new FormLayout("3dlu, right:pref, 3dlu, left:pref:grow, 3dlu",
				"3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 5dlu, pref, 3dlu"));
		add(new JLabel("Server (IP-Adresse)"), CC.xy(2, 2));
		add(ip, CC.xy(4, 2));
		add(new JLabel("Port"), CC.xy(2, 4));
		add(this.port, CC.xy(4, 4));
		add(new JLabel("Passwort"), CC.xy(2, 6));
		add(password, CC.xy(4, 6));
		add(connect, CC.xy(4, 8));
		add(new JLabel("Status"), CC.xy(2, 10));
		add(status, CC.xy(4, 10));
		// The initial status shows connected only if the dialog was not opened after an error, the
		// location is 1, and a server store exists and reports that it is connected. The cause is
		// left empty.
		showStatus(!error && DatabaseConnector.getConnector().getLocation() == 1
				&& DatabaseConnector.getConnector().getServerStore() != null
				&& DatabaseConnector.getConnector().getServerStore().isConnected(), "");
	}

	/**
	 * Connects to the server with the entered settings, in the background.
	 */
	private void connect() {
		// If the input is invalid, check shows its message and no connect starts.
		if (!check()) {
			return;
		}
		HashMap<String, String> settings = getSettings();
		// Only the address, port and password are written to Preferences here. The location and
		// serverChange are stored only when the dialog saves.
		for (String key : new String[]{"ip", "port", "password"}) {
			prefs.put(key, settings.get(key));
		}
		// The button stays disabled until showStatus enables it again.
		connect.setEnabled(false);
		status.setText("Verbindung wird hergestellt ...");
		pending = new Thread() {
			@Override
			public void run() {
				// This call runs on the worker thread, not on the event thread.
				DatabaseConnector.getConnector().setServerDatastore(1);
				final ServerStore store = (ServerStore) DatabaseConnector.getConnector().getServerStore();
				// Self holds this thread so that the code on the event thread can tell whether a
				// newer connect or a stop has replaced it.
				final Thread self = this;
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// If pending was changed in the meantime, the result is dropped and
						// nothing is shown.
						if (pending == self) {
							pending = null;
							showStatus(store.isConnected(), store.getCause());
						}
					}
				});
			}
		};
		pending.start();
	}

	private void showStatus(boolean connected, String cause) {
		connect.setEnabled(true);
		// The text is green when connected and red otherwise.
		status.setForeground(connected ? new Color(0, 128, 0) : Color.RED);
		// The HTML lets a long cause wrap, and the cause is added after a colon only when it is
		// not empty.
		status.setText("<html>" + (connected ? "verbunden" : "nicht verbunden" + (cause.length() > 0 ? ": " + cause : "")));
	}

	/**
	 * Shows that the connection to the server was lost.
	 */
	public void setNotConnected() {
		// Clearing pending makes a connect that is still running discard its result, so this
		// not-connected status is the one that stays.
		pending = null;
		// The label is updated on the event thread through invokeLater, whatever thread calls this
		// method.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				showStatus(false, "");
			}
		});
	}

	@Override
	public HashMap<String, String> getSettings() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Location code 1 marks the server storage, which matches the check in the constructor.
		map.put("location", "1");
		map.put("ip", ip.getText().trim());
		map.put("port", port.getText().trim());
		map.put("password", new String(password.getPassword()));
		// The counter is one above the stored value, so a missing value gives "1".
		map.put("serverChange", Long.toString(prefs.getLong("serverChange", 0) + 1));
		return map;
	}

	@Override
	public boolean check() {
		try {
			int p = Integer.parseInt(port.getText().trim());
			// For example, "0", "70000" or a blank address fail here, and text that is not a
			// number lands in the catch and gets the same message.
			if (p > 0 && p < 65536 && ip.getText().trim().length() > 0) {
				return true;
			}
		} catch (NumberFormatException e) {
		}
		JOptionPane.showMessageDialog(this, "Bitte geben Sie eine Server-Adresse und einen Port zwischen 1 und 65535 an.",
				"Eingabefehler", JOptionPane.ERROR_MESSAGE);
		return false;
	}

	@Override
	public void reset() {
		ip.setText("localhost");
		// Reset changes only the fields, and nothing is stored until the dialog saves.
		port.setText(Integer.toString(defaultPort));
		password.setText("TOKEN");
	}

	/**
	 * The result of a running connect is no longer shown.
	 */
	@Override
	public void stopPendingActions() {
		// See the comparison in connect: a result that arrives later is ignored.
		pending = null;
	}
}

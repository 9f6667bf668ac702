/*
 * Settings tab for a database reached over JDBC, with a URL, user name and password taken from
 * Preferences. The test button and check both run ConnectionTest.test on the current field values,
 * and check accepts the tab only when that returns an empty message. getSettings reports location
 * 2 with the entered values, plus a serverChange counter one above the stored value, which
 * SettingsDialog reads.
 */
package de.valmevel.wisc5.gui.settings;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Connection to a database management system over JDBC.
 */
public class DatastorePanelDBMS extends SettingsPanel {

	private static final long serialVersionUID = -6742913640513146787L;
	/**
	 * This URL is used when no URL is stored, and again on reset.
	 */
	private static final String DEFAULT_URL = "jdbc:h2:tcp://localhost/~/test";
	private final Preferences prefs;
	private final JTextField url = new JTextField(35);
	private final JTextField username = new JTextField(20);
	private final JPasswordField password = new JPasswordField(20);

	public DatastorePanelDBMS(Preferences prefs, boolean error) {
		super();
		setName("Datenbank-Management-System");
		this.prefs = prefs;
		// The keys read here match the ones getSettings writes, so saved values appear again when
		// the tab is reopened.
		url.setText(prefs.get("dbconnection", DEFAULT_URL));
		username.setText(prefs.get("dbusername", ""));
		password.setText(prefs.get("dbpassword", ""));
		JButton test = new JButton("Verbindung testen");
		test.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// An empty result means the connection worked, and any other text is the error to
				// show.
				String result = test();
				if (result.equals("")) {
					JOptionPane.showMessageDialog(DatastorePanelDBMS.this, "Die Verbindung wurde erfolgreich hergestellt.",
							"Verbindungstest", JOptionPane.INFORMATION_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(DatastorePanelDBMS.this, result, "Verbindungstest", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		// Wrapping gives the HTML info text a fixed width.
		JLabel info = new JLabel(wrapped(ConnectionTest.INFO));
		// Labels sit right-aligned in column 2 and fields in column 4, the only column that grows,
		// and each content row has a gap row before it.
		setLayout(new FormLayout("3dlu, right:pref, 3dlu, left:pref:grow, 3dlu",
				"3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 5dlu, pref, 3dlu"));
		add(new JLabel("Datenbank-URL"), CC.xy(2, 2));
		add(url, CC.xy(4, 2));
		add(new JLabel("Benutzername"), CC.xy(2, 4));
		add(username, CC.xy(4, 4));
		add(new JLabel("Passwort"), CC.xy(2, 6));
		add(password, CC.xy(4, 6));
		add(test, CC.xy(4, 8));
		add(info, CC.xyw(2, 10, 3));
	}

	private String test() {
		// The URL is trimmed, while the user name and password are passed as typed. Error text is
		// wrapped too, so long messages break across lines.
		return wrapped(ConnectionTest.test(url.getText().trim(), username.getText(), new String(password.getPassword())));
	}

	/**
	 * Text in HTML is wrapped at a readable width.
	 */
	private static String wrapped(String text) {
		// Only text that starts with "<html>" is changed, and any other text comes back as it is.
		return text.replaceFirst("^<html>", "<html><body style='width: 450px'>");
	}

	@Override
	public HashMap<String, String> getSettings() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Location code 2 marks this storage, and SettingsDialog later passes the stored location
		// to DatabaseConnector.setLocation.
		map.put("location", "2");
		map.put("dbconnection", url.getText().trim());
		map.put("dbusername", username.getText());
		map.put("dbpassword", new String(password.getPassword()));
		// The counter is one above the stored value, so a stored 4 gives "5" and a missing value
		// gives "1".
		map.put("serverChange", Long.toString(prefs.getLong("serverChange", 0) + 1));
		return map;
	}

	/**
	 * The settings are taken only if a connection can be made with them.
	 */
	@Override
	public boolean check() {
		// This runs the same connection test as the button. On failure it shows the message, and
		// SettingsDialog then stops saving and stays open.
		String result = test();
		if (!result.equals("")) {
			JOptionPane.showMessageDialog(this, result, "Keine Verbindung", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	@Override
	public void reset() {
		// Reset changes only the fields, and nothing is stored until the dialog saves.
		url.setText(DEFAULT_URL);
		username.setText("");
		password.setText("");
	}

	/**
	 * Nothing runs in the background here, so there is nothing to stop.
	 */
	@Override
	public void stopPendingActions() {
	}
}

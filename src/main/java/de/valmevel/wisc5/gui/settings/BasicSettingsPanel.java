package de.valmevel.wisc5.gui.settings;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.icons.IconManager;
import de.valmevel.wisc5.gui.dataentry.ConfidencePanel2;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * Panel that allows the adjustment of settings, such as the amount of displayed information
 * in reports, a password and the display of result lists in an external viewer.
 */
public class BasicSettingsPanel extends SettingsPanel {

	private static final long serialVersionUID = -2299399232891313044L;
	private final String[] reportLabels = new String[] { "Grundeinstellung Auswertung", "Primäranalyse",
			"Sekundäranalyse", "Prozessanalyse", "Verhaltensbeobachtung", "schriftlicher Kurzreport" };
	/**
	 * One checkbox fewer than labels: the first label, "Grundeinstellung Auswertung", gets the
	 * dialog button instead of a checkbox. The other five labels pair with reportCheckbox[0..4].
	 */
	private final JCheckBox[] reportCheckbox = new JCheckBox[reportLabels.length - 1];
	private final JComboBox viewerBox = new JComboBox(
			new String[] { "interne Anzeige", "externes Programm" });
	private final CellConstraints cc = new CellConstraints();
	private final JPasswordField[] pswd = new JPasswordField[] { new JPasswordField(10),
			new JPasswordField(10) };
	/**
	 * The stored form of the start password; the fields show it until another one is entered.
	 */
	private final String storedPswd;

	/**
	 * Creates a new instance of this class
	 * 
	 * @param prefs
	 *            the preferences (current settings)
	 */
	public BasicSettingsPanel(Preferences prefs) {
		super();
		setName("Allgemein");
		viewerBox.setSelectedIndex(prefs.getInt("viewer", 0));
		// Same keys in the same order as in getSettings; key i belongs to reportCheckbox[i].
		// Missing keys default to checked.
		final String keys[] = new String[] { "analysis2", "analysis3", "analysis4", "analysis5", "analysis6" };
		for (int i = 0; i < keys.length; i++) {
			reportCheckbox[i] = new JCheckBox();
			reportCheckbox[i].setSelected(prefs.getBoolean(keys[i], true));
		}

		JButton conf = new JButton(IconManager.getImageIcon("settings_small.png"));
		conf.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog is modal and owned by the first frame, and it is centred over that
				// frame.
				Frame f = JFrame.getFrames()[0];
				JDialog dialog = new JDialog(f, "Grundeinstellung Auswertung", true);
				ConfidencePanel2 cp = new ConfidencePanel2(dialog, null, null, null, 0);
				dialog.setContentPane(cp);
				dialog.setIconImage(IconManager.getImage("settings_small.png"));
				dialog.pack();
				// Example: frame y=100 and height 600, dialog height 200, gives 100 + 300 - 100 =
				// 300.
				int posY = f.getY() + f.getHeight() / 2 - dialog.getHeight() / 2;
				int posX = f.getX() + f.getWidth() / 2 - dialog.getWidth() / 2;
				dialog.setLocation(posX, posY);
				dialog.setVisible(true);
			}

		});

		// There are 29 rows. Report labels sit in rows 8..18 and checkboxes in rows 10..18, so
		// checkbox i lines up with label i+1. Row 20 stays empty, and the password block uses rows
		// 22..28. New rows must be added here first.
		setLayout(new FormLayout("3dlu, pref:grow, 3dlu, pref:grow, 3dlu",
				"8dlu, pref, 3dlu, pref,  8dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 10dlu"));
		add(new TitleSeparator("Darstellung"), cc.xyw(2, 2, 3, "fill, center"));
		add(new JLabel("Darstellung des Protokolls"), cc.xy(2, 4, "right, center"));
		add(viewerBox, cc.xy(4, 4, "left, center"));
		add(new TitleSeparator("Protokollabschnitte"), cc.xyw(2, 6, 3, "fill, center"));
		for (int i = 0; i < reportLabels.length; i++) {
			add(new JLabel(reportLabels[i]), cc.xy(2, 8 + i * 2, "right, center"));
		}
		add(conf, cc.xy(4, 8, "left, center"));
		for (int i = 0; i < reportCheckbox.length; i++)
			add(reportCheckbox[i], cc.xy(4, 10 + i * 2, "left, center"));
		add(new TitleSeparator("Passwort"), cc.xyw(2, 22, 3, "fill, center"));
		add(new JLabel("Passwort"), cc.xy(2, 24, "right, center"));
		add(pswd[0], cc.xy(4, 24, "left, center"));
		add(new JLabel("Passwort (Wdh.)"), cc.xy(2, 26, "right, center"));
		add(pswd[1], cc.xy(4, 26, "left, center"));
		// The fields are filled with the stored form, not the password itself. getSettings keeps
		// that form when the text is left untouched, so an existing hash is not hashed again.
		storedPswd = prefs.get("pswd", "");
		if (!prefs.get("pswd", "").equals("")) {
			pswd[0].setText(prefs.get("pswd", ""));
			pswd[1].setText(prefs.get("pswd", ""));
			add(new JLabel("Es ist ein Passwort gesetzt."), cc.xyw(2, 28, 3, "center, center"));
		}
	}

	/**
	 * Returns the settings
	 * 
	 * @return a map with the actual settings used by the panel
	 */
	@Override
	public HashMap<String, String> getSettings() {
		final String keys[] = new String[] { "analysis2", "analysis3", "analysis4", "analysis5", "analysis6" };
		HashMap<String, String> prefs = new HashMap<String, String>();
		prefs.put("viewer", Integer.toString(viewerBox.getSelectedIndex()));
		for (int i = 0; i < reportCheckbox.length; i++)
			prefs.put(keys[i], Boolean.toString(reportCheckbox[i].isSelected()));
		String entered = new String(pswd[0].getPassword());
		// A new 16-byte salt is made on every call. It is only used if the entered text differs
		// from the stored form.
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		// An empty field stores "" and so removes the password. After reset() this happens even if
		// a password was set before.
		prefs.put("pswd", entered.equals(storedPswd) ? entered : hashPassword(entered, salt));
		return prefs;
	}

	/**
	 * Checks user inputs for validity
	 * 
	 * @return true if all user input are valid
	 */
	@Override
	public boolean check() {
		// Only the two password fields are checked. A mismatch shows an error and blocks the save.
		boolean pswdCheck = comparePasswords();
		if (!pswdCheck)
			JOptionPane.showMessageDialog(this, "Die Passwörter sind nicht identisch.", "Passwort",
					JOptionPane.ERROR_MESSAGE);
		return pswdCheck;
	}

	/**
	 * Resets the settings to the default values
	 */
	@Override
	public void reset() {
		for (int i = 0; i < reportCheckbox.length; i++) {
			reportCheckbox[i].setSelected(true);
		}
		viewerBox.setSelectedIndex(0);
		pswd[0].setText("");
		pswd[1].setText("");
	}

	/**
	 * The start password as it is stored: salt and PBKDF2 hash in Base64, "salt:hash". No password
	 * stays empty.
	 */
	private static String hashPassword(String password, byte[] salt) {
		// "" means "no password". isPassword("", "") is true through plain equality.
		if (password.isEmpty()) {
			return "";
		}
		try {
			// 65536 iterations and a 256-bit key give a 32-byte hash. Base64 makes 24 characters
			// for the salt and 44 for the hash, so the stored string is 69 characters long.
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 65536, 256);
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
			return Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(hash);
		} catch (GeneralSecurityException e) {
			// This is not caught by callers here, so a missing PBKDF2 algorithm fails the save.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Whether the entered password is the stored start password (also one stored as plain text
	 * before passwords were hashed).
	 */
	public static boolean isPassword(String stored, String entered) {
		// Plain equality matches empty and plain-text passwords. Only a colon after position 0
		// leads to rehashing with the stored salt. A salt that is not valid Base64 throws
		// IllegalArgumentException, and the method returns false.
		int colon = stored.indexOf(':');
		try {
			return stored.equals(entered) || colon > 0
					&& stored.equals(hashPassword(entered, Base64.getDecoder().decode(stored.substring(0, colon))));
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * Compares the raw char arrays, so an empty field and a filled field never match.
	 */
	private boolean comparePasswords() {
		char p1[] = pswd[0].getPassword();
		char p2[] = pswd[1].getPassword();
		return Arrays.equals(p1, p2);
	}

	/**
	 * Does nothing, just dummy
	 */
	@Override
	public void stopPendingActions() {
	}
}

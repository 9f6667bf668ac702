/*
 * The modal settings dialog joins the BasicSettingsPanel and DataStore tabs; its constructor
 * builds it, then blocks in setVisible until dispose. OK runs save, where every tab's check must
 * pass before the settings of all tabs are merged into one map and written to Preferences. If a
 * tab reported serverChange, the connector then switches to the stored location. Cancel and the
 * window's close button stop pending work in the tabs, and switch the connector back if its
 * location differs from the stored one.
 */
package de.valmevel.wisc5.gui.settings;

import de.valmevel.icons.IconManager;
import de.valmevel.wisc5.computation.DatabaseConnector;
import de.valmevel.wisc5.data.TestLabel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import com.jgoodies.forms.builder.ButtonBarBuilder;

/**
 * The modal settings dialog with the tabs "Allgemein" and "Datenbank". It is shown by its
 * constructor.
 */
public class SettingsDialog extends JDialog {

	private static final long serialVersionUID = 6233307522617826113L;
	private final Preferences prefs;
	private final SettingsPanel[] panels;
	private final DataStore dataStore;

	/**
	 * @param error opened after a connection problem: the "Datenbank" tab is shown first
	 */
	public SettingsDialog(JFrame owner, Preferences prefs, int port, boolean error) {
		super(owner, "Einstellungen", true);
		setName("Einstellungen");
		this.prefs = prefs;
		// While the dialog is open, ServerStore reports connection problems into it.
		TestLabel.blockDialog = true;
		dataStore = new DataStore(prefs, port, error);
		// This order sets the order of the tabs and of the checks, and on a duplicate key, the
		// later tab's setting wins when settings are merged.
		panels = new SettingsPanel[]{new BasicSettingsPanel(prefs), dataStore};
		JTabbedPane tabs = new JTabbedPane();
		for (SettingsPanel p : panels) {
			tabs.addTab(p.getName(), p);
		}
		if (error) {
			tabs.setSelectedComponent(dataStore);
		}
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		JButton cancel = new JButton("Abbrechen");
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		JButton reset = new JButton("Zurücksetzen");
		reset.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Reset changes only the fields of every tab, and nothing is stored until OK.
				for (SettingsPanel p : panels) {
					p.reset();
				}
			}
		});
		ButtonBarBuilder buttons = new ButtonBarBuilder();
		buttons.addButton(reset);
		buttons.addGlue();
		buttons.addButton(ok, cancel);
		JPanel south = buttons.getPanel();
		south.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		// Closing the window goes through cancel instead of simply hiding the dialog, so pending
		// work stops and the location is restored.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
		setIconImage(IconManager.getImage("settings_small.png"));
		pack();
		setLocationRelativeTo(owner);
		// Being modal, the call blocks here until save or cancel disposes the dialog, and the next
		// line then clears the flag.
		setVisible(true);
		TestLabel.blockDialog = false;
	}

	/**
	 * Checks every tab, stores the settings and makes a new storage location take effect.
	 */
	private void save() {
		// The first tab that fails its check stops saving, so nothing is written and the dialog
		// stays open.
		for (SettingsPanel p : panels) {
			if (!p.check()) {
				return;
			}
		}
		HashMap<String, String> settings = new HashMap<String, String>();
		for (SettingsPanel p : panels) {
			settings.putAll(p.getSettings());
		}
		// serverChange is taken out so it is not written with the other settings, and it is stored
		// only after the location switch. It is null if no tab put it into the map.
		String serverChange = settings.remove("serverChange");
		for (Map.Entry<String, String> entry : settings.entrySet()) {
			prefs.put(entry.getKey(), entry.getValue());
		}
		dispose();
		// The flag is cleared here, before the location switch below, and not only after
		// setVisible returns.
		TestLabel.blockDialog = false;
		if (serverChange != null) {
			// The location just stored is read back, so the value the tabs reported becomes the
			// one the connector uses.
			DatabaseConnector.getConnector().setLocation(prefs.getInt("location", 0));
			prefs.put("serverChange", serverChange);
		}
	}

	/**
	 * Leaves the dialog; a storage that the dialog switched to is left for the stored one.
	 */
	private void cancel() {
		for (SettingsPanel p : panels) {
			p.stopPendingActions();
		}
		dispose();
		// The connector is switched back only if its location differs from the stored one, for
		// example after a connect in a tab changed it.
		if (DatabaseConnector.getConnector().getLocation() != prefs.getInt("location", 0)) {
			DatabaseConnector.getConnector().setLocation(prefs.getInt("location", 0));
		}
	}

	/**
	 * Returns the tab "Datenbank".
	 */
	public DataStore getDataStore() {
		return dataStore;
	}
}

/*
 * Drives the Einstellungen dialog, opened from the menu. On the general tab it sets the viewer,
 * sections, password with confirmation and evaluation defaults. On the storage tab it switches to
 * an H2 server, cancels a change, repairs a failing stored connection and switches back to the
 * local database. open selects a tab. persons reads the shown person list on the event dispatch
 * thread. The storage test's steps depend on each other's order, and both tests share one program
 * and its preferences.
 */
package de.valmevel.wisc5.gui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.valmevel.wisc5.Ui;
import de.valmevel.wisc5.computation.DatabaseConnector;
import de.valmevel.wisc5.computation.LocalStore;
import de.valmevel.wisc5.computation.ServerStore2;
import de.valmevel.wisc5.data.TestLabel;

import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The settings dialog, opened from the program's menu.
 */
public class SettingsDialogTest {

	/**
	 * An H2 file of its own, apart from the other test classes.
	 */
	private static final String H2 = "jdbc:h2:" + new File(System.getProperty("user.home"), "settings-h2").getAbsolutePath();

	@BeforeClass
	public static void start() throws Exception {
		Ui.freshHome();
		TestLabel.init();
		Ui.store("Lore", "Lokal");
		Ui.start();
	}

	private static JDialog open(int tab) {
		Ui.menu("Daten", "Einstellungen");
		JDialog d = Ui.dialog("Einstellungen");
		// Tab 0 holds the general settings and tab 1 the storage.
		Ui.edt(() -> Ui.find(d, JTabbedPane.class, x -> true).setSelectedIndex(tab));
		return d;
	}

	private static String persons() {
		StringBuilder s = new StringBuilder();
		Ui.edt(() -> {
			JPanel admin = Ui.content("personadministration");
			// When no person list is showing, an empty list makes the result "".
			JList<?> list = admin == null ? new JList<Object>() : Ui.find(admin, JList.class, x -> true);
			for (int i = 0; i < list.getModel().getSize(); i++) {
				s.append(list.getModel().getElementAt(i)).append(';');
			}
		});
		return s.toString();
	}

	@Test
	public void generalSettingsAreCheckedAndStored() {
		JDialog d = open(0);
		List<JPasswordField> pswd = Ui.findAll(d, JPasswordField.class, x -> true);
		Ui.edt(() -> {
			Ui.find(d, JComboBox.class, x -> x.getItemCount() == 2).setSelectedIndex(1);
			Ui.findAll(d, JCheckBox.class, x -> true).get(1).setSelected(false);
			pswd.get(0).setText("geheim");
			pswd.get(1).setText("anders");
		});
		// Unequal passwords give a message, and the dialog stays open.
		Ui.click(d, "OK");
		Ui.answer("Die Passwörter sind nicht identisch.", 0);
		assertTrue(d.isShowing());
		Ui.edt(() -> pswd.get(1).setText("geheim"));
		Ui.click(d, "OK");
		Ui.waitFor(() -> !d.isShowing());
		assertEquals(1, Ui.PREFS.getInt("viewer", 0));
		assertFalse(Ui.PREFS.getBoolean("analysis3", true));
		assertTrue(Ui.PREFS.getBoolean("analysis2", false));
		// The stored value does not hold the plain password; isPassword checks a candidate against
		// it.
		String stored = Ui.PREFS.get("pswd", "");
		assertFalse(stored.contains("geheim"));
		assertTrue(BasicSettingsPanel.isPassword(stored, "geheim"));
		assertFalse(BasicSettingsPanel.isPassword(stored, "anders"));

		// default evaluation settings are written at once
		JDialog again = open(0);
		// The icon-only button opens the evaluation defaults, whose changes reach the preferences
		// at once, before any OK.
		Ui.click(Ui.find(again, JButton.class, b -> b.getIcon() != null && b.getText().isEmpty()));
		JDialog defaults = Ui.dialog("Grundeinstellung Auswertung");
		Ui.edt(() -> Ui.find(defaults, JComboBox.class, b -> b.getItemAt(0).equals("90%")).setSelectedIndex(1));
		assertEquals(1, Ui.PREFS.getInt("confidence", 0));
		Ui.edt(defaults::dispose);
		Ui.click(again, "Abbrechen");
		Ui.waitFor(() -> !again.isShowing());
		// After cancelling, blockDialog is false again.
		assertFalse(TestLabel.blockDialog);
	}

	@Test
	public void theStorageSwitchesToADatabaseServerAndBack() throws Exception {
		assertTrue(persons().contains("Lokal, Lore"));
		JDialog d = open(1);
		// The three-item box picks the storage; index 2 matches setLocation(2).
		Ui.edt(() -> Ui.find(d, JComboBox.class, x -> x.getItemCount() == 3).setSelectedIndex(2));
		Ui.edt(() -> Ui.find(d, JTextField.class, x -> x.getText().startsWith("jdbc:")).setText(H2));
		Ui.click(d, "Verbindung testen");
		Ui.answer("Die Verbindung wurde erfolgreich hergestellt.", 0);
		// Kept so the wait below can see the list panel replaced.
		JPanel before = Ui.content("personadministration");
		Ui.click(d, "OK");
		Ui.answer("Die Datenbankeinstellungen wurden geändert.", 0);
		// the program shows the person list anew
		Ui.waitFor(() -> Ui.content("personadministration") != before);
		assertTrue(DatabaseConnector.getInstance() instanceof ServerStore2);
		assertEquals(2, Ui.PREFS.getInt("location", 0));
		assertEquals(H2, Ui.PREFS.get("dbconnection", ""));
		DatabaseConnector.getInstance().insertPerson(Ui.person("Sven", "Server", 2010, 3, 1));
		Ui.menu("Daten", "Datenverwaltung");
		Ui.waitFor(() -> persons().contains("Server, Sven"));
		assertFalse(persons().contains("Lokal, Lore"));

		// "Abbrechen" leaves the storage that the dialog switched to
		JDialog cancelled = open(1);
		// Local is chosen but then cancelled, so the server store stays.
		Ui.edt(() -> Ui.find(cancelled, JComboBox.class, x -> x.getItemCount() == 3).setSelectedIndex(0));
		Ui.click(cancelled, "Abbrechen");
		Ui.waitFor(() -> !cancelled.isShowing());
		assertTrue(DatabaseConnector.getInstance() instanceof ServerStore2);

		// a stored database that fails, as at the start, is repaired from its own dialog
		Ui.PREFS.put("dbconnection", H2 + "-fehlt;IFEXISTS=TRUE");
		// setLocation blocks on the error dialogs that the test thread clicks, so it runs on its
		// own thread and is joined after the repair.
		Thread start = new Thread(() -> DatabaseConnector.getConnector().setLocation(2));
		start.start();
		Ui.click(Ui.dialog("Fehler beim Datenbankzugriff"), "OK");
		// The "Einstellungen anzeigen" button opens the settings dialog to repair the URL.
		Ui.answer("Verbindungsproblem", "Einstellungen anzeigen");
		JDialog repair = Ui.dialog("Einstellungen");
		Ui.edt(() -> Ui.find(repair, JTextField.class, x -> x.getText().startsWith("jdbc:")).setText(H2));
		Ui.click(repair, "OK");
		Ui.answer("Die Datenbankeinstellungen wurden geändert.", 0);
		start.join();
		assertTrue(DatabaseConnector.getInstance().isConnected());
		assertTrue(DatabaseConnector.getInstance().getPersonLabels().stream().anyMatch(l -> l.getLastname().equals("Server")));

		JDialog back = open(1);
		Ui.edt(() -> Ui.find(back, JComboBox.class, x -> x.getItemCount() == 3).setSelectedIndex(0));
		Ui.click(back, "OK");
		Ui.answer("Die Datenbankeinstellungen wurden geändert.", 0);
		assertTrue(DatabaseConnector.getInstance() instanceof LocalStore);
		// Switching back to local drops the server store.
		assertNull(DatabaseConnector.getConnector().getServerStore());
		Ui.waitFor(() -> persons().contains("Lokal, Lore"));
		assertFalse(persons().contains("Server, Sven"));
	}
}

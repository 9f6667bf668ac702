/*
 * Drives the whole program through its Swing interface after one start in start(): licence, then a
 * wrong and a right password, then the person administration. All tests share the main window and
 * the local database, which they reach through the Ui helpers and DatabaseConnector.getInstance().
 * The helper methods find the person list, the session panel and the subtest fields by component
 * properties each time they are called. Each test creates its persons under its own last names and
 * finds them by those names.
 */
package de.valmevel.wisc5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.valmevel.wisc5.computation.DataStore;
import de.valmevel.wisc5.computation.DatabaseConnector;
import de.valmevel.wisc5.data.DatabaseInfo;
import de.valmevel.wisc5.data.PersonLabel;
import de.valmevel.wisc5.data.TestLabel;
import de.valmevel.wisc5.data.TestSession;

import com.toedter.calendar.JDateChooser;

import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program from its start: licence, password, persons, sessions, data entry, protocol
 * selection, export and import, backup and restore, about and licence menu items.
 */
public class ProgramTest {

	/**
	 * Set during start() when a second password dialog follows the wrong password; the first test
	 * checks it.
	 */
	private static boolean passwordAskedAgain;

	@BeforeClass
	public static void start() throws Exception {
		Ui.freshHome();
		// With the licence unaccepted and a stored password, startup shows both the licence dialog
		// and the password dialog.
		Ui.PREFS.putBoolean("license", false);
		Ui.PREFS.put("pswd", "geheim");
		javax.swing.SwingUtilities.invokeLater(() -> new WISC5());
		Ui.answer("Lizenzvereinbarung", "Ich stimme zu!");
		// The wrong password goes first, so the program has to ask again.
		password("falsch");
		password("geheim");
		Ui.waitFor(() -> Ui.content("personadministration") != null);
	}

	private static void password(String text) {
		JDialog d = Ui.dialog("Passwort");
		// Types into the password field on the event thread before OK is pressed.
		Ui.edt(() -> Ui.find(d, JPasswordField.class, x -> true).setText(text));
		Ui.answer("Passwort", "OK");
		if (text.equals("falsch")) {
			// Ui.dialog throws on timeout instead of returning null, so this can only store true,
			// once the dialog is shown again.
			passwordAskedAgain = Ui.dialog("Passwort") != null;
		}
	}

	private static DataStore db() {
		return DatabaseConnector.getInstance();
	}

	private static JPanel admin() {
		return Ui.content("personadministration");
	}

	private static JList<?> personList() {
		JPanel admin = admin();
		// Returns null while the person administration is not shown, so row and the waitFor
		// conditions can poll without failing.
		return admin == null ? null : Ui.find(admin, JList.class, x -> true);
	}

	private static int row(String lastname) {
		JList<?> list = personList();
		for (int i = 0; list != null && i < list.getModel().getSize(); i++) {
			// Entries read "Lastname, Firstname", and the comma keeps row("Export") from matching
			// "Export2, Ina".
			if (list.getModel().getElementAt(i).toString().startsWith(lastname + ",")) {
				return i;
			}
		}
		return -1;
	}

	private static void select(String lastname) {
		// Waits until the person is listed, then selects it on the event thread at its current
		// index.
		Ui.waitFor(() -> row(lastname) > -1);
		Ui.edt(() -> personList().setSelectedIndex(row(lastname)));
	}

	/**
	 * The session part of the person administration.
	 */
	private static Container sessions() {
		JPanel admin = admin();
		// The session panel is the JPanel with the titled border "Testdatenverwaltung"; it is
		// absent while no person is selected.
		return admin == null ? null : Ui.find(admin, JPanel.class, p -> p.getBorder() instanceof TitledBorder
				&& "Testdatenverwaltung".equals(((TitledBorder) p.getBorder()).getTitle()));
	}

	private static JTextField field(Container c, int subtest) {
		// The tooltip must start with the subtest name followed by a newline, so a subtest whose
		// name is a prefix of another's does not match the longer one.
		return Ui.find(c, JTextField.class, f -> ("" + f.getToolTipText()).startsWith("Untertest: " + TestLabel.SUBTEST[subtest] + "\n"));
	}

	@Test
	public void theStartAskedForLicenceAndPassword() {
		assertTrue(Ui.PREFS.getBoolean("license", false));
		assertTrue(passwordAskedAgain);
		assertNotNull(Ui.frame());
	}

	@Test
	public void personsAreCheckedCreatedEditedAndDeleted() {
		Ui.click(Ui.button(Ui.frame().getContentPane(), "Datenverwaltung"));
		Ui.waitFor(() -> Ui.find(admin(), JButton.class, b -> "Übernehmen".equals(b.getText())) != null);
		// The two editable 30-column fields are first name and last name, in that order.
		List<JTextField> names = Ui.findAll(admin(), JTextField.class, f -> f.getColumns() == 30 && f.isEditable());
		int before = personList().getModel().getSize();
		Ui.click(admin(), "Übernehmen");
		// The empty event-thread call lets the queued click run first; with empty fields, nothing
		// is added.
		Ui.edt(() -> {
		});
		assertEquals(before, personList().getModel().getSize());
		Ui.edt(() -> {
			names.get(0).setText("Emil");
			names.get(1).setText("Erfasst");
			Ui.find(admin(), JDateChooser.class, x -> true).setDate(new GregorianCalendar(1990, 0, 1).getTime());
		});
		// A birth date in 1990 is refused with a date error and no person is added; the date in
		// 2012 is then accepted.
		Ui.click(admin(), "Übernehmen");
		Ui.answer("Datum fehlerhaft", 0);
		assertEquals(-1, row("Erfasst"));
		Ui.edt(() -> Ui.find(admin(), JDateChooser.class, x -> true).setDate(new GregorianCalendar(2012, 2, 1).getTime()));
		Ui.click(admin(), "Übernehmen");
		Ui.waitFor(() -> row("Erfasst") > -1 && sessions() != null);
		// "Neu" leaves no person selected to edit or delete
		select("Erfasst");
		Ui.click(admin(), "Neu");
		Ui.waitFor(() -> sessions() == null);
		assertFalse(Ui.button(admin(), "Bearbeiten").isEnabled() || Ui.button(admin(), "Löschen").isEnabled());

		select("Erfasst");
		Ui.click(admin(), "Bearbeiten");
		Ui.waitFor(() -> Ui.find(admin(), JButton.class, b -> "Übernehmen".equals(b.getText())) != null);
		Ui.edt(() -> Ui.findAll(admin(), JTextField.class, f -> f.getColumns() == 30 && f.isEditable()).get(1).setText("Geaendert"));
		Ui.click(admin(), "Übernehmen");
		Ui.waitFor(() -> row("Geaendert") > -1);
		assertEquals(-1, row("Erfasst"));

		long id = db().getPersonLabels().stream().filter(l -> l.getLastname().equals("Geaendert")).findFirst().get().getId();
		// A session is stored first, so the deletion can be shown to remove the person's sessions
		// as well.
		db().insertTestSession(Ui.session(id, 2020, 6, 15, Ui.MEDIUM));
		select("Geaendert");
		Ui.click(admin(), "Löschen");
		Ui.answer("Warnung!", 0);
		Ui.waitFor(() -> row("Geaendert") == -1);
		assertEquals(0, db().getTestSessionIndexes(id).length);
	}

	@Test
	public void sessionsAreEnteredEditedDuplicatedDeletedAndShown() throws Exception {
		long pid = db().insertPerson(Ui.person("Sina", "Sitzung", 2010, 3, 1));
		Ui.menu("Daten", "Datenverwaltung");
		select("Sitzung");
		Ui.waitFor(() -> sessions() != null);
		Ui.click(sessions(), "Neu");
		Ui.waitFor(() -> Ui.content("dataentry") != null);
		JPanel entry = Ui.content("dataentry");
		Ui.edt(() -> {
			Ui.find(entry, JDateChooser.class, x -> true).setDate(new GregorianCalendar(2020, 5, 15).getTime());
			// Subtests 3 and 12 are left untouched; every other field gets its MEDIUM score.
			for (int i = 0; i < 15; i++) {
				if (i != 3 && i != 12) {
					field(entry, i).setText("" + Ui.MEDIUM[i]);
				}
			}
			Ui.find(entry, JTextArea.class, x -> true).setText("konzentriert");
		});
		// a digit typed before the others is checked in its place: 65 is above the range of 58
		Ui.edt(() -> {
			field(entry, 0).setText("5");
			field(entry, 0).setCaretPosition(0);
			field(entry, 0).replaceSelection("6");
		});
		// The field keeps 5, so the inserted 6 was refused.
		assertEquals("5", field(entry, 0).getText());
		Ui.edt(() -> field(entry, 0).setText("" + Ui.MEDIUM[0]));
		// The settings button is found by its icon description ending in settings_big.png.
		Ui.click(Ui.find(entry, JButton.class, b -> b.getIcon() instanceof ImageIcon
				&& ("" + ((ImageIcon) b.getIcon()).getDescription()).endsWith("settings_big.png")));
		JDialog settings = Ui.dialog("Auswertungseinstellungen");
		// Index 1 of the box that starts with 90% comes back as confidence 1 in the saved session.
		Ui.edt(() -> Ui.find(settings, JComboBox.class, b -> b.getItemAt(0).equals("90%")).setSelectedIndex(1));
		Ui.edt(settings::dispose);
		Ui.click(entry, "Speichern");
		Ui.answer("Speichern", 0);
		long[] stored = db().getTestSessionIndexes(pid);
		assertEquals(1, stored.length);
		TestSession s = db().getTestSession(stored[0]);
		assertEquals(Ui.MEDIUM[0], s.getRawData(0));
		assertEquals("konzentriert", s.getComments()[0]);
		assertEquals(1, s.getConfidence());

		Ui.click(entry, "Datenverwaltung");
		Ui.answer("Speichern?", 1);
		Ui.waitFor(() -> sessions() != null);
		JList<?> list = Ui.find(sessions(), JList.class, x -> true);
		Ui.edt(() -> list.setSelectedIndex(0));
		Ui.click(sessions(), "Duplizieren");
		// Duplizieren adds a second session for the same person.
		Ui.waitFor(() -> db().getTestSessionIndexes(pid).length == 2);

		Ui.edt(() -> list.setSelectedIndex(0));
		Ui.click(sessions(), "Bearbeiten");
		Ui.waitFor(() -> Ui.content("dataentry") != null);
		JPanel edit = Ui.content("dataentry");
		assertEquals("" + Ui.MEDIUM[1], field(edit, 1).getText());
		Ui.edt(() -> field(edit, 1).setText("40"));
		Ui.click(edit, "Speichern");
		Ui.answer("Speichern", 0);
		// Either copy may be the one edited, so any session with raw score 40 in subtest 1 passes.
		assertTrue(db().getTestSessionLabels(pid).stream().anyMatch(l -> db().getTestSession(l.getSessionID()).getRawData(1) == 40));
		// a failed update is not reported as saved, and "Datenverwaltung" offers to stay with the input
		DatabaseInfo i = TestLabel.dbInfo;
		// Opens the program's local H2 database with its own connection data, with the file and
		// user passwords joined by a space as H2's CIPHER mode expects.
		try (Connection c = DriverManager.getConnection("jdbc:h2:" + i.getProtocol() + i.getPath() + File.separator + i.getDbName()
				+ ";CIPHER=" + i.getCipher(), i.getUsername(), i.getFilePassword() + " " + i.getDbPassword())) {
			// A check constraint that forbids 41 in subtest 1's column makes the next update fail.
			c.createStatement().execute("ALTER TABLE WISC5SESSION ADD CONSTRAINT NICHT41 CHECK (RAWDATA02 <> 41)");
			Ui.edt(() -> field(edit, 1).setText("41"));
			Ui.click(edit, "Speichern");
			Ui.answer("Speichern fehlgeschlagen", 0);
			Ui.answer("Bitte überprüfen Sie die Eingaben.", 0);
			Ui.click(edit, "Datenverwaltung");
			Ui.answer("Speichern?", 0);
			Ui.answer("Speichern fehlgeschlagen", 0);
			// Option 1 on the error keeps the data entry open, which the next assertion checks.
			Ui.answer("Fehler!", 1);
			assertNotNull(Ui.content("dataentry"));
			// Dropping the constraint keeps later saves and tests unaffected.
			c.createStatement().execute("ALTER TABLE WISC5SESSION DROP CONSTRAINT NICHT41");
		}
		Ui.click(edit, "Protokoll");
		Ui.waitFor(() -> Ui.content("report") != null);

		Ui.click(Ui.button(Ui.frame().getContentPane(), "Zurück zur Datenverwaltung"));
		Ui.waitFor(() -> sessions() != null);
		JList<?> again = Ui.find(sessions(), JList.class, x -> true);
		Ui.edt(() -> again.setSelectedIndex(0));
		Ui.click(sessions(), "Löschen");
		Ui.answer("Warnung!", 0);
		Ui.waitFor(() -> db().getTestSessionIndexes(pid).length == 1);
	}

	@Test
	public void aProtocolIsPickedDirectly() {
		long[] ids = Ui.store("Dora", "Direkt");
		Ui.menu("Ergebnisse", "Protokoll direkt anwählen");
		Ui.waitFor(() -> frame("Datenauswahl") != null);
		JFrame selection = frame("Datenauswahl");
		List<JComboBox> boxes = Ui.findAll(selection.getContentPane(), JComboBox.class, x -> true);
		Ui.edt(() -> {
			for (int i = 0; i < boxes.get(0).getItemCount(); i++) {
				if (boxes.get(0).getItemAt(i).equals("Direkt, Dora")) {
					boxes.get(0).setSelectedIndex(i);
				}
			}
		});
		// Selecting index 1 of the second box opens the report directly, and the chosen person's
		// id is then in the preference id.
		Ui.edt(() -> boxes.get(1).setSelectedIndex(1));
		Ui.waitFor(() -> Ui.content("report") != null);
		assertEquals(ids[0], Ui.PREFS.getLong("id", -1));
		Ui.menu("Daten", "Datenverwaltung");
	}

	@Test
	public void exportedPersonsComeBackByImport() {
		long[] a = Ui.store("Ida", "Export");
		long[] b = Ui.store("Ina", "Export2");
		// Export2 gets a second session, so the import can be shown to bring both sessions back.
		db().insertTestSession(Ui.session(b[0], 2021, 6, 15, Ui.MEDIUM));
		Ui.menu("Daten", "Datenverwaltung");
		Ui.waitFor(() -> row("Export2") > -1);
		File file = new File(System.getProperty("user.home"), "export" + System.nanoTime() + ".wsc");
		Ui.click(admin(), "Exportieren");
		JDialog choose = Ui.dialog("Exportieren");
		// The chooser's list is indexed with row(), which reads the main person list, so both
		// lists must be in the same order.
		Ui.edt(() -> Ui.find(choose, JList.class, x -> true).setSelectedIndices(new int[]{row("Export"), row("Export2")}));
		Ui.answer("Exportieren", 0);
		Ui.chooseFile(file);
		Ui.answer("Export erfolgreich", 0);
		// Both persons are deleted, so the import has to recreate them.
		db().removePerson(a[0]);
		db().removePerson(b[0]);

		Ui.click(admin(), "Importieren");
		Ui.chooseFile(file);
		Ui.answer("Import erfolgreich", 0);
		Ui.waitFor(() -> row("Export") > -1 && row("Export2") > -1);
		PersonLabel back = db().getPersonLabels().stream().filter(l -> l.getLastname().equals("Export2")).findFirst().get();
		assertEquals(2, db().getTestSessions(back.getId()).length);

		// Importing the same file again asks once for each person; option 1 on both questions
		// leaves Export2 present only once.
		Ui.click(admin(), "Importieren");
		Ui.chooseFile(file);
		Ui.answer("Fall importieren?", 1);
		Ui.answer("Fall importieren?", 1);
		Ui.answer("Import erfolgreich", 0);
		assertEquals(1, db().getPersonLabels().stream().filter(l -> l.getLastname().equals("Export2")).count());
	}

	@Test
	public void theLocalDatabaseIsBackedUpAndRestoredFromTheMenu() throws Exception {
		long[] ids = Ui.store("Bea", "Sicherung");
		File file = new File(System.getProperty("user.home"), "sicherung" + System.nanoTime() + ".db");
		// An error.log is placed in the user directory so the test can check that the backup
		// leaves it out.
		new File(TestLabel.getUserDir(), "error.log").createNewFile();
		Ui.menu("Daten", "Lokale Datenbank sichern");
		Ui.chooseFile(file);
		Ui.answer("Backup", 0);
		// Waits until the backup file has content and the administration is shown again before
		// opening the file as a zip.
		Ui.waitFor(() -> file.length() > 0 && admin() != null);
		try (ZipFile zip = new ZipFile(file)) {
			assertNull(zip.getEntry("error.log"));
		}
		// The wait covers the store being unavailable for a while after the backup.
		Ui.waitFor(() -> db() != null);
		db().removePerson(ids[0]);
		Ui.menu("Daten", "Lokale Datenbank einspielen");
		Ui.answer("Datenbank einspielen?", 0);
		Ui.chooseFile(file);
		Ui.answer("Backup", 0);
		Ui.waitFor(() -> db() != null && row("Sicherung") > -1);
		// The restored person comes back under the same id with its one session.
		assertEquals(1, db().getTestSessionIndexes(ids[0]).length);
	}

	@Test
	public void aboutLicenceAndPasswordRemoval() {
		Ui.menu("Hilfe", "Über das Programm ...");
		JDialog about = Ui.dialog("Über das Programm ...");
		assertNotNull(Ui.find(about, JLabel.class, l -> ("" + l.getText()).contains(TestLabel.getUserDir())));
		Ui.click(about, "Arbeitsverzeichnis öffnen");
		Ui.answer("Über das Programm ...", 0);

		Ui.menu("Hilfe", "Lizenzvereinbarung");
		Ui.answer("Lizenzvereinbarung", "Ich stimme zu!");
		assertTrue(Ui.PREFS.getBoolean("license", false));

		Ui.PREFS.put("pswd", "geheim");
		// RemovePswd asks for confirmation; answering 0 clears the stored password to an empty
		// string.
		RemovePswd.main(new String[0]);
		Ui.answer("Passwort", 0);
		assertEquals("", Ui.PREFS.get("pswd", "x"));
	}

	private static JFrame frame(String title) {
		for (Frame f : Frame.getFrames()) {
			// Only frames that are showing count, so closed frames with the same title are
			// skipped.
			if (f.isShowing() && title.equals(f.getTitle())) {
				return (JFrame) f;
			}
		}
		return null;
	}
}

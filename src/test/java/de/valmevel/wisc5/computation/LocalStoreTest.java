package de.valmevel.wisc5.computation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.valmevel.wisc5.Ui;
import de.valmevel.wisc5.data.Person;
import de.valmevel.wisc5.data.PersonLabel;
import de.valmevel.wisc5.data.SessionLabel;
import de.valmevel.wisc5.data.TestLabel;
import de.valmevel.wisc5.data.TestSession;

import java.io.File;
import java.util.ArrayList;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The local encrypted H2 database, and its backup and restore.
 */
public class LocalStoreTest {

	@BeforeClass
	public static void home() throws Exception {
		Ui.freshHome();
		TestLabel.init();
	}

	@Test
	public void storesReadsUpdatesAndRemovesPersonsWithSessions() {
		DataStore store = DatabaseConnector.getInstance();
		assertTrue(store instanceof LocalStore);
		long zoe = store.insertPerson(Ui.person("Zoe", "Zander", 2011, 4, 5));
		long anna = store.insertPerson(Ui.person("Anna", "Adler", 2012, 1, 2));
		long s1 = store.insertTestSession(Ui.session(anna, 2020, 6, 15, Ui.MEDIUM));
		store.insertTestSession(Ui.session(anna, 2021, 6, 15, Ui.MEDIUM));

		ArrayList<PersonLabel> labels = store.getPersonLabels();
		assertEquals("Adler", labels.get(0).getLastname());
		assertEquals("Anna Adler", labels.get(0).getLabel());
		assertEquals("2.1.2012", labels.get(0).getBirthday());
		assertEquals(zoe, labels.get(1).getId());

		Person p = store.getPerson(anna);
		p.setDomicile("Musterstadt");
		assertEquals("", store.updatePerson(p));
		assertEquals("Musterstadt", store.getPerson(anna).getDomicile());

		TestSession s = store.getTestSession(s1);
		assertEquals(Ui.MEDIUM[4], s.getRawData(4));
		s.setRawData(4, 40);
		assertEquals("", store.updateTestSession(s));
		assertEquals(40, store.getTestSession(s1).getRawData(4));
		ArrayList<SessionLabel> sessions = store.getTestSessionLabels(anna);
		assertEquals(2, sessions.size());

		assertEquals("", store.removePerson(anna));
		assertEquals(1, store.getPersonLabels().size());
		assertEquals(0, store.getTestSessionIndexes(anna).length);
		assertNull(store.getPerson(anna));
	}

	@Test
	public void backupAndRestoreBringBackARemovedPerson() throws Exception {
		long[] ids = Ui.store("Bert", "Backup");
		new File(TestLabel.getUserDir(), "error.log").createNewFile();
		File backup = new File(System.getProperty("user.home"), "sicherung.db");
		new Thread(() -> DatabaseConnector.getConnector().backup(backup.getPath())).start();
		Ui.answer("Backup", 0);
		Ui.waitFor(() -> DatabaseConnector.getInstance() != null);
		try (ZipFile zip = new ZipFile(backup)) {
			assertTrue(zip.size() > 0);
			assertNull(zip.getEntry("error.log"));
		}
		assertEquals("", DatabaseConnector.getInstance().removePerson(ids[0]));
		new Thread(() -> DatabaseConnector.getConnector().restore(backup.getPath())).start();
		Ui.answer("Backup", 0);
		Ui.waitFor(() -> DatabaseConnector.getInstance() != null);
		assertEquals("Backup", DatabaseConnector.getInstance().getPerson(ids[0]).getLastName());
		assertEquals(1, DatabaseConnector.getInstance().getTestSessionIndexes(ids[0]).length);
	}
}

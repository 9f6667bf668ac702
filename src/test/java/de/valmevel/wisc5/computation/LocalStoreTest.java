/*
 * Tests the local encrypted store that DatabaseConnector hands out. Setup runs once and resets the
 * home directory and labels. The first test then takes a person and that person's sessions through
 * insert, read, update and remove. The second test puts a damaged database file in a separate
 * folder. It opens a LocalStore there on a worker thread, while the test thread answers the damage
 * dialog. It then checks that a new, working database replaced the file.
 */
package de.valmevel.wisc5.computation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.valmevel.wisc5.Ui;
import de.valmevel.wisc5.data.DatabaseInfo;
import de.valmevel.wisc5.data.Person;
import de.valmevel.wisc5.data.PersonLabel;
import de.valmevel.wisc5.data.SessionLabel;
import de.valmevel.wisc5.data.TestLabel;
import de.valmevel.wisc5.data.TestSession;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The local encrypted H2 database.
 */
public class LocalStoreTest {

	/**
	 * Runs once before both tests. The fresh home starts the database empty, so the label order
	 * and the counts below hold.
	 */
	@BeforeClass
	public static void home() throws Exception {
		Ui.freshHome();
		TestLabel.init();
	}

	@Test
	public void storesReadsUpdatesAndRemovesPersonsWithSessions() {
		DataStore store = DatabaseConnector.getInstance();
		assertTrue(store instanceof LocalStore);
		// Zoe is inserted first, but Anna is expected first: labels come back ordered by last name
		// (Adler before Zander), not by insert order.
		long zoe = store.insertPerson(Ui.person("Zoe", "Zander", 2011, 4, 5));
		long anna = store.insertPerson(Ui.person("Anna", "Adler", 2012, 1, 2));
		long s1 = store.insertTestSession(Ui.session(anna, 2020, 6, 15, Ui.MEDIUM));
		store.insertTestSession(Ui.session(anna, 2021, 6, 15, Ui.MEDIUM));

		ArrayList<PersonLabel> labels = store.getPersonLabels();
		assertEquals("Adler", labels.get(0).getLastname());
		assertEquals("Anna Adler", labels.get(0).getLabel());
		// The birthday arguments are year, month and day, and the text has no leading zeros: 2012,
		// 1, 2 gives "2.1.2012".
		assertEquals("2.1.2012", labels.get(0).getBirthday());
		assertEquals(zoe, labels.get(1).getId());

		Person p = store.getPerson(anna);
		p.setDomicile("Musterstadt");
		// An empty string is the success answer of the update and remove methods.
		assertEquals("", store.updatePerson(p));
		assertEquals("Musterstadt", store.getPerson(anna).getDomicile());

		TestSession s = store.getTestSession(s1);
		assertEquals(Ui.MEDIUM[4], s.getRawData(4));
		s.setRawData(4, 40);
		assertEquals("", store.updateTestSession(s));
		assertEquals(40, store.getTestSession(s1).getRawData(4));
		ArrayList<SessionLabel> sessions = store.getTestSessionLabels(anna);
		assertEquals(2, sessions.size());

		// Removing the person also removes its sessions, as the empty index array below shows.
		assertEquals("", store.removePerson(anna));
		assertEquals(1, store.getPersonLabels().size());
		assertEquals(0, store.getTestSessionIndexes(anna).length);
		assertNull(store.getPerson(anna));
	}

	@Test
	public void aDamagedFileIsDeletedAndCreatedAnewOnYes() throws Exception {
		DatabaseInfo before = TestLabel.dbInfo;
		File dir = new File(System.getProperty("user.home"), "damaged");
		dir.mkdirs();
		// 8192 zero bytes in place of the database file make it unreadable as a database.
		Files.write(new File(dir, "wisc5.mv.db").toPath(), new byte[8192]);
		TestLabel.dbInfo = new DatabaseInfo();
		TestLabel.dbInfo.setPath(dir.getAbsolutePath());
		try {
			// Opening blocks until the damage dialog is answered, so it runs on its own thread;
			// open.get() waits for it and rethrows any failure.
			FutureTask<LocalStore> open = new FutureTask<LocalStore>(LocalStore::new);
			new Thread(open).start();
			Ui.answer("Datenbank beschädigt", 0);
			LocalStore store = open.get();
			assertTrue(store.isConnected());
			// A negative id would mean the insert failed.
			assertFalse(store.insertPerson(Ui.person("Nina", "Neu", 2012, 1, 2)) < 0);
			assertEquals(1, store.getPersonLabels().size());
			store.disconnect();
		} finally {
			// Restored in finally so that later tests use the original database path even if this
			// test fails.
			TestLabel.dbInfo = before;
		}
	}
}

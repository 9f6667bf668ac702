/*
 * Takes a person and sessions through a full store round trip on three JDBC databases via
 * ServerStore2, and checks the answers of ConnectionTest. use writes the connection settings into
 * the preferences and then switches DatabaseConnector to location 2. It returns the store that was
 * opened. The H2 database is a file under the test home. The MariaDB and PostgreSQL URLs come from
 * the system properties wisc5.mariadb and wisc5.postgresql. ConnectionTest answers with an empty
 * string for a working connection and with an error text otherwise.
 */
package de.valmevel.wisc5.computation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.valmevel.wisc5.Ui;
import de.valmevel.wisc5.data.Person;
import de.valmevel.wisc5.data.PersonLabel;
import de.valmevel.wisc5.data.TestLabel;
import de.valmevel.wisc5.data.TestSession;
import de.valmevel.wisc5.gui.settings.ConnectionTest;

import java.io.File;
import java.sql.DriverManager;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Storage on database servers over JDBC (ServerStore2), and the connection test.
 */
public class ServerStore2Test {

	/**
	 * Embedded H2 file under the test home; it needs no running server.
	 */
	static final String H2 = "jdbc:h2:" + new File(System.getProperty("user.home"), "h2server").getAbsolutePath();

	@BeforeClass
	public static void home() throws Exception {
		Ui.freshHome();
		TestLabel.init();
	}

	/**
	 * Makes the database the active store, as the settings dialog does.
	 */
	static DataStore use(String url, String user, String password) {
		// The settings are written before setLocation(2), so the switch connects with them.
		Ui.PREFS.put("dbconnection", url);
		Ui.PREFS.put("dbusername", user);
		Ui.PREFS.put("dbpassword", password);
		DatabaseConnector.getConnector().setLocation(2);
		DataStore store = DatabaseConnector.getInstance();
		assertTrue(store instanceof ServerStore2);
		return store;
	}

	private static void storesReadsUpdatesAndRemoves(DataStore store) {
		// A nanoTime last name keeps this person apart from rows that a server database may
		// already hold, so labels are matched by id and name, not counted.
		String name = "N" + System.nanoTime();
		long pid = store.insertPerson(Ui.person("Sara", name, 2010, 3, 1));
		long sid = store.insertTestSession(Ui.session(pid, 2020, 6, 15, Ui.MEDIUM));
		store.insertTestSession(Ui.session(pid, 2021, 6, 15, Ui.MEDIUM));
		assertTrue(store.getPersonLabels().stream().anyMatch(l -> l.getId() == pid && l.getLastname().equals(name)));
		Person p = store.getPerson(pid);
		p.setDomicile("Serverstadt");
		assertEquals("", store.updatePerson(p));
		assertEquals("Serverstadt", store.getPerson(pid).getDomicile());
		TestSession s = store.getTestSession(sid);
		assertEquals(Ui.MEDIUM[12], s.getRawData(12));
		s.setRawData(12, 99);
		assertEquals("", store.updateTestSession(s));
		assertEquals(99, store.getTestSession(sid).getRawData(12));
		// Two sessions were inserted above.
		assertEquals(2, store.getTestSessions(pid).length);
		assertEquals(2, store.getTestSessionLabels(pid).size());
		assertEquals("", store.removeTestSession(sid));
		// Removing one session leaves the other's index.
		assertEquals(1, store.getTestSessionIndexes(pid).length);
		assertEquals("", store.removePerson(pid));
		for (PersonLabel l : store.getPersonLabels()) {
			assertTrue(l.getId() != pid);
		}
		assertEquals(0, store.getTestSessionIndexes(pid).length);
	}

	@Test
	public void storesOnH2() {
		storesReadsUpdatesAndRemoves(use(H2, "", ""));
	}

	@Test
	public void storesOnMariaDB() {
		storesReadsUpdatesAndRemoves(use(System.getProperty("wisc5.mariadb"), "wisc5", "wisc5"));
	}

	@Test
	public void storesOnPostgreSQL() {
		storesReadsUpdatesAndRemoves(use(System.getProperty("wisc5.postgresql"), "wisc5", "wisc5"));
	}

	@Test
	public void theConnectionTestAnswersEmptyOnlyForAWorkingConnection() throws Exception {
		assertEquals("", ConnectionTest.test(H2, "", ""));
		// a user name with an empty password is passed on
		String sa = H2 + "-sa";
		// H2 creates the database with user sa on the first connection, so the test below logs in
		// as an existing user.
		DriverManager.getConnection(sa, "sa", "").close();
		assertEquals("", ConnectionTest.test(sa, "sa", ""));
		assertTrue(use(sa, "sa", "").isConnected());
		// An unknown JDBC subprotocol gives the invalid-URL message.
		assertTrue(ConnectionTest.test("jdbc:unknown://localhost/x", "", "").contains("Die Datenbank-URL ist ungültig"));
		// A wrong password gives an answer that names the user.
		assertTrue(ConnectionTest.test(System.getProperty("wisc5.postgresql"), "wisc5", "falsch").contains("wisc5"));
	}

	@Test
	public void sqlServerIsChosenByItsUrl() {
		// no SQL Server runs here: its driver is loaded and reports the missing server
		String answer = ConnectionTest.test("jdbc:sqlserver://localhost:1;databaseName=x;loginTimeout=1", "sa", "x");
		assertTrue(answer, answer.contains("SQLServerException"));
	}
}

/*
 * Runs the program against a DataServer started in this process on a free local port, with each
 * test on its own H2 database file. The first test drives person and session changes through the
 * ServerStore and counts rows in the server database directly. It then stops the server and
 * expects one connection-lost dialog and a heartbeat thread that ends without an uncaught
 * exception. The second test sets a different password and follows the refused login into the
 * settings dialog.
 */
package de.valmevel.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.valmevel.networking.server.DataServer;
import de.valmevel.wisc5.Ui;
import de.valmevel.wisc5.computation.DataStore;
import de.valmevel.wisc5.computation.DatabaseConnector;
import de.valmevel.wisc5.computation.ServerStore;
import de.valmevel.wisc5.data.Person;
import de.valmevel.wisc5.data.TestLabel;
import de.valmevel.wisc5.data.TestSession;

import java.io.File;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Storage location 1: the program against the stand-in data server, started on a free port.
 */
public class DataServerTest {

	@BeforeClass
	public static void start() throws Exception {
		// Makes RMI stubs name localhost, so the client reaches the server on this machine.
		System.setProperty("java.rmi.server.hostname", "localhost");
		Ui.freshHome();
		TestLabel.init();
		Ui.start();
	}

	private static String db() {
		// nanoTime in the file name gives each call its own database under user.home.
		return "jdbc:h2:" + new File(System.getProperty("user.home"), "dataserver" + System.nanoTime()).getAbsolutePath();
	}

	private static DataServer server(String db, String password) throws Exception {
		int port;
		// Binding port 0 lets the system pick a free port; the socket is closed again so the
		// server can bind that port itself.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Host and port go into the preferences here, so the later setLocation(1) connects to this
		// server.
		Ui.PREFS.put("ip", "localhost");
		Ui.PREFS.putInt("port", port);
		return new DataServer(port, password, db);
	}

	private static int count(String db, String lastname) throws Exception {
		// Reads the server's database directly, past the store, so the count shows what the server
		// really kept.
		try (Connection con = DriverManager.getConnection(db); ResultSet rs = con.createStatement().executeQuery(
				"SELECT COUNT(*) FROM WISC5PERSON WHERE LASTNAME = '" + lastname + "'")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void personsAndSessionsAreKeptOnTheServerUntilItStops() throws Exception {
		String db = db();
		DataServer server = server(db, "geheim");
		Ui.PREFS.put("password", "geheim");
		DatabaseConnector.getConnector().setLocation(1);
		DataStore store = DatabaseConnector.getInstance();
		assertTrue(store instanceof ServerStore);
		assertTrue(store.isConnected());

		long pid = store.insertPerson(Ui.person("Rita", "Remote", 2010, 3, 1));
		long sid = store.insertTestSession(Ui.session(pid, 2020, 6, 15, Ui.MEDIUM));
		store.insertTestSession(Ui.session(pid, 2021, 6, 15, Ui.MEDIUM));
		assertEquals(1, count(db, "Remote"));
		// The person exists on the server but not in the local store, so location 1 writes only to
		// the server.
		assertFalse(DatabaseConnector.getConnector().getLocalStore().getPersonLabels().stream()
				.anyMatch(l -> l.getLastname().equals("Remote")));
		assertTrue(store.getPersonLabels().stream().anyMatch(l -> l.getId() == pid));
		Person p = store.getPerson(pid);
		p.setDomicile("Fernstadt");
		// An empty string from update and remove means success.
		assertEquals("", store.updatePerson(p));
		assertEquals("Fernstadt", store.getPerson(pid).getDomicile());
		TestSession s = store.getTestSession(sid);
		s.setRawData(0, 44);
		assertEquals("", store.updateTestSession(s));
		assertEquals(44, store.getTestSession(sid).getRawData(0));
		assertEquals(2, store.getTestSessionLabels(pid).size());
		assertEquals("", store.removeTestSession(sid));
		assertEquals(1, store.getTestSessions(pid).length);
		assertEquals("", store.removePerson(pid));
		assertEquals(0, count(db, "Remote"));

		// the lost connection is reported once, and its listener ends without an error
		Thread heartbeat = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().equals("Heartbeat localhost:" + Ui.PREFS.getInt("port", 0))).findFirst().get();
		// Records any uncaught exception of the heartbeat thread, which is found by its name built
		// from host and port.
		AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		heartbeat.setUncaughtExceptionHandler((t, e) -> failure.set(e));
		server.stop();
		JDialog lost = Ui.dialog("Der Server ist nicht erreichbar.");
		assertEquals("Verbindungsfehler", lost.getTitle());
		assertFalse(store.isConnected());
		// -1 closes the option pane without choosing an option; join then waits up to ten seconds
		// for the heartbeat thread to end.
		Ui.answer("Verbindungsfehler", -1);
		heartbeat.join(10000);
		assertNull(failure.get());
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		DataServer server = server(db(), "geheim");
		Ui.PREFS.put("password", "falsch");
		Ui.PREFS.putInt("location", 1);
		TestLabel.blockDialog = false;
		// setLocation runs on its own thread because the refused login shows a modal dialog that
		// would block this thread.
		new Thread(() -> DatabaseConnector.getConnector().setLocation(1)).start();
		JDialog refused = Ui.dialog("Login nicht möglich");
		assertTrue(Ui.find(refused, javax.swing.JOptionPane.class, x -> true).getMessage().toString()
				.contains("Das Passwort ist nicht korrekt."));
		Ui.answer("Login nicht möglich", "Einstellungen ändern");
		Ui.answer("Datenserver veraltet", 0);
		JDialog settings = Ui.dialog("Einstellungen");
		// The settings dialog reports the server as not connected.
		assertTrue(Ui.find(settings, JLabel.class, l -> ("" + l.getText()).contains("nicht verbunden")) != null);
		Ui.click(settings, "Abbrechen");
		Ui.waitFor(() -> !settings.isShowing());
		assertFalse(TestLabel.blockDialog);
		server.stop();
	}
}

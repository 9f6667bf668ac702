/*
 * Copies persons with their sessions between the local database and a server store in both
 * directions through the Datentransfer screen. Setup stores a local person with two sessions and
 * starts the program. It then points the server settings at a new H2 file and raises serverChange.
 * It confirms the change dialog and waits for a new person list. Then it adds a server person with
 * one session. The test counts sessions by last name in each store after each copy.
 */
package de.valmevel.wisc5.gui.administration;

import static org.junit.Assert.assertEquals;

import de.valmevel.wisc5.Ui;
import de.valmevel.wisc5.computation.DataStore;
import de.valmevel.wisc5.computation.DatabaseConnector;
import de.valmevel.wisc5.data.PersonLabel;
import de.valmevel.wisc5.data.TestLabel;

import java.io.File;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Daten → Datentransfer between the local database and a server store.
 */
public class DataTransferTest {

	@BeforeClass
	public static void start() throws Exception {
		Ui.freshHome();
		TestLabel.init();
		long[] ids = Ui.store("Lutz", "Lokal");
		DatabaseConnector.getInstance().insertTestSession(Ui.session(ids[0], 2021, 6, 15, Ui.MEDIUM));
		Ui.start();
		// A new file for each run, so the server starts with no persons.
		Ui.PREFS.put("dbconnection", "jdbc:h2:" + new File(System.getProperty("user.home"), "transfer" + System.nanoTime()).getAbsolutePath());
		DatabaseConnector.getConnector().setLocation(2);
		Ui.PREFS.putInt("location", 2);
		JPanel before = Ui.content("personadministration");
		// Raising serverChange is followed by the change dialog that the next line answers.
		Ui.PREFS.putLong("serverChange", Ui.PREFS.getLong("serverChange", 0) + 1);
		Ui.answer("Die Datenbankeinstellungen wurden geändert.", 0);
		// A new panel instance shows that the person list was rebuilt.
		Ui.waitFor(() -> Ui.content("personadministration") != before);
		long server = DatabaseConnector.getInstance().insertPerson(Ui.person("Sonja", "Server", 2011, 5, 5));
		DatabaseConnector.getInstance().insertTestSession(Ui.session(server, 2021, 6, 15, Ui.MEDIUM));
	}

	/**
	 * Adds up the session count of every person in the store with that last name.
	 */
	private static long sessions(DataStore store, String lastname) {
		List<PersonLabel> labels = store.getPersonLabels();
		return labels.stream().filter(l -> l.getLastname().equals(lastname))
				.mapToLong(l -> store.getTestSessionIndexes(l.getId()).length).sum();
	}

	@Test
	public void personsAreCopiedWithTheirSessionsBothWays() {
		DataStore local = DatabaseConnector.getConnector().getLocalStore();
		DataStore server = DatabaseConnector.getConnector().getServerStore();
		Ui.menu("Daten", "Datentransfer");
		Ui.waitFor(() -> Ui.content("datatransfer") != null);
		JPanel panel = Ui.content("datatransfer");
		List<JList> lists = Ui.findAll(panel, JList.class, x -> true);
		Ui.edt(() -> lists.get(0).setSelectedIndex(0));
		Ui.click(panel, "Ausgewählte Personen auf den Server kopieren");
		// Two sessions are copied: the one from Ui.store and the one inserted in setup.
		Ui.answer("Es wurde(n) 1 Person(en) mit insgesamt 2 Testergebnis(sen) kopiert.", 0);
		assertEquals(2, sessions(server, "Lokal"));

		// The server now holds Lokal and Server, in last-name order, so index 1 is Sonja Server.
		Ui.edt(() -> lists.get(1).setSelectedIndex(1));
		Ui.click(panel, "Ausgewählte Personen in die lokale Datenbank kopieren");
		Ui.answer("Datentransfer", 0);
		assertEquals(1, sessions(local, "Server"));

		// a person that is there already is copied only after a question
		Ui.edt(() -> lists.get(0).setSelectedIndex(0));
		Ui.click(panel, "Ausgewählte Personen auf den Server kopieren");
		// Button 1 declines the copy, so nothing changes and the server keeps its two persons.
		Ui.answer("Fall kopieren?", 1);
		Ui.answer("Es wurde(n) 0 Person(en)", 0);
		assertEquals(2, sessions(server, "Lokal"));
		assertEquals(2, server.getPersonLabels().size());
	}
}

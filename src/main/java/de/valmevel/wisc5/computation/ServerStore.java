/*
 * Stores persons and their test sessions in two SQL tables on a remote server, sending every
 * statement through an RMI client held in a static field shared by all instances. The constructor
 * calls connect(), which builds a new client from stored preferences, logs in with a certificate,
 * and creates the tables if they are missing. Each data method binds values into a statement and
 * runs it through the client. On a ConnectException or RemoteException it reconnects and calls
 * itself again; if reconnecting fails, it shows a dialog offering to change the settings or quit.
 * The cause field keeps a German description of the last connection problem for getCause(), and
 * the static connecting flag keeps overlapping connect() calls apart.
 */
package de.valmevel.wisc5.computation;

import de.valmevel.networking.client.Client;
import de.valmevel.networking.client.ConnectionListener;
import de.valmevel.networking.client.RMIClient;
import de.valmevel.networking.comm.Certificate;
import de.valmevel.networking.comm.exceptions.ConnectionLossReason;
import de.valmevel.networking.comm.exceptions.LoginException;
import de.valmevel.networking.comm.exceptions.LoginFailureReason;
import de.valmevel.networking.comm.statement.SerializableStatement;
import de.valmevel.wisc5.WISC5;
import de.valmevel.wisc5.data.AscendingPersonComparator;
import de.valmevel.wisc5.data.Person;
import de.valmevel.wisc5.data.PersonLabel;
import de.valmevel.wisc5.data.SessionLabel;
import de.valmevel.wisc5.data.TestLabel;
import de.valmevel.wisc5.data.TestSession;
import de.valmevel.wisc5.gui.settings.SettingsDialog;

import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JWindow;

/**
 * This class must be used if the user of the Programm wants his data to be stored remotely on a server.
 * The communication with the server is done through an RMI client.
 */
public class ServerStore implements DataStore {
	/**
	 * Shared by every instance and replaced by connect(). askForSettings() and a successful
	 * disconnect() set it to null. Until connect() runs again, calls on it throw a
	 * NullPointerException, which ends up in each method's generic Exception branch and, in
	 * isConnected(), gives false.
	 */
	private static Client client;
	/**
	 * The 14 placeholders follow the column list in order, and insertPerson binds them as 1 to 14,
	 * with MODIFICATION last set to the current time. PERSONID is left out so the table's IDENTITY
	 * column assigns it.
	 */
	private final SerializableStatement insertPerson = new SerializableStatement(
			"INSERT INTO WISC5PERSON (FIRSTNAME, LASTNAME, BIRTHYEAR, BIRTHMONTH, BIRTHDAY, COMMENTS, SEX, STREET,"
					+ " STREETNUMBER, PLZ, DOMICILE, HANDEDNESS, TESTID, MODIFICATION) values"
					+ " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
	/**
	 * Placeholders 1 to 14 are bound exactly as in insertPerson, and placeholder 15 is the
	 * PERSONID of the WHERE clause, so only that one row changes.
	 */
	private final SerializableStatement updatePerson = new SerializableStatement("UPDATE WISC5PERSON SET"
			+ " FIRSTNAME=?, LASTNAME=?, BIRTHYEAR=?, BIRTHMONTH=?, BIRTHDAY=?, COMMENTS=?, SEX=?, STREET=?,"
			+ " STREETNUMBER=?, PLZ=?, DOMICILE=?, HANDEDNESS=?, TESTID=?, MODIFICATION=?"
			+ " WHERE PERSONID = ?");
	/**
	 * SELECT * returns the columns in CREATE TABLE order, so getPerson reads PERSONID as column 1
	 * and the 14 data columns as 2 to 15.
	 */
	private final SerializableStatement loadPerson = new SerializableStatement("SELECT * FROM WISC5PERSON"
			+ " WHERE PERSONID = ?");
	/**
	 * getTestSession reads the 63 columns of this result by position: 1 SESSIONID, 2 PERSONID, 3
	 * to 5 the test date, 6 to 8 the age, 9 to 13 the text and grade fields, 14 to 41 the raw
	 * data, then confidence, comparisons, significances, comments and MODIFICATION at 63.
	 */
	private final SerializableStatement loadSession = new SerializableStatement(
			"SELECT * FROM WISC5SESSION WHERE SESSIONID = ?");
	/**
	 * Used only by getTestSessionIndexes(long), which reads column 1, the SESSIONID, of each
	 * matching row.
	 */
	private final SerializableStatement loadSessionsOfPerson = new SerializableStatement(
			"SELECT * FROM WISC5SESSION WHERE PERSONID = ?");
	/**
	 * Has 62 placeholders: 1 PERSONID, 2 to 4 test date, 5 to 7 age, 8 to 12 tester through
	 * degree, 13 to 40 raw data, 41 confidence, 42 to 45 comparisons, 46 to 52 significances, 53
	 * to 61 comments and 62 MODIFICATION.
	 */
	private final SerializableStatement insertSession = new SerializableStatement("INSERT INTO WISC5SESSION(PERSONID, TESTYEAR, TESTMONTH, TESTDAY, AGEYEAR, AGEMONTH, AGEDAY, TESTER, LOCATION, GRADE, SCHOOLNAME, DEGREE, RAWDATA01, RAWDATA02, RAWDATA03, RAWDATA04, RAWDATA05, RAWDATA06, RAWDATA07, RAWDATA08, RAWDATA09, RAWDATA10, RAWDATA11, RAWDATA12, RAWDATA13, RAWDATA14, RAWDATA15, RAWDATA16, RAWDATA17, RAWDATA18, RAWDATA19, RAWDATA20, RAWDATA21, RAWDATA22, RAWDATA23, RAWDATA24, RAWDATA25, RAWDATA26, RAWDATA27, RAWDATA28, CONFIDENCE, COMPARISON1, COMPARISON2, COMPARISON3, COMPARISON4, SIGNIFICANCE1, SIGNIFICANCE2, SIGNIFICANCE3, SIGNIFICANCE4, SIGNIFICANCE5, SIGNIFICANCE6, SIGNIFICANCE7, COMMENTS1, COMMENTS2, COMMENTS3, COMMENTS4, COMMENTS5, COMMENTS6, COMMENTS7, COMMENTS8, COMMENTS9, MODIFICATION) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
	/**
	 * PERSONID is not in the SET list, so an update never moves a session to another person. Every
	 * index is therefore one lower than in insertSession: MODIFICATION is 61, and the WHERE
	 * SESSIONID is 62.
	 */
	private final SerializableStatement updateSession = new SerializableStatement("UPDATE WISC5SESSION"
			+ " SET TESTYEAR=?, TESTMONTH=?, TESTDAY=?, AGEYEAR=?, AGEMONTH=?, AGEDAY=?, TESTER=?, LOCATION=?,"
			+ " GRADE=?, SCHOOLNAME=?, DEGREE=?, RAWDATA01=?, RAWDATA02=?, RAWDATA03=?, RAWDATA04=?, RAWDATA05=?,"
			+ " RAWDATA06=?, RAWDATA07=?, RAWDATA08=?, RAWDATA09=?, RAWDATA10=?, RAWDATA11=?, RAWDATA12=?,"
			+ " RAWDATA13=?, RAWDATA14=?, RAWDATA15=?, RAWDATA16=?, RAWDATA17=?, RAWDATA18=?, RAWDATA19=?,"
			+ " RAWDATA20=?, RAWDATA21=?, RAWDATA22=?, RAWDATA23=?, RAWDATA24=?, RAWDATA25=?, RAWDATA26=?,"
			+ " RAWDATA27=?, RAWDATA28=?, CONFIDENCE=?, COMPARISON1=?, COMPARISON2=?, COMPARISON3=?, COMPARISON4=?,"
			+ " SIGNIFICANCE1=?, SIGNIFICANCE2=?, SIGNIFICANCE3=?, SIGNIFICANCE4=?, SIGNIFICANCE5=?, SIGNIFICANCE6=?,"
			+ " SIGNIFICANCE7=?, COMMENTS1=?, COMMENTS2=?, COMMENTS3=?, COMMENTS4=?, COMMENTS5=?, COMMENTS6=?,"
			+ " COMMENTS7=?, COMMENTS8=?, COMMENTS9=?, MODIFICATION=?"
			+ " WHERE SESSIONID = ?");
	/**
	 * Bound with one session id by removeTestSession; a removal that matches no row raises no
	 * error here.
	 */
	private final SerializableStatement removeSession = new SerializableStatement(
			"DELETE FROM WISC5SESSION WHERE (SESSIONID = ?)");
	/**
	 * Supplies the server address "ip" (default "localhost"), the "port" (default the registry
	 * port) and the stored password for connect(). The same node is handed to SettingsDialog.
	 */
	private final Preferences prefs = Preferences.userNodeForPackage(WISC5.class);
	/**
	 * German text for the last connection or login problem, or empty after a successful connect or
	 * a positive isConnected() check.
	 */
	private String cause = "";
	/**
	 * True while a connect() call is logging in. A second connect() that sees it true waits up to
	 * five seconds for it to clear and then returns without building its own client.
	 */
	public static boolean connecting = false; 
	/**
	 * Registered with every new client in connect(). Each loss reason sets cause and asks the user
	 * what to do. A network failure is the one case that first tries to reconnect on its own.
	 */
	private final ConnectionListener connectionListener = new ConnectionListener() {
		/**
		 * Reacts on a connection loss depending on the reason of the loss.
		 */
		@Override
		public void onConnectionLoss(ConnectionLossReason reason) {

			// Each branch stores the reason in cause before askForSettings, so getCause() reports
			// it even when the dialog is blocked by another one.
			if (reason == ConnectionLossReason.KICKED_BY_IDLE_TIMEOUT) {
				cause = "Die Verbindung wurde aufgrund längerer Inaktivität des Clients durch den Server getrennt.";
				askForSettings("Die Verbindung wurde aufgrund längerer Inaktivität des Clients durch den Server"
						+ " getrennt.\nWas möchten Sie tun?", "Verbindung beendet");
			}
			else if (reason == ConnectionLossReason.KICKED_BY_SERVER) {
				cause = "Am Server wurde Ihre Verbindung aktiv unterbrochen.";
				askForSettings("Am Server wurde Ihre Verbindung aktiv unterbrochen.\nWas möchten Sie tun?",
						"Verbindung beendet");
			}
			else if (reason == ConnectionLossReason.NETWORK_FAILURE) {
				// A network failure needs nothing more if the client still reports a connection.
				// Otherwise connect() is tried once before the user is asked.
				try {
					if (isConnected()) {
						return;
					}
					connect();
				} catch (Exception e) {
					connecting = false;
				} finally {
					// Clears the flag after every outcome, including the early return above and an
					// exception thrown before connect() could clear it, so later connect() calls
					// are not left waiting.
					connecting = false;
				}
				
				// connect() may have replaced the client, so this checks the new one. A null client
				// means connect() has already asked the user.
				if (client != null && !client.isConnected()) {
					cause = "Es gibt ein Verbindungsproblem. Der Server ist nicht mehr erreichbar.";
					askForSettings("Es gibt ein Verbindungsproblem. Der Server ist nicht mehr erreichbar.\nWas möchten"
							+ " Sie tun?", "Verbindung beendet");
				}
			}
			else if (reason == ConnectionLossReason.SERVER_SHUTDOWN) {
				// The server was shut down.
				cause = "Der Server wurde heruntergefahren und ist deshalb nicht mehr erreichbar.";
				askForSettings("Der Server wurde heruntergefahren und ist deshalb nicht mehr erreichbar.\nWas möchten"
						+ " Sie tun?", "Verbindung beendet");
			}
			else {
				// Every reason not matched above is reported with the same general message.
				cause = "Der Server ist nicht erreichbar.";
				askForSettings("Der Server ist nicht erreichbar.\nWas möchten Sie tun?", "Verbindung beendet");
			}
		}
	};

	/**
	 * Constructs the datastore and takes care that the client connects to the server as defined in the
	 * preferences.
	 */
	public ServerStore() {
		// Connecting happens during construction, so creating a ServerStore can already open the
		// settings or quit dialog when the server cannot be reached.
		connect();
	}
	
	/**
	 * Returns nothing; callers check isConnected() afterwards to learn whether it worked. On
	 * success, the tables are ensured and cause is cleared. On failure, cause is set and
	 * askForSettings is called.
	 */
	public void connect() {
		// Polls every 100 ms while another call holds the flag, for at most 5000 ms. The return in
		// finally runs after the wait ends or is interrupted. For example, if the other call
		// finishes after 1.2 s, this call returns after about 1.2 to 1.3 s without touching the
		// client.
		if (connecting) {
			try {
				long start = System.currentTimeMillis();
				while (connecting && System.currentTimeMillis() - start < 5000)
					Thread.sleep(100);
			}
			catch (InterruptedException e) {
			}
			finally {
				return;
			}
		}
		else {
			// Claims the flag so that calls arriving during this login wait instead of replacing
			// the client.
			connecting = true;
		}
		try {
			// Closes the previous client first. Any exception is ignored, including the
			// NullPointerException on the first call or after askForSettings has cleared the
			// field.
			client.disconnect();
		} catch (Exception e) {}
		// The certificate carries the vendor, the title and the stored password. A change in the
		// preferences therefore takes effect only on the next connect().
		client = new RMIClient(prefs.get("ip", "localhost"), prefs.getInt("port", TestLabel.REGISTRY_PORT),
				TestLabel.VENDOR,
				new Certificate(TestLabel.VENDOR, TestLabel.TITLE, prefs.get("password", "TOKEN"),
						"WISC-V Auswertungsprogramm"));

		try {
			// Passes the listener so later connection losses reach onConnectionLoss of this
			// instance.
			client.connectToServer(connectionListener);
			// The flag is cleared as soon as the login attempt returns, before the tables are
			// created, so other callers are no longer held back by it.
			connecting = false;
			// A login that neither throws nor connects returns here without setting cause or
			// asking the user.
			if (!client.isConnected()) {
				return;
			}
			createDatabase();
			cause = "";
		} catch (RemoteException e) {
			connecting = false;
			// Only a message containing that server text yields the "temporarily disabled" cause.
			// Every other remote failure is reported as a wrong address or port.
			if (e.getLocalizedMessage().indexOf("Server temporarily disabled") >= 0) {
				cause = "Der Server wurde vorübergehend gesperrt und akzeptiert zur Zeit keine Verbindungen.";
			}
			else {
				cause = "Unter der angegebenen Adresse ist kein Server erreichbar. "
						+ "Bitte überprüfen Sie IP-Adresse und Port.";
			}
			// The dialog shows the raw exception message after the German text, while cause keeps
			// only the short reason.
			askForSettings("Der Server ist nicht erreichbar. Bitte überprüfen Sie die Verbindungseinstellungen.\n"
					+ "Was möchten Sie tun?\n\nFehlermeldung:\n" + e.getMessage(), "Verbindungsfehler");
		} catch (LoginException e) {
			connecting = false;
			// Translates the server's login refusal into a German cause, which is also embedded in
			// the dialog below.
			if (e.getReason() == LoginFailureReason.CERTIFICATE_EXPIRED) {
				cause = "Das Zertifikat dieses Programms am Server ist abgelaufen.";
			}
			else if (e.getReason() == LoginFailureReason.PROGRAM_NOT_SUPPORTED_BY_SERVER) {
				cause = "Am Server ist kein gültiges Zertifikat für dieses Programm installiert.";
			}
			else if (e.getReason() == LoginFailureReason.TOO_MANY_CLIENTS_ALREADY_CONNECTED) {
				cause = "Es sind bereits zu viele Nutzer am Server eingeloggt. "
						+ "Die Anzahl übersteigt die in der Lizenz festgelegte maximale Nutzerahl.";
			}
			else if (e.getReason() == LoginFailureReason.WRONG_PASSWORD) {
				cause = "Das Passwort ist nicht korrekt.";
			}
			else if (e.getReason() == LoginFailureReason.TOO_MANY_CLIENTS_ALREADY_CONNECTED) {
				cause = "Der gefundene Server kann nicht für Auswertungssoftware des Verlags Pearson-Datenserver verwendet werden.";
			}
			else {
				// Reasons not listed above get the "unknown reason" text.
				cause = "Der Grund für das Ablehnen der Verbindung ist unbekannt.";
			}
			// Unlike the RemoteException branch, the text here includes the cause.
			askForSettings("Der Server ist erreichbar, aber das Programm kann sich nicht einloggen.\n"
					+ "Grund: " + cause + "\n\nWas möchten Sie tun?", "Login nicht möglich");
		}
	}

	/**
	 * Presents a Dialog asking if the User wants to change the Server Settings or quit the application.
	 */
	private void askForSettings(String message, final String title) {
		// If a dialog has already been raised, the settings window named "Einstellungen" is looked
		// for instead. The connection is dropped, that window's data store is marked not
		// connected, and the problem is shown on top of it with the trailing question line
		// removed. No new choice dialog is opened.
		if (TestLabel.blockDialog) {
			// Only the first window with that name is handled; if none is open, the method returns
			// without showing anything.
			for (int i = 0; i < JWindow.getWindows().length; i++) {
				if (JWindow.getWindows()[i].getName().equals("Einstellungen")) {
					try {
						disconnect();
						((SettingsDialog) (JWindow.getWindows()[i])).getDataStore().setNotConnected();
						JOptionPane.showMessageDialog(JWindow.getWindows()[i],
								"Soeben wurde ein Problem mit der Verbindung festgestellt:\n"
										+ message.replace("\nWas möchten Sie tun?", ""), "Verbindungsproblem",
								JOptionPane.ERROR_MESSAGE);
					} catch (Exception e) {}
					break;
				}
			}
			return;
		}
		// Set before the dialog opens, so loss events and errors raised while it is up take the
		// branch above or skip their own error dialogs. This method never resets it.
		TestLabel.blockDialog = true;
		try {
			client.disconnect();
		} catch (Exception e) {}
		// After this, data methods fail through their exception branches until connect() builds a
		// new client.
		client = null;
		TestLabel.blockDialog = true;
		Object[] options = { "Einstellungen ändern", "Programm beenden" };
		// The first frame must already exist, since getFrames()[0] is used as the owner. The
		// result is 0 for the first option, 1 for the second, or -1 when the dialog is closed, and
		// -1 does nothing.
		int n = JOptionPane.showOptionDialog(JFrame.getFrames()[0], message, title,
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		if (n == 0) {
			new SettingsDialog((JFrame) JFrame.getFrames()[0], prefs,
					TestLabel.REGISTRY_PORT, true);

		} else if (n == 1) {
			// Ends the whole program without further cleanup in this class.
			System.exit(0);
		}
	}

	/**
	 * Creates two tables ( WISC5PERSON and WISC5SESSION ) unless they exist.
	 */
	private void createDatabase() {
		// Both statements use IF NOT EXISTS, so repeated connects leave existing rows untouched. A
		// failure is shown only when no other dialog is blocking.
		try {
			// This column order fixes the positions read in getPerson. The VARCHAR sizes of 100,
			// 2000, 5 and 20 are the lengths that chop() enforces before a person is written.
			SerializableStatement personTable = new SerializableStatement("CREATE TABLE IF NOT EXISTS"
					+ " WISC5PERSON(PERSONID IDENTITY PRIMARY KEY,FIRSTNAME VARCHAR(100) NOT NULL,LASTNAME"
					+ " VARCHAR(100) NOT NULL,BIRTHYEAR SMALLINT NOT NULL,"
					+ "BIRTHMONTH SMALLINT NOT NULL,BIRTHDAY SMALLINT NOT NULL,COMMENTS VARCHAR("
					+ "2000),SEX TINYINT NOT NULL, STREET VARCHAR(100) NOT NULL,STREETNUMBER VARCHAR(5) NOT"
					+ " NULL,PLZ INT NOT NULL,DOMICILE VARCHAR(100) NOT NULL,HANDEDNESS TINYINT NOT NULL,"
					+ "TESTID  VARCHAR(20) NOT NULL,MODIFICATION BIGINT NOT NULL" + ")");
			client.executeStatement(personTable);

			// The session columns appear here in the order behind the positional reads in
			// getTestSession. COMMENTS1 to COMMENTS9 hold 300 characters each, matching chop(…,
			// 300).
			SerializableStatement sessionTable = new SerializableStatement("CREATE TABLE IF NOT EXISTS"
					+ " WISC5SESSION (SESSIONID IDENTITY PRIMARY KEY,PERSONID BIGINT NOT NULL,"
					+ "TESTYEAR"
					+ " SMALLINT NOT NULL,TESTMONTH SMALLINT NOT NULL,TESTDAY SMALLINT NOT NULL,AGEYEAR"
					+ " SMALLINT NOT NULL,AGEMONTH SMALLINT NOT NULL,AGEDAY SMALLINT NOT NULL,TESTER"
					+ " VARCHAR(100) NOT NULL,LOCATION VARCHAR(100) NOT NULL,GRADE SMALLINT NOT"
					+ " NULL,SCHOOLNAME VARCHAR(100) NOT NULL,DEGREE SMALLINT NOT NULL,"
					+ "RAWDATA01 SMALLINT NOT NULL, RAWDATA02 SMALLINT NOT NULL, RAWDATA03 SMALLINT NOT NULL,"
					+ " RAWDATA04 SMALLINT NOT NULL, RAWDATA05 SMALLINT NOT NULL, RAWDATA06 SMALLINT NOT NULL,"
					+ " RAWDATA07 SMALLINT NOT NULL, RAWDATA08 SMALLINT NOT NULL, RAWDATA09 SMALLINT NOT NULL,"
					+ " RAWDATA10 SMALLINT NOT NULL, RAWDATA11 SMALLINT NOT NULL, RAWDATA12 SMALLINT NOT NULL,"
					+ " RAWDATA13 SMALLINT NOT NULL, RAWDATA14 SMALLINT NOT NULL, RAWDATA15 SMALLINT NOT NULL,"
					+ " RAWDATA16 SMALLINT NOT NULL, RAWDATA17 SMALLINT NOT NULL, RAWDATA18 SMALLINT NOT NULL,"
					+ " RAWDATA19 SMALLINT NOT NULL, RAWDATA20 SMALLINT NOT NULL, RAWDATA21 SMALLINT NOT NULL,"
					+ " RAWDATA22 SMALLINT NOT NULL, RAWDATA23 SMALLINT NOT NULL, RAWDATA24 SMALLINT NOT NULL,"
					+ " RAWDATA25 SMALLINT NOT NULL, RAWDATA26 SMALLINT NOT NULL, RAWDATA27 SMALLINT NOT NULL,"
					+ " RAWDATA28 SMALLINT NOT NULL, CONFIDENCE TINYINT NOT NULL, COMPARISON1 TINYINT NOT NULL,"
					+ " COMPARISON2 TINYINT NOT NULL, COMPARISON3 TINYINT NOT NULL,"
					+ " COMPARISON4 TINYINT NOT NULL,"
					+ " SIGNIFICANCE1 TINYINT NOT NULL, SIGNIFICANCE2 TINYINT NOT NULL,"
					+ " SIGNIFICANCE3 TINYINT NOT NULL, SIGNIFICANCE4 TINYINT NOT NULL,"
					+ " SIGNIFICANCE5 TINYINT NOT NULL, SIGNIFICANCE6 TINYINT NOT NULL,"
					+ " SIGNIFICANCE7 TINYINT NOT NULL, COMMENTS1 VARCHAR(300) NOT NULL,"
					+ " COMMENTS2 VARCHAR(300) NOT NULL, COMMENTS3 VARCHAR(300) NOT NULL,"
					+ " COMMENTS4 VARCHAR(300) NOT NULL, COMMENTS5 VARCHAR(300) NOT NULL,"
					+ " COMMENTS6 VARCHAR(300) NOT NULL, COMMENTS7 VARCHAR(300) NOT NULL,"
					+ " COMMENTS8 VARCHAR(300) NOT NULL, COMMENTS9 VARCHAR(300) NOT NULL,"
					+ " MODIFICATION BIGINT NOT NULL)");

			client.executeStatement(sessionTable);

		} catch (Exception e) {
			// Suppressed while a connection dialog is active, so a table error during reconnection
			// adds no second dialog.
			if (!TestLabel.blockDialog) {
				JOptionPane.showMessageDialog(null, "Beim Erstellen der Tabellen in der Datenbank ist ein Fehler"
						+ " aufgetreten.\n\nFehlermeldung:\n" + e.getMessage(), "Fehler",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Inserts the given single person to the database and gives it a new ID
	 * and a modification value.
	 * @param person a Person
	 * @return the ID of the new Person
	 */
	@Override
	public long insertPerson(Person person) {
		// Stays -1 when the insert fails and no retry succeeds.
		long id = -1;
		try {

			// Each text is cut to its column size first, so an overlong value is stored shortened
			// instead of being rejected.
			insertPerson.setString(1, chop(person.getFirstName(), 100));
			insertPerson.setString(2, chop(person.getLastName(), 100));
			// Index 0, 1 and 2 of the birthday go to BIRTHYEAR, BIRTHMONTH and BIRTHDAY; getPerson
			// rebuilds the array in the same order.
			insertPerson.setInt(3, person.getBirthDay(0));
			insertPerson.setInt(4, person.getBirthDay(1));
			insertPerson.setInt(5, person.getBirthDay(2));
			insertPerson.setString(6, chop(person.getComment(), 2000));
			insertPerson.setInt(7, person.getSex());
			insertPerson.setString(8, chop(person.getStreet(), 100));
			insertPerson.setString(9, chop(person.getStreetNumber(), 5));
			insertPerson.setInt(10, person.getPlz());
			insertPerson.setString(11, chop(person.getDomicile(), 100));
			insertPerson.setInt(12, person.getHandedness());
			insertPerson.setString(13, chop(person.getTestPersonID(), 20));
			// The stored modification value is the time of this call, not one carried by the
			// Person.
			insertPerson.setLong(14, System.currentTimeMillis());

			// The value returned by executeInsert becomes the new person's id.
			id = client.executeInsert(insertPerson);

		} catch (ConnectException e) {
			// Reconnects and, if that works, runs the whole insert again by recursion. Otherwise
			// the user is asked, and the insert is retried only if a connection exists once
			// askForSettings returns. Each retry can go through this path again; no count limits
			// it.
			connect();
			if (isConnected()) {
				id = insertPerson(person);
			} else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) {
					id = insertPerson(person);
				}
			}
		} catch (RemoteException e) {
			// ConnectException is a RemoteException and is caught first above. Every other remote
			// failure gets the same reconnect and retry.
			connect();
			if (isConnected()) {
				id = insertPerson(person);
			} else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) {
					id = insertPerson(person);
				}
			}
		} catch (Exception e) {
			// Any other exception, such as a null field reaching chop() or a null client, opens
			// the settings dialog and returns -1.
			askForSettings("Es konnte keine Verbindung hergestellt werden. Bitte überprüfen Sie die Einstellungen.",
					"Verbindungsproblem");
			return -1;
		}
		return id;
	}

	/**
	 * Updates the data of the person with the id of the given Person to its information.
	 * The modification time is set to {@link System#currentTimeMillis()}.
	 * @param person the Person containing the new information
	 * @return a log of what went wrong
	 */
	@Override
	public String updatePerson(Person person) {
		// Empty on success; otherwise the message of the failed try or retry.
		String log = "";
		// The bindings match insertPerson, with the person id added as parameter 15.
		try {

			updatePerson.setString(1, chop(person.getFirstName(), 100));
			updatePerson.setString(2, chop(person.getLastName(), 100));
			updatePerson.setInt(3, person.getBirthDay(0));
			updatePerson.setInt(4, person.getBirthDay(1));
			updatePerson.setInt(5, person.getBirthDay(2));
			updatePerson.setString(6, chop(person.getComment(), 2000));
			updatePerson.setInt(7, person.getSex());
			updatePerson.setString(8, chop(person.getStreet(), 100));
			updatePerson.setString(9, chop(person.getStreetNumber(), 5));
			updatePerson.setInt(10, person.getPlz());
			updatePerson.setString(11, chop(person.getDomicile(), 100));
			updatePerson.setInt(12, person.getHandedness());
			updatePerson.setString(13, chop(person.getTestPersonID(), 20));
			updatePerson.setLong(14, System.currentTimeMillis());
			updatePerson.setLong(15, person.getId());

			client.executeStatement(updatePerson);

		} catch (ConnectException e) {
			connect();
			if (isConnected()) {
				log = updatePerson(person);
			} else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) {
					log = updatePerson(person);
				}
			}
		} catch (RemoteException e) {
			connect();
			if (isConnected()) {
				log = updatePerson(person);
			} else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) {
					log = updatePerson(person);
				}
			}
		} catch (Exception e) {
			// A non-remote failure is not retried; the message with the person's name is returned
			// instead.
			return "Die Daten der Person " + person.getName() + " konnten nicht übernommen werden.\n\n"
					+ "Fehlercode: " + e.getLocalizedMessage();
		}
		return log;
	}

	/**
	 * Returns an Arraylist of PersonLabels to browse the names and birthdays of all Persons.
	 * @return the PersonLabels
	 * @see PersonLabel
	 */
	@Override
	public ArrayList<PersonLabel> getPersonLabels() {
		// Holds whatever was read before a failure, so a broken query can still return a partial
		// list.
		ArrayList<PersonLabel> personList = new ArrayList<PersonLabel>();
		SerializableStatement getPersons = new SerializableStatement("select * from WISC5PERSON");
		try {
			ResultSet rs = client.executeQuery(getPersons);
			while (rs.next()) {
				// Builds the date text as day.month.year from columns 6, 5 and 4. For example,
				// BIRTHYEAR 2010, BIRTHMONTH 3 and BIRTHDAY 7 give "7.3.2010".
				personList.add(new PersonLabel(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(6)
						+ "." + rs.getString(5) + "." + rs.getString(4)));
			}
		} catch (ConnectException e) {
			connect();
			if (isConnected()) {
				personList = getPersonLabels();
			} else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) {
					personList = getPersonLabels();
				}
			}
		} catch (RemoteException e) {
			connect();
			if (isConnected()) {
				personList = getPersonLabels();
			} else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) {
					personList = getPersonLabels();
				}
			}
		} catch (Exception e) {
			// Other failures ask the user only when no dialog is already blocking.
			if (!TestLabel.blockDialog) {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
			}
		}
		// The list is sorted on every path, including after a retry that has already sorted it.
		Collections.sort(personList, new AscendingPersonComparator());
		return personList;
	}

	/**
	 * Returns an ArrayList of SessionLabels to browse every testsession a person has.
	 * @param personid the id of the person to browse the sessions from
	 * @return a List of SessionLabels
	 * @see SessionLabel
	 */
	@Override
	public ArrayList<SessionLabel> getTestSessionLabels(long personid) {
		// Stays empty when the query fails and no retry succeeds.
		final ArrayList<SessionLabel> sessionList = new ArrayList<SessionLabel>();

		try {
			// The person id is concatenated into the SQL text instead of bound as a parameter.
			SerializableStatement getPersons = new SerializableStatement(
					"select * from WISC5SESSION where personid = " + personid);
			ResultSet rs = client.executeQuery(getPersons);
			while (rs.next()) {
				// Columns 1 to 5 are the session id, the person id and the test year, month and
				// day.
				sessionList.add(
						new SessionLabel(rs.getLong(1), rs.getLong(2), rs.getInt(3), rs.getInt(4), rs.getInt(5)));
			}
		} catch (ConnectException e) {
			connect();
			if (isConnected()) {
				// A successful retry returns its own list directly.
				return getTestSessionLabels(personid);
			} else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) {
					return getTestSessionLabels(personid);
				}
			}
		} catch (RemoteException e) {
			connect();
			if (isConnected()) {
				return getTestSessionLabels(personid);
			} else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) {
					return getTestSessionLabels(personid);
				}
			}
		} catch (Exception e) {
			if (!TestLabel.blockDialog) {
				JOptionPane.showMessageDialog(null, "Es ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"
						+ e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
			}
		}
		return sessionList;
	}

	/**
	 * Returns a full Person from the database containing all relevant data of this person.
	 * @param id the id of the person to read out
	 * @return a Person
	 * @see Person
	 */
	@Override
	public Person getPerson(long id) {
		// The new Person is filled field by field and returned. Its values depend on how far the
		// reads got before a remote failure that was not recovered.
		Person person = new Person();
		try {
			loadPerson.setLong(1, id);
			ResultSet rs = client.executeQuery(loadPerson);
			// Moves to the single row expected for this id.
			rs.next();

			person.setId(rs.getLong(1));
			person.setFirstName(rs.getString(2));
			person.setLastName(rs.getString(3));
			// Rebuilds the birthday as year, month and day, the order insertPerson wrote it in.
			int[] birthday = new int[3];
			birthday[0] = rs.getInt(4);
			birthday[1] = rs.getInt(5);
			birthday[2] = rs.getInt(6);
			person.setBirthDay(birthday);
			person.setComment(rs.getString(7));
			person.setSex(rs.getInt(8));
			person.setStreet(rs.getString(9));
			person.setStreetNumber(rs.getString(10));
			person.setPlz(rs.getInt(11));
			person.setDomicile(rs.getString(12));
			person.setHandedness(rs.getInt(13));
			person.setTestPersonID(rs.getString(14));
			// Column 15 is MODIFICATION, the time of the last insert or update.
			person.setModification(rs.getLong(15));

		} catch (ConnectException e) {
			connect();
			if (isConnected()) {
				return getPerson(id);
			} else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) {
					return getPerson(id);
				}
			}
		} catch (RemoteException e) {
			connect();
			if (isConnected()) {
				return getPerson(id);
			} else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) {
					return getPerson(id);
				}
			}
		} catch (Exception e) {
			if (!TestLabel.blockDialog) {
				JOptionPane.showMessageDialog(null, "Es ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"
						+ e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
			}
			// A non-remote failure returns null. A remote failure that cannot be recovered instead
			// falls through and returns the Person built so far.
			return null;
		}
		return person;

	}

	/**
	 * Returns a TestSession with the Data of the session with the given id.
	 * @param sessionid the id of the session
	 * @return a TestSession
	 * @see TestSession
	 */
	@Override
	public TestSession getTestSession(long sessionid) {
		// Returned only from inside the try; every failure path ends at the final return null.
		TestSession session = new TestSession();
		try {
			loadSession.setLong(1, sessionid);
			ResultSet rs = client.executeQuery(loadSession);
			rs.next();
			session.setTestSessionID(rs.getLong(1));

			session.setPersonID(rs.getLong(2));

			int[] testdate = { rs.getInt(3), rs.getInt(4), rs.getInt(5) };
			session.setTestDay(testdate);

			int[] age = { rs.getInt(6), rs.getInt(7), rs.getInt(8) };
			session.setAge(age);

			session.setTester(rs.getString(9));
			session.setLocation(rs.getString(10));
			session.setGrade(rs.getInt(11));
			session.setSchoolName(rs.getString(12));
			session.setDegree(rs.getInt(13));

			// Raw data item i sits in column i + 14, so item 0 is column 14 and item 27 is column
			// 41.
			for (int i = 0; i < 28; i++)
				session.setRawData(i, rs.getInt(i + 14));

			// Confidence is column 42, comparisons 43 to 46 and significances 47 to 53, following
			// the table layout.
			session.setConfidence(rs.getInt(42));
			for (int i = 0; i < 4; i++)
				session.setComparison(i, rs.getInt(43 + i));
			for (int i = 0; i < 7; i++)
				session.setSignificance(i, rs.getInt(47 + i));

			final String[] comments = new String[9];
			for (int i = 0; i < comments.length; i++) {
				// The nine comments occupy columns 54 to 62.
				comments[i] = rs.getString(54 + i);
			}
			session.setComments(comments);
			session.setModification(rs.getLong(63));

			return session;
		} catch (ConnectException e) {
			connect();
			if (isConnected()) {
				return getTestSession(sessionid);
			} else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) {
					return getTestSession(sessionid);
				}
			}
		} catch (RemoteException e) {
			connect();
			if (isConnected()) {
				return getTestSession(sessionid);
			} else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) {
					return getTestSession(sessionid);
				}
			}
		} catch (Exception e) {
			if (!TestLabel.blockDialog) {
				JOptionPane.showMessageDialog(null, "Es ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"
						+ e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
			}
		}
		// Reached when a failure is not recovered by a retry.
		return null;

	}

	/**
	 * Returns an array containing all sessions of the person with the id.
	 * @param personid the id of the person
	 * @return a TestSession[]
	 * @see TestSession
	 */
	@Override
	public TestSession[] getTestSessions(long personid) {
		// Runs one query for the labels and then one per session; for example, three sessions take
		// four queries. Entries are null wherever getTestSession fails.
		ArrayList<SessionLabel> labels = getTestSessionLabels(personid);
		final TestSession[] sessions = new TestSession[labels.size()];
		for (int i = 0; i < sessions.length; i++)
			sessions[i] = getTestSession(labels.get(i).getSessionID());
		return sessions;
	}

	/**
	 * Returns all SessionIDs of the person.
	 * @param personid the id of the person
	 * @return an array of longs as IDs
	 */
	@Override
	public long[] getTestSessionIndexes(long personid) {
		// Stays empty when the query fails, so the result is an empty array instead of an error.
		final ArrayList<Long> indexes = new ArrayList<Long>();
		try {

			loadSessionsOfPerson.setLong(1, personid);
			ResultSet rs = client.executeQuery(loadSessionsOfPerson);

			while (rs.next())
				indexes.add(rs.getLong(1));

		} catch (ConnectException e) {
			connect();
			if (isConnected()) {
				return getTestSessionIndexes(personid);
			} else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) {
					return getTestSessionIndexes(personid);
				}
			}
		} catch (RemoteException e) {
			connect();
			if (isConnected()) {
				return getTestSessionIndexes(personid);
			} else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) {
					return getTestSessionIndexes(personid);
				}
			}
		} catch (Exception e) {
			if (!TestLabel.blockDialog) {
				JOptionPane.showMessageDialog(null, "Es ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"
						+ e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
			}
		}
		// Copies the boxed ids into a primitive array in query order.
		final long[] ind = new long[indexes.size()];
		for (int i = 0; i < ind.length; i++) {
			ind[i] = indexes.get(i);
		}
		return ind;

	}

	/**
	 * Returns all SessionIDs in the database.
	 * @return an array of longs as IDs
	 */
	@Override
	public long[] getTestSessionIndexes() {
		// Every session of every person; only column 1 is read.
		final ArrayList<Long> indexes = new ArrayList<Long>();
		try {

			SerializableStatement getAllIndexes = new SerializableStatement("SELECT * FROM WISC5SESSION");
			ResultSet rs = client.executeQuery(getAllIndexes);

			while (rs.next())
				indexes.add(rs.getLong(1));

		} catch (ConnectException e) {
			connect();
			if (isConnected()) {
				return getTestSessionIndexes();
			} else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) {
					return getTestSessionIndexes();
				}
			}
		} catch (RemoteException e) {
			connect();
			if (isConnected()) {
				return getTestSessionIndexes();
			} else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) {
					return getTestSessionIndexes();
				}
			}
		} catch (Exception e) {
			if (!TestLabel.blockDialog) {
				JOptionPane.showMessageDialog(null, "Es ist ein Fehler aufgetreten.\n"
						+ "\nFehlermeldung:\n" + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
			}
		}
		final long[] ind = new long[indexes.size()];
		for (int i = 0; i < ind.length; i++) {
			ind[i] = indexes.get(i);
		}
		return ind;
	}

	/**
	 * Removes the person and all sessions of the person with the given ID.
	 * @param id the id of the person to remove
	 * @return a log of what went wrong
	 */
	@Override
	public String removePerson(long id) {
		// Collects the messages returned by removeTestSession for each session.
		String log = "";
		try {
			// getTestSessionIndexes handles its own errors, so a failure there gives an empty
			// array and the person row is still deleted.
			long[] indexes = getTestSessionIndexes(id);
			for (int i = 0; i < indexes.length; i++) {
				// Sessions are removed one by one first, and their logs are concatenated. An empty
				// result means every removal succeeded.
				log = log + removeTestSession(indexes[i]);
			}
			SerializableStatement removePerson = new SerializableStatement(
					"delete from WISC5PERSON where (personid = " + id + ")");
			// Deletes the person row, with the id concatenated into the SQL text.
			client.executeStatement(removePerson);

			SerializableStatement removePerson2 = new SerializableStatement(
					"delete from WISC5SESSION where(personid = " + id + ")");
			// Deletes any session rows of this person still left after the single removals.
			client.executeStatement(removePerson2);
			return log;
		} catch (ConnectException e) {
			// A retry starts the whole removal again from the beginning. Sessions already deleted
			// are no longer found and are skipped.
			connect();
			if (isConnected()) {
				log = removePerson(id);
			} else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) {
					log = removePerson(id);
				}
			}
		} catch (RemoteException e) {
			connect();
			if (isConnected()) {
				log = removePerson(id);
			} else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) {
					log = removePerson(id);
				}
			}
		} catch (Exception e) {
			return "Der Datensatz konnte nicht gelöscht werden.\n\nFehlercode: " + e.getLocalizedMessage();
		}
		return log;
	}

	/**
	 * This method checks if a String is too long for the database. If it is, the String will be
	 * chopped to the maximum size (length) of that field in the database.
	 * @param string the String to check
	 * @param length the maximum size (length) of the field that is written
	 * @return the original String if length <= {@code length}, else a new String containing the first<br>
	 * {@code length} characters of the original String.
	 */
	private String chop(String string, int length) {
		// Keeps at most length characters, the column size. For example, a 120-character name
		// with length 100 becomes 100 characters. A null string throws a NullPointerException.
		if (string.length() > length)
			return string.substring(0, length);
		else
			return string;
	}

	/**
	 * Saves the TestSession.
	 * @param personid the id of the person this session belongs to
	 * @param testsession the TestSession to save
	 * @return the id of this session
	 */
	@Override
	public long insertTestSession(long personid, TestSession testsession) {
		// Stays -1 when the insert fails and no retry succeeds.
		long id = -1;
		try {

			// The person id passed in is written, not the one held by the session.
			insertSession.setLong(1, personid);
			insertSession.setInt(2, testsession.getTestDay(0));
			insertSession.setInt(3, testsession.getTestDay(1));
			insertSession.setInt(4, testsession.getTestDay(2));
			insertSession.setInt(5, testsession.getAge(0));
			insertSession.setInt(6, testsession.getAge(1));
			insertSession.setInt(7, testsession.getAge(2));
			insertSession.setString(8, chop(testsession.getTester(), 100));
			insertSession.setString(9, chop(testsession.getLocation(), 100));
			insertSession.setInt(10, testsession.getGrade());
			insertSession.setString(11, chop(testsession.getSchoolName(), 100));
			insertSession.setInt(12, testsession.getDegree());

			// Raw data item i is bound to placeholder 13 + i, covering placeholders 13 to 40.
			for (int i = 0; i < 28; i++) {
				insertSession.setInt(13 + i, testsession.getRawData(i));
			}

			// Confidence is 41, comparisons are 42 to 45 and significances are 46 to 52.
			insertSession.setInt(41, testsession.getConfidence());
			for (int i = 0; i < 4; i++)
				insertSession.setInt(42 + i, testsession.getComparison(i));
			for (int i = 0; i < 7; i++)
				insertSession.setInt(46 + i, testsession.getSignificance(i));

			// Requires a comments array with at least nine entries; each one is cut to 300
			// characters and bound to placeholders 53 to 61.
			for (int i = 0; i < 9; i++) {
				insertSession.setString(53 + i, chop(testsession.getComments()[i], 300));
			}
			// The modification time is the moment of this call.
			insertSession.setLong(62, System.currentTimeMillis());

			// The value returned by executeInsert is the new session id.
			id = client.executeInsert(insertSession);

		} catch (ConnectException e) {
			connect();
			if (isConnected()) {
				id = insertTestSession(personid, testsession);
			} else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) {
					id = insertTestSession(personid, testsession);
				}
			}
		} catch (RemoteException e) {
			connect();
			if (isConnected()) {
				id = insertTestSession(personid, testsession);
			} else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) {
					id = insertTestSession(personid, testsession);
				}
			}
		} catch (Exception e) {
			// Other failures show a message unless a dialog is blocking, and return -1.
			if (!TestLabel.blockDialog) {
				JOptionPane.showMessageDialog(null, "Es ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"
						+ e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
			}
			return -1;
		}
		return id;
	}

	/**
	 * Saves the TestSession for the person whose id the session already holds,
	 * with a new session id and a modification value of {@link System#currentTimeMillis()}.
	 * @param testsession the TestSession to save
	 * @return the id of this session
	 */
	@Override
	public long insertTestSession(TestSession testsession) {
		long id = -1;
		
		// Delegates to the two-argument version with the session's own person id, so retries and
		// dialogs are handled there.
		id = insertTestSession(testsession.getPersonID(), testsession);
		return id;
	}


	/**
	 * Updates the data of the session with the id of the given TestSession to its information.
	 * The modification time is set to {@link System#currentTimeMillis()}.
	 * @param testsession the TestSession containing the new information
	 * @return a log of what went wrong
	 */
	@Override
	public String updateTestSession(TestSession testsession) {
		// Empty on success; otherwise the message from this failure or from a retry.
		String log = "";
		try {

			// Each index is one lower than in insertTestSession because PERSONID is not bound.
			updateSession.setInt(1, testsession.getTestDay(0));
			updateSession.setInt(2, testsession.getTestDay(1));
			updateSession.setInt(3, testsession.getTestDay(2));
			updateSession.setInt(4, testsession.getAge(0));
			updateSession.setInt(5, testsession.getAge(1));
			updateSession.setInt(6, testsession.getAge(2));
			updateSession.setString(7, chop(testsession.getTester(), 100));
			updateSession.setString(8, chop(testsession.getLocation(), 100));
			updateSession.setInt(9, testsession.getGrade());
			updateSession.setString(10, chop(testsession.getSchoolName(), 100));
			updateSession.setInt(11, testsession.getDegree());

			for (int i = 0; i < 28; i++) {
				// Raw data item i is bound to 12 + i, covering placeholders 12 to 39.
				updateSession.setInt(12 + i, testsession.getRawData(i));
			}

			// Confidence is 40, comparisons 41 to 44 and significances 45 to 51.
			updateSession.setInt(40, testsession.getConfidence());
			for (int i = 0; i < 4; i++)
				updateSession.setInt(41 + i, testsession.getComparison(i));
			for (int i = 0; i < 7; i++)
				updateSession.setInt(45 + i, testsession.getSignificance(i));

			for (int i = 0; i < 9; i++) {
				// The comments go to 52 to 60, cut to 300 characters each.
				updateSession.setString(52 + i, chop(testsession.getComments()[i], 300));
			}
			updateSession.setLong(61, System.currentTimeMillis());
			// The session id selects the row to update; a row that does not exist simply stays
			// unchanged.
			updateSession.setLong(62, testsession.getTestSessionID());

			client.executeStatement(updateSession);

		} catch (ConnectException e) {
			connect();
			if (isConnected()) {
				log = updateTestSession(testsession);
			} else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) {
					log = updateTestSession(testsession);
				}
			}
		} catch (RemoteException e) {
			connect();
			if (isConnected()) {
				log = updateTestSession(testsession);
			} else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) {
					log = updateTestSession(testsession);
				}
			}
		} catch (Exception e) {
			// Unlike updatePerson, the message does not include the name, but it is returned to
			// the caller in the same way.
			log = "Die Daten konnten nicht übernommen werden.\n\n" + "Fehlercode: " + e.getLocalizedMessage();
		}
		return log;
	}

	/**
	 * Deletes the database entry of the session.
	 * @param sessionid the id of the session to remove
	 * @return a log of what went wrong
	 */
	@Override
	public String removeTestSession(long sessionid) {
		// Empty on success; removePerson concatenates these values into its own log.
		String log = "";
		try {
			removeSession.setLong(1, sessionid);
			client.executeStatement(removeSession);

		} catch (ConnectException e) {
			connect();
			if (isConnected()) {
				log = removeTestSession(sessionid);
			} else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) {
					log = removeTestSession(sessionid);
				}
			}
		} catch (RemoteException e) {
			connect();
			if (isConnected()) {
				log = removeTestSession(sessionid);
			} else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) {
					log = removeTestSession(sessionid);
				}
			}
		} catch (Exception e) {
			// A non-remote failure is returned as text and is not retried.
			log = "Der Datensatz konnte nicht gelöscht werden.\n\nFehlercode: " + e.getLocalizedMessage();
		}
		return log;
	}

	/**
	 * Disconnects the Datastore from the database.
	 */
	@Override
	public void disconnect() {
		try {
			// The field is cleared only if disconnecting succeeds. A null client throws here and
			// the exception is ignored.
			client.disconnect();
			client = null;
		} catch (Exception e) {}
	}

	/**
	 * Returns true if connected to the database.
	 */
	@Override
	public boolean isConnected() {
		// A null client, or any other exception, counts as not connected. When connected, cause is
		// cleared as a side effect.
		try {
			if (client.isConnected()) {
				cause = "";
			}
			// Asks the client a second time, so the result reflects the state at this moment.
			return client.isConnected();
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Empty while connected; otherwise the German text of the last problem set by connect(), the
	 * loss listener or the connection checks.
	 */
	public String getCause() {
		return cause;
	}
}

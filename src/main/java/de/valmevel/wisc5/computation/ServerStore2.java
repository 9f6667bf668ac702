/*
 * Keeps persons and their test sessions in a relational database server reached over JDBC, in two
 * tables that are read and written through prepared statements. The constructor reads the
 * connection URL and credentials from preferences and picks a driver and a dialect flag from the
 * URL prefix. After connecting it calls createStatements, which creates the tables when they are
 * absent and prepares every statement in that server's dialect. All later methods share this one
 * connection and these statements, so construction must succeed before any load or store. Each
 * data method binds parameters by position in the exact column order of the CREATE TABLE texts and
 * reports errors through a dialog rather than by throwing.
 */
package de.valmevel.wisc5.computation;

import de.valmevel.tools.gui.ExceptionDialog;
import de.valmevel.wisc5.WISC5;
import de.valmevel.wisc5.data.AscendingPersonComparator;
import de.valmevel.wisc5.data.Person;
import de.valmevel.wisc5.data.PersonLabel;
import de.valmevel.wisc5.data.SessionLabel;
import de.valmevel.wisc5.data.TestLabel;
import de.valmevel.wisc5.data.TestSession;
import de.valmevel.wisc5.gui.settings.SettingsDialog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * This implementation of the <tt>DataStore</tt> interface stores the data in a database server (MariaDB/MySQL, PostgreSQL,
 * MS SQL Server or H2), using <tt>PreparedStatement</tt>s to load and store the data. <br>
 * The database consists of two regular tables:<br>
 * WISC5PERSON holding the general data about a person.<br>
 * WISC5SESSION holding single results.
 */
public class ServerStore2 implements DataStore {

	/**
	 * The single connection opened by the constructor and used by every method; it stays null if
	 * connecting fails.
	 */
	private Connection con;
	/**
	 * Prepared once in createStatements and reused on every call. Each use binds all parameters,
	 * executes and then clears them, so all calls on one instance share the same parameter state.
	 */
	private PreparedStatement insertPerson, updatePerson;
	private PreparedStatement loadPerson;
	private PreparedStatement loadSession;
	private PreparedStatement loadSessionsOfPerson;
	private PreparedStatement insertSession, updateSession;
	/**
	 * Deletes one session row by SESSIONID; used by removeTestSession and, through it, by
	 * removePerson.
	 */
	private PreparedStatement removeSession;
	/**
	 * Dialect flags set from the URL prefix in the constructor. At most one is true, and all false
	 * means H2; createStatements branches on them.
	 */
	private boolean mysql=false;
	private boolean postgresql=false;
	private boolean mssql=false;

	/**
	 * Connects to the configured server. On a driver, URL or SQL failure it shows the error and
	 * then offers to open the settings, switch to local storage or quit.
	 */
	public ServerStore2() {

		// The default points at an H2 server on localhost when no URL has been stored.
		String url = TestLabel.PREFS.get("dbconnection", "jdbc:h2:tcp://localhost/~/test");
		String username = TestLabel.PREFS.get("dbusername", "");
		String password = TestLabel.PREFS.get("dbpassword", "");
		// Stays true unless one of the catch blocks below runs; errors inside createStatements are
		// handled there and leave it true.
		boolean success = true;
		try {
			if (url.startsWith("jdbc:mysql") || url.startsWith("jdbc:mariadb")) {
				mysql=true;
				// Both jdbc:mysql and jdbc:mariadb load the MariaDB driver class and share the
				// mysql dialect branch.
				Class.forName("org.mariadb.jdbc.Driver");
			} else if (url.startsWith("jdbc:postgresql")) {
				postgresql=true;
				Class.forName("org.postgresql.Driver");
			} else if (url.startsWith("jdbc:h2")) {
				Class.forName("org.h2.Driver");
			} else if (url.startsWith("jdbc:sqlserver")) {
				Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
				mssql=true;
			} else {
				// Any other prefix ends up in the InstantiationException handler below, before a
				// connection is attempted.
				throw new java.lang.InstantiationException("Die Datenbank-URL ist ungültig. Sie muss entweder mit \"jdbc:mysql\", "
						+ "\"jdbc:mysql\" oder \\\"jdbc:mariadb\\\" beginnen.\n" +
						"Als Datenbanksysteme sind PostgreSQL, MariaDB/MySQL, Azure Cloud/MS SQL Server oder H2 verwendbar.");
			}
			// Credentials are passed when a user name is given; the password may be empty.
			// Otherwise the URL alone must carry any login.
			if (username.length() > 0)
				con = DriverManager.getConnection(url, username, password);
			else
				con = DriverManager.getConnection(url);

			// Runs only after a connection was obtained, since it creates tables and prepares
			// statements on con.
			createStatements();
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
			// Each failure type shows its own dialog text and then falls through to the recovery
			// choice below.
			new ExceptionDialog("Fehler beim Datenbankzugriff", "Die Verbindung konnte nicht instanziert werden.", e).setVisible(true);
			success = false;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			new ExceptionDialog("Fehler beim Datenbankzugriff", "Der Treiber für die Datenbank wurde nicht gefunden.", e).setVisible(true);
			success = false;
		} catch (SQLException e) {
			e.printStackTrace();
			new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);
			success = false;
		}
		// On this path the statement fields remain null, so this object cannot load or store
		// anything.
		if (!success) {
			Object[] options = { "Einstellungen anzeigen", "Auf lokale Datenbank umstellen", "Programm beenden" };
			// Parents the dialog to the first frame the application created; the preselected
			// option is the switch to local storage.
			int n = JOptionPane.showOptionDialog(JFrame.getFrames()[0], "Es wurde ein Problem mit der Datenbank-Verbindung\n"
					+ "festgestellt. Was möchten Sie tun?", "Verbindungsproblem", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
					options, options[1]);

			// The option index follows the options array. A dialog closed without a choice returns
			// a value matching none of the three, and nothing more happens.
			if (n == 0) {
				// Opens the settings dialog on the preference node of the WISC5 class, passing the
				// registry port; this object itself stays unconnected.
				new SettingsDialog((JFrame) JFrame.getFrames()[0], Preferences.userNodeForPackage(WISC5.class), TestLabel.REGISTRY_PORT, true);
			} else if (n == 1) {
				// Stores "0" under location and asks the connector to use the local store instead
				// of this one.
				TestLabel.PREFS.put("location", "0");
				DatabaseConnector.getConnector().setLocalDatastore();
			} else if (n == 2) {
				System.exit(0);
			}
		}
	}


	/**
	 * Create the tables if needed and all necessary SQL statements for later use
	 */
	private void createStatements() {
		// The four branches create the same two tables and the same seven statements. They differ
		// only in auto-increment syntax, small integer types and the table-existence check, so a
		// column change must be made in all four and in the positional binding of the load, insert
		// and update methods.
		try {
			// The MySQL/MariaDB branch uses AUTO_INCREMENT with a separate primary key clause and
			// TINYINT for small codes.
			if (mysql) {
				Statement statement = con.createStatement();

				// This column order fixes the indexes that getPerson and getPersonLabels read from
				// SELECT *: 1 PERSONID, 2-3 names, 4-6 birth year, month and day, 7 comments, 8
				// sex, 9-12 address, 13 handedness, 14 TESTID, 15 MODIFICATION.
				statement.execute("CREATE TABLE IF NOT EXISTS WISC5PERSON("
						+ "PERSONID INTEGER NOT NULL AUTO_INCREMENT,"
						// persönliche Daten
						+ "FIRSTNAME VARCHAR(100) NOT NULL,"
						+ "LASTNAME VARCHAR(100) NOT NULL,"
						+ "BIRTHYEAR SMALLINT NOT NULL,"
						+ "BIRTHMONTH SMALLINT NOT NULL,"
						+ "BIRTHDAY SMALLINT NOT NULL,"
						+ "COMMENTS VARCHAR(2000),"
						+ "SEX TINYINT NOT NULL, "
						// Adresse
						+ "STREET VARCHAR(100) NOT NULL,"
						+ "STREETNUMBER VARCHAR(5) NOT NULL,"
						+ "PLZ INT NOT NULL,"
						+ "DOMICILE VARCHAR(100) NOT NULL,"
						// Zusatzdaten
						+ "HANDEDNESS TINYINT NOT NULL,"
						+ "TESTID  VARCHAR(20) NOT NULL,"
						
						+ "MODIFICATION BIGINT NOT NULL, "
						+ "primary key (PERSONID))");
				statement.close();

				statement = con.createStatement();
				// This column order fixes the indexes used by getTestSession: 1 SESSIONID, 2
				// PERSONID, 3-5 test date, 6-8 age, 9-13 tester to degree, 14-41 the 28 raw
				// values, 42 confidence, 43-46 comparisons, 47-53 significances, 54-62 comments,
				// 63 MODIFICATION.
				statement.execute("CREATE TABLE IF NOT EXISTS WISC5SESSION ("
						+ "SESSIONID INTEGER NOT NULL AUTO_INCREMENT,"
						// Zuordnung
						+ "PERSONID BIGINT NOT NULL,"
						// Testsessiendaten:
						// Testzeitpunkt
						+ "TESTYEAR SMALLINT NOT NULL,"
						+ "TESTMONTH SMALLINT NOT NULL,"
						+ "TESTDAY SMALLINT NOT NULL,"
						// Alter
						+ "AGEYEAR SMALLINT NOT NULL,"
						+ "AGEMONTH SMALLINT NOT NULL,"
						+ "AGEDAY SMALLINT NOT NULL,"
						// Testleiter
						+ "TESTER VARCHAR(100) NOT NULL,"
						+ "LOCATION VARCHAR(100) NOT NULL,"
						+ "GRADE SMALLINT NOT NULL,"
						+ "SCHOOLNAME VARCHAR(100) NOT NULL,"
						+ "DEGREE SMALLINT NOT NULL,"
						// Testergebnisse
						+ "RAWDATA01 SMALLINT NOT NULL, RAWDATA02 SMALLINT NOT NULL, RAWDATA03 SMALLINT NOT NULL, RAWDATA04 SMALLINT NOT NULL, RAWDATA05 SMALLINT NOT NULL, RAWDATA06 SMALLINT NOT NULL, RAWDATA07 SMALLINT NOT NULL, RAWDATA08 SMALLINT NOT NULL, "
						+ "RAWDATA09 SMALLINT NOT NULL, RAWDATA10 SMALLINT NOT NULL, RAWDATA11 SMALLINT NOT NULL, RAWDATA12 SMALLINT NOT NULL, RAWDATA13 SMALLINT NOT NULL, RAWDATA14 SMALLINT NOT NULL, RAWDATA15 SMALLINT NOT NULL, RAWDATA16 SMALLINT NOT NULL, "
						+ "RAWDATA17 SMALLINT NOT NULL, RAWDATA18 SMALLINT NOT NULL, RAWDATA19 SMALLINT NOT NULL, RAWDATA20 SMALLINT NOT NULL, RAWDATA21 SMALLINT NOT NULL, RAWDATA22 SMALLINT NOT NULL, RAWDATA23 SMALLINT NOT NULL, RAWDATA24 SMALLINT NOT NULL, "
						+ "RAWDATA25 SMALLINT NOT NULL, RAWDATA26 SMALLINT NOT NULL, RAWDATA27 SMALLINT NOT NULL, RAWDATA28 SMALLINT NOT NULL, "
						+ "CONFIDENCE TINYINT NOT NULL, "
						+ "COMPARISON1 TINYINT NOT NULL, COMPARISON2 TINYINT NOT NULL, COMPARISON3 TINYINT NOT NULL, COMPARISON4 TINYINT NOT NULL, "
						+ "SIGNIFICANCE1 TINYINT NOT NULL, SIGNIFICANCE2 TINYINT NOT NULL, SIGNIFICANCE3 TINYINT NOT NULL, SIGNIFICANCE4 TINYINT NOT NULL, "
						+ "SIGNIFICANCE5 TINYINT NOT NULL, SIGNIFICANCE6 TINYINT NOT NULL, SIGNIFICANCE7 TINYINT NOT NULL, "
						+ "COMMENTS1 VARCHAR(300) NOT NULL, COMMENTS2 VARCHAR(300) NOT NULL, COMMENTS3 VARCHAR(300) NOT NULL, COMMENTS4 VARCHAR(300) NOT NULL, "
						+ "COMMENTS5 VARCHAR(300) NOT NULL, COMMENTS6 VARCHAR(300) NOT NULL, COMMENTS7 VARCHAR(300) NOT NULL, COMMENTS8 VARCHAR(300) NOT NULL, "
						+ "COMMENTS9 VARCHAR(300) NOT NULL, "

						+ "MODIFICATION BIGINT NOT NULL, "
						+ "primary key (SESSIONID)"
						+ ")");
				statement.close();

				// Naming the key column makes getGeneratedKeys return the new PERSONID, which
				// insertPerson hands back to its caller.
				insertPerson = con.prepareStatement("INSERT INTO WISC5PERSON "
						+ "(FIRSTNAME, LASTNAME, BIRTHYEAR, BIRTHMONTH, BIRTHDAY, COMMENTS, SEX, STREET, STREETNUMBER, PLZ, DOMICILE, HANDEDNESS, TESTID, MODIFICATION) "
						+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new String[]{"PERSONID"});
				// Parameters 1-14 follow the insert order; parameter 15 is the PERSONID of the row
				// to change.
				updatePerson = con.prepareStatement("UPDATE WISC5PERSON SET "
						+ "FIRSTNAME=?, LASTNAME=?, BIRTHYEAR=?, BIRTHMONTH=?, BIRTHDAY=?, COMMENTS=?, SEX=?, "
						+ "STREET=?, STREETNUMBER=?, PLZ=?, DOMICILE=?, HANDEDNESS=?, TESTID=?, MODIFICATION=? "
						+ "WHERE PERSONID = ?");
				loadPerson = con.prepareStatement("SELECT * FROM WISC5PERSON WHERE PERSONID = ?");
				loadSession = con.prepareStatement("SELECT * FROM WISC5SESSION WHERE SESSIONID = ?");
				loadSessionsOfPerson = con.prepareStatement("SELECT * FROM WISC5SESSION WHERE PERSONID = ?");
				// Takes 62 parameters: PERSONID first, then the session columns in table order up
				// to MODIFICATION. That is one fewer than the table's 63 columns because SESSIONID
				// is generated.
				insertSession = con.prepareStatement("INSERT INTO WISC5SESSION"
						+ "(PERSONID, "
						+ "TESTYEAR, TESTMONTH, TESTDAY, AGEYEAR, AGEMONTH, AGEDAY, TESTER, LOCATION, GRADE, SCHOOLNAME, DEGREE, "
						+ "RAWDATA01, RAWDATA02, RAWDATA03, RAWDATA04, RAWDATA05, RAWDATA06, RAWDATA07, RAWDATA08, "
						+ "RAWDATA09, RAWDATA10, RAWDATA11, RAWDATA12, RAWDATA13, RAWDATA14, RAWDATA15, RAWDATA16, "
						+ "RAWDATA17, RAWDATA18, RAWDATA19, RAWDATA20, RAWDATA21, RAWDATA22, RAWDATA23, RAWDATA24, "
						+ "RAWDATA25, RAWDATA26, RAWDATA27, RAWDATA28, "
						+ "CONFIDENCE, "
						+ "COMPARISON1, COMPARISON2, COMPARISON3, COMPARISON4, "
						+ "SIGNIFICANCE1, SIGNIFICANCE2, SIGNIFICANCE3, SIGNIFICANCE4, SIGNIFICANCE5, SIGNIFICANCE6, SIGNIFICANCE7, "
						+ "COMMENTS1, COMMENTS2, COMMENTS3, COMMENTS4, COMMENTS5, COMMENTS6, COMMENTS7, COMMENTS8, COMMENTS9, MODIFICATION) "
						+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
						+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
						+ "?, ?, ?, ?, "
						+ "?, ?, ?, ?, ?, ?, ?, "
						+ "?, ?, ?, ?, ?, ?, ?, ?, ?, "
						+ "?)", new String[]{"SESSIONID"});
				// Also takes 62 parameters: the 61 session columns from TESTYEAR to MODIFICATION,
				// then the SESSIONID in the WHERE clause.
				updateSession = con.prepareStatement("UPDATE WISC5SESSION SET "
						+ "TESTYEAR=?, TESTMONTH=?, TESTDAY=?, AGEYEAR=?, AGEMONTH=?, AGEDAY=?, TESTER=?, LOCATION=?, GRADE=?, SCHOOLNAME=?, DEGREE=?, "
						+ "RAWDATA01=?, RAWDATA02=?, RAWDATA03=?, RAWDATA04=?, RAWDATA05=?, RAWDATA06=?, RAWDATA07=?, RAWDATA08=?, "
						+ "RAWDATA09=?, RAWDATA10=?, RAWDATA11=?, RAWDATA12=?, RAWDATA13=?, RAWDATA14=?, RAWDATA15=?, RAWDATA16=?, "
						+ "RAWDATA17=?, RAWDATA18=?, RAWDATA19=?, RAWDATA20=?, RAWDATA21=?, RAWDATA22=?, RAWDATA23=?, RAWDATA24=?, "
						+ "RAWDATA25=?, RAWDATA26=?, RAWDATA27=?, RAWDATA28=?, "
						+ "CONFIDENCE=?, "
						+ "COMPARISON1=?, COMPARISON2=?, COMPARISON3=?, COMPARISON4=?, "
						+ "SIGNIFICANCE1=?, SIGNIFICANCE2=?, SIGNIFICANCE3=?, SIGNIFICANCE4=?, SIGNIFICANCE5=?, SIGNIFICANCE6=?, SIGNIFICANCE7=?, "
						+ "COMMENTS1=?, COMMENTS2=?, COMMENTS3=?, COMMENTS4=?, COMMENTS5=?, COMMENTS6=?, COMMENTS7=?, COMMENTS8=?, COMMENTS9=?, MODIFICATION=? "
						+ "WHERE SESSIONID = ?");
				removeSession = con.prepareStatement("DELETE FROM WISC5SESSION WHERE (SESSIONID = ?)");

			} else if(postgresql) {
				Statement statement = con.createStatement();
				statement.execute("CREATE TABLE IF NOT EXISTS WISC5PERSON("
						+ "PERSONID SERIAL PRIMARY KEY,"
						// persönliche Daten
						+ "FIRSTNAME VARCHAR(100) NOT NULL,"
						+ "LASTNAME VARCHAR(100) NOT NULL,"
						+ "BIRTHYEAR SMALLINT NOT NULL,"
						+ "BIRTHMONTH SMALLINT NOT NULL,"
						+ "BIRTHDAY SMALLINT NOT NULL,"
						+ "COMMENTS VARCHAR(2000),"
						+ "SEX SMALLINT NOT NULL, "
						// Adresse
						+ "STREET VARCHAR(100) NOT NULL,"
						+ "STREETNUMBER VARCHAR(5) NOT NULL,"
						+ "PLZ INT NOT NULL,"
						+ "DOMICILE VARCHAR(100) NOT NULL,"
						// Zusatzdaten
						+ "HANDEDNESS SMALLINT NOT NULL,"
						+ "TESTID  VARCHAR(20) NOT NULL,"
						
						+ "MODIFICATION BIGINT NOT NULL"
						+ ")");
				statement.close();

				statement = con.createStatement();
				statement.execute("CREATE TABLE IF NOT EXISTS WISC5SESSION ("
						+ "SESSIONID SERIAL PRIMARY KEY,"
						// Zuordnung
						+ "PERSONID BIGINT NOT NULL,"
						// Testsessiendaten:
						// Testzeitpunkt
						+ "TESTYEAR SMALLINT NOT NULL,"
						+ "TESTMONTH SMALLINT NOT NULL,"
						+ "TESTDAY SMALLINT NOT NULL,"
						// Alter
						+ "AGEYEAR SMALLINT NOT NULL,"
						+ "AGEMONTH SMALLINT NOT NULL,"
						+ "AGEDAY SMALLINT NOT NULL,"
						// Testleiter
						+ "TESTER VARCHAR(100) NOT NULL,"
						+ "LOCATION VARCHAR(100) NOT NULL,"
						+ "GRADE SMALLINT NOT NULL,"
						+ "SCHOOLNAME VARCHAR(100) NOT NULL,"
						+ "DEGREE SMALLINT NOT NULL,"
						// Testergebnisse
						+ "RAWDATA01 SMALLINT NOT NULL, RAWDATA02 SMALLINT NOT NULL, RAWDATA03 SMALLINT NOT NULL, RAWDATA04 SMALLINT NOT NULL, RAWDATA05 SMALLINT NOT NULL, RAWDATA06 SMALLINT NOT NULL, RAWDATA07 SMALLINT NOT NULL, RAWDATA08 SMALLINT NOT NULL, "
						+ "RAWDATA09 SMALLINT NOT NULL, RAWDATA10 SMALLINT NOT NULL, RAWDATA11 SMALLINT NOT NULL, RAWDATA12 SMALLINT NOT NULL, RAWDATA13 SMALLINT NOT NULL, RAWDATA14 SMALLINT NOT NULL, RAWDATA15 SMALLINT NOT NULL, RAWDATA16 SMALLINT NOT NULL, "
						+ "RAWDATA17 SMALLINT NOT NULL, RAWDATA18 SMALLINT NOT NULL, RAWDATA19 SMALLINT NOT NULL, RAWDATA20 SMALLINT NOT NULL, RAWDATA21 SMALLINT NOT NULL, RAWDATA22 SMALLINT NOT NULL, RAWDATA23 SMALLINT NOT NULL, RAWDATA24 SMALLINT NOT NULL, "
						+ "RAWDATA25 SMALLINT NOT NULL, RAWDATA26 SMALLINT NOT NULL, RAWDATA27 SMALLINT NOT NULL, RAWDATA28 SMALLINT NOT NULL, "
						+ "CONFIDENCE SMALLINT NOT NULL, "
						+ "COMPARISON1 SMALLINT NOT NULL, COMPARISON2 SMALLINT NOT NULL, COMPARISON3 SMALLINT NOT NULL, COMPARISON4 SMALLINT NOT NULL, "
						+ "SIGNIFICANCE1 SMALLINT NOT NULL, SIGNIFICANCE2 SMALLINT NOT NULL, SIGNIFICANCE3 SMALLINT NOT NULL, SIGNIFICANCE4 SMALLINT NOT NULL, "
						+ "SIGNIFICANCE5 SMALLINT NOT NULL, SIGNIFICANCE6 SMALLINT NOT NULL, SIGNIFICANCE7 SMALLINT NOT NULL, "
						+ "COMMENTS1 VARCHAR(300) NOT NULL, COMMENTS2 VARCHAR(300) NOT NULL, COMMENTS3 VARCHAR(300) NOT NULL, COMMENTS4 VARCHAR(300) NOT NULL, "
						+ "COMMENTS5 VARCHAR(300) NOT NULL, COMMENTS6 VARCHAR(300) NOT NULL, COMMENTS7 VARCHAR(300) NOT NULL, COMMENTS8 VARCHAR(300) NOT NULL, "
						+ "COMMENTS9 VARCHAR(300) NOT NULL, "

						+ "MODIFICATION BIGINT NOT NULL"
						+ ")");
				statement.close();

				// Key column names are lowercase here because PostgreSQL folds unquoted
				// identifiers to lowercase, and the generated key is looked up by that name.
				insertPerson = con.prepareStatement("INSERT INTO WISC5PERSON "
						+ "(FIRSTNAME, LASTNAME, BIRTHYEAR, BIRTHMONTH, BIRTHDAY, COMMENTS, SEX, STREET, STREETNUMBER, PLZ, DOMICILE, HANDEDNESS, TESTID, MODIFICATION) "
						+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new String[]{"personid"});
				updatePerson = con.prepareStatement("UPDATE WISC5PERSON SET "
						+ "FIRSTNAME=?, LASTNAME=?, BIRTHYEAR=?, BIRTHMONTH=?, BIRTHDAY=?, COMMENTS=?, SEX=?, "
						+ "STREET=?, STREETNUMBER=?, PLZ=?, DOMICILE=?, HANDEDNESS=?, TESTID=?, MODIFICATION=? "
						+ "WHERE PERSONID = ?");
				loadPerson = con.prepareStatement("SELECT * FROM WISC5PERSON WHERE PERSONID = ?");
				loadSession = con.prepareStatement("SELECT * FROM WISC5SESSION WHERE SESSIONID = ?");
				loadSessionsOfPerson = con.prepareStatement("SELECT * FROM WISC5SESSION WHERE PERSONID = ?");
				insertSession = con.prepareStatement("INSERT INTO WISC5SESSION"
						+ "(PERSONID, "
						+ "TESTYEAR, TESTMONTH, TESTDAY, AGEYEAR, AGEMONTH, AGEDAY, TESTER, LOCATION, GRADE, SCHOOLNAME, DEGREE, "
						+ "RAWDATA01, RAWDATA02, RAWDATA03, RAWDATA04, RAWDATA05, RAWDATA06, RAWDATA07, RAWDATA08, "
						+ "RAWDATA09, RAWDATA10, RAWDATA11, RAWDATA12, RAWDATA13, RAWDATA14, RAWDATA15, RAWDATA16, "
						+ "RAWDATA17, RAWDATA18, RAWDATA19, RAWDATA20, RAWDATA21, RAWDATA22, RAWDATA23, RAWDATA24, "
						+ "RAWDATA25, RAWDATA26, RAWDATA27, RAWDATA28, "
						+ "CONFIDENCE, "
						+ "COMPARISON1, COMPARISON2, COMPARISON3, COMPARISON4, "
						+ "SIGNIFICANCE1, SIGNIFICANCE2, SIGNIFICANCE3, SIGNIFICANCE4, SIGNIFICANCE5, SIGNIFICANCE6, SIGNIFICANCE7, "
						+ "COMMENTS1, COMMENTS2, COMMENTS3, COMMENTS4, COMMENTS5, COMMENTS6, COMMENTS7, COMMENTS8, COMMENTS9, MODIFICATION) "
						+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
						+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
						+ "?, ?, ?, ?, "
						+ "?, ?, ?, ?, ?, ?, ?, "
						+ "?, ?, ?, ?, ?, ?, ?, ?, ?, "
						+ "?)", new String[]{"sessionid"});
				updateSession = con.prepareStatement("UPDATE WISC5SESSION SET "
						+ "TESTYEAR=?, TESTMONTH=?, TESTDAY=?, AGEYEAR=?, AGEMONTH=?, AGEDAY=?, TESTER=?, LOCATION=?, GRADE=?, SCHOOLNAME=?, DEGREE=?, "
						+ "RAWDATA01=?, RAWDATA02=?, RAWDATA03=?, RAWDATA04=?, RAWDATA05=?, RAWDATA06=?, RAWDATA07=?, RAWDATA08=?, "
						+ "RAWDATA09=?, RAWDATA10=?, RAWDATA11=?, RAWDATA12=?, RAWDATA13=?, RAWDATA14=?, RAWDATA15=?, RAWDATA16=?, "
						+ "RAWDATA17=?, RAWDATA18=?, RAWDATA19=?, RAWDATA20=?, RAWDATA21=?, RAWDATA22=?, RAWDATA23=?, RAWDATA24=?, "
						+ "RAWDATA25=?, RAWDATA26=?, RAWDATA27=?, RAWDATA28=?, "
						+ "CONFIDENCE=?, "
						+ "COMPARISON1=?, COMPARISON2=?, COMPARISON3=?, COMPARISON4=?, "
						+ "SIGNIFICANCE1=?, SIGNIFICANCE2=?, SIGNIFICANCE3=?, SIGNIFICANCE4=?, SIGNIFICANCE5=?, SIGNIFICANCE6=?, SIGNIFICANCE7=?, "
						+ "COMMENTS1=?, COMMENTS2=?, COMMENTS3=?, COMMENTS4=?, COMMENTS5=?, COMMENTS6=?, COMMENTS7=?, COMMENTS8=?, COMMENTS9=?, MODIFICATION=? "
						+ "WHERE SESSIONID = ?");
				removeSession = con.prepareStatement("DELETE FROM WISC5SESSION WHERE (SESSIONID = ?)");
				
			} else if(mssql) {
				Statement statement = con.createStatement();
				// The lookup in SYSOBJECTS for a user table (XTYPE 'U') of that name takes the
				// place of CREATE TABLE IF NOT EXISTS, so the table is created only when none
				// exists yet.
				statement.execute("IF NOT EXISTS (SELECT * FROM SYSOBJECTS WHERE NAME='WISC5PERSON' AND XTYPE='U') "
						+ "CREATE TABLE WISC5PERSON("
						+ "PERSONID INT IDENTITY NOT NULL PRIMARY KEY,"
						// persönliche Daten
						+ "FIRSTNAME VARCHAR(100) NOT NULL,"
						+ "LASTNAME VARCHAR(100) NOT NULL,"
						+ "BIRTHYEAR SMALLINT NOT NULL,"
						+ "BIRTHMONTH SMALLINT NOT NULL,"
						+ "BIRTHDAY SMALLINT NOT NULL,"
						+ "COMMENTS VARCHAR(2000),"
						+ "SEX TINYINT NOT NULL, "
						// Adresse
						+ "STREET VARCHAR(100) NOT NULL,"
						+ "STREETNUMBER VARCHAR(5) NOT NULL,"
						+ "PLZ INT NOT NULL,"
						+ "DOMICILE VARCHAR(100) NOT NULL,"
						// Zusatzdaten
						+ "HANDEDNESS TINYINT NOT NULL,"
						+ "TESTID  VARCHAR(20) NOT NULL,"
						
						+ "MODIFICATION BIGINT NOT NULL)");
				statement.close();

				statement = con.createStatement();
				statement.execute("IF NOT EXISTS (SELECT * FROM SYSOBJECTS WHERE NAME='WISC5SESSION' AND XTYPE='U') "
						+ "CREATE TABLE WISC5SESSION ("
						+ "SESSIONID INT IDENTITY NOT NULL PRIMARY KEY,"
						// Zuordnung
						+ "PERSONID BIGINT NOT NULL,"
						// Testsessiendaten:
						// Testzeitpunkt
						+ "TESTYEAR SMALLINT NOT NULL,"
						+ "TESTMONTH SMALLINT NOT NULL,"
						+ "TESTDAY SMALLINT NOT NULL,"
						// Alter
						+ "AGEYEAR SMALLINT NOT NULL,"
						+ "AGEMONTH SMALLINT NOT NULL,"
						+ "AGEDAY SMALLINT NOT NULL,"
						// Testleiter
						+ "TESTER VARCHAR(100) NOT NULL,"
						+ "LOCATION VARCHAR(100) NOT NULL,"
						+ "GRADE SMALLINT NOT NULL,"
						+ "SCHOOLNAME VARCHAR(100) NOT NULL,"
						+ "DEGREE SMALLINT NOT NULL,"
						// Testergebnisse
						+ "RAWDATA01 SMALLINT NOT NULL, RAWDATA02 SMALLINT NOT NULL, RAWDATA03 SMALLINT NOT NULL, RAWDATA04 SMALLINT NOT NULL, RAWDATA05 SMALLINT NOT NULL, RAWDATA06 SMALLINT NOT NULL, RAWDATA07 SMALLINT NOT NULL, RAWDATA08 SMALLINT NOT NULL, "
						+ "RAWDATA09 SMALLINT NOT NULL, RAWDATA10 SMALLINT NOT NULL, RAWDATA11 SMALLINT NOT NULL, RAWDATA12 SMALLINT NOT NULL, RAWDATA13 SMALLINT NOT NULL, RAWDATA14 SMALLINT NOT NULL, RAWDATA15 SMALLINT NOT NULL, RAWDATA16 SMALLINT NOT NULL, "
						+ "RAWDATA17 SMALLINT NOT NULL, RAWDATA18 SMALLINT NOT NULL, RAWDATA19 SMALLINT NOT NULL, RAWDATA20 SMALLINT NOT NULL, RAWDATA21 SMALLINT NOT NULL, RAWDATA22 SMALLINT NOT NULL, RAWDATA23 SMALLINT NOT NULL, RAWDATA24 SMALLINT NOT NULL, "
						+ "RAWDATA25 SMALLINT NOT NULL, RAWDATA26 SMALLINT NOT NULL, RAWDATA27 SMALLINT NOT NULL, RAWDATA28 SMALLINT NOT NULL, "
						+ "CONFIDENCE TINYINT NOT NULL, "
						+ "COMPARISON1 TINYINT NOT NULL, COMPARISON2 TINYINT NOT NULL, COMPARISON3 TINYINT NOT NULL, COMPARISON4 TINYINT NOT NULL, "
						+ "SIGNIFICANCE1 TINYINT NOT NULL, SIGNIFICANCE2 TINYINT NOT NULL, SIGNIFICANCE3 TINYINT NOT NULL, SIGNIFICANCE4 TINYINT NOT NULL, "
						+ "SIGNIFICANCE5 TINYINT NOT NULL, SIGNIFICANCE6 TINYINT NOT NULL, SIGNIFICANCE7 TINYINT NOT NULL, "
						+ "COMMENTS1 VARCHAR(300) NOT NULL, COMMENTS2 VARCHAR(300) NOT NULL, COMMENTS3 VARCHAR(300) NOT NULL, COMMENTS4 VARCHAR(300) NOT NULL, "
						+ "COMMENTS5 VARCHAR(300) NOT NULL, COMMENTS6 VARCHAR(300) NOT NULL, COMMENTS7 VARCHAR(300) NOT NULL, COMMENTS8 VARCHAR(300) NOT NULL, "
						+ "COMMENTS9 VARCHAR(300) NOT NULL, "

						+ "MODIFICATION BIGINT NOT NULL)");
				statement.close();

				insertPerson = con.prepareStatement("INSERT INTO WISC5PERSON "
						+ "(FIRSTNAME, LASTNAME, BIRTHYEAR, BIRTHMONTH, BIRTHDAY, COMMENTS, SEX, STREET, STREETNUMBER, PLZ, DOMICILE, HANDEDNESS, TESTID, MODIFICATION) "
						+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new String[]{"PERSONID"});
				updatePerson = con.prepareStatement("UPDATE WISC5PERSON SET "
						+ "FIRSTNAME=?, LASTNAME=?, BIRTHYEAR=?, BIRTHMONTH=?, BIRTHDAY=?, COMMENTS=?, SEX=?, "
						+ "STREET=?, STREETNUMBER=?, PLZ=?, DOMICILE=?, HANDEDNESS=?, TESTID=?, MODIFICATION=? "
						+ "WHERE PERSONID = ?");
				loadPerson = con.prepareStatement("SELECT * FROM WISC5PERSON WHERE PERSONID = ?");
				loadSession = con.prepareStatement("SELECT * FROM WISC5SESSION WHERE SESSIONID = ?");
				loadSessionsOfPerson = con.prepareStatement("SELECT * FROM WISC5SESSION WHERE PERSONID = ?");
				insertSession = con.prepareStatement("INSERT INTO WISC5SESSION"
						+ "(PERSONID, "
						+ "TESTYEAR, TESTMONTH, TESTDAY, AGEYEAR, AGEMONTH, AGEDAY, TESTER, LOCATION, GRADE, SCHOOLNAME, DEGREE, "
						+ "RAWDATA01, RAWDATA02, RAWDATA03, RAWDATA04, RAWDATA05, RAWDATA06, RAWDATA07, RAWDATA08, "
						+ "RAWDATA09, RAWDATA10, RAWDATA11, RAWDATA12, RAWDATA13, RAWDATA14, RAWDATA15, RAWDATA16, "
						+ "RAWDATA17, RAWDATA18, RAWDATA19, RAWDATA20, RAWDATA21, RAWDATA22, RAWDATA23, RAWDATA24, "
						+ "RAWDATA25, RAWDATA26, RAWDATA27, RAWDATA28, "
						+ "CONFIDENCE, "
						+ "COMPARISON1, COMPARISON2, COMPARISON3, COMPARISON4, "
						+ "SIGNIFICANCE1, SIGNIFICANCE2, SIGNIFICANCE3, SIGNIFICANCE4, SIGNIFICANCE5, SIGNIFICANCE6, SIGNIFICANCE7, "
						+ "COMMENTS1, COMMENTS2, COMMENTS3, COMMENTS4, COMMENTS5, COMMENTS6, COMMENTS7, COMMENTS8, COMMENTS9, MODIFICATION) "
						+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
						+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
						+ "?, ?, ?, ?, "
						+ "?, ?, ?, ?, ?, ?, ?, "
						+ "?, ?, ?, ?, ?, ?, ?, ?, ?, "
						+ "?)", new String[]{"SESSIONID"});
				updateSession = con.prepareStatement("UPDATE WISC5SESSION SET "
						+ "TESTYEAR=?, TESTMONTH=?, TESTDAY=?, AGEYEAR=?, AGEMONTH=?, AGEDAY=?, TESTER=?, LOCATION=?, GRADE=?, SCHOOLNAME=?, DEGREE=?, "
						+ "RAWDATA01=?, RAWDATA02=?, RAWDATA03=?, RAWDATA04=?, RAWDATA05=?, RAWDATA06=?, RAWDATA07=?, RAWDATA08=?, "
						+ "RAWDATA09=?, RAWDATA10=?, RAWDATA11=?, RAWDATA12=?, RAWDATA13=?, RAWDATA14=?, RAWDATA15=?, RAWDATA16=?, "
						+ "RAWDATA17=?, RAWDATA18=?, RAWDATA19=?, RAWDATA20=?, RAWDATA21=?, RAWDATA22=?, RAWDATA23=?, RAWDATA24=?, "
						+ "RAWDATA25=?, RAWDATA26=?, RAWDATA27=?, RAWDATA28=?, "
						+ "CONFIDENCE=?, "
						+ "COMPARISON1=?, COMPARISON2=?, COMPARISON3=?, COMPARISON4=?, "
						+ "SIGNIFICANCE1=?, SIGNIFICANCE2=?, SIGNIFICANCE3=?, SIGNIFICANCE4=?, SIGNIFICANCE5=?, SIGNIFICANCE6=?, SIGNIFICANCE7=?, "
						+ "COMMENTS1=?, COMMENTS2=?, COMMENTS3=?, COMMENTS4=?, COMMENTS5=?, COMMENTS6=?, COMMENTS7=?, COMMENTS8=?, COMMENTS9=?, MODIFICATION=? "
						+ "WHERE SESSIONID = ?");
				removeSession = con.prepareStatement("DELETE FROM WISC5SESSION WHERE (SESSIONID = ?)");
				
			} else {
				Statement statement = con.createStatement();
				statement.execute("CREATE TABLE IF NOT EXISTS WISC5PERSON("
						+ "PERSONID IDENTITY PRIMARY KEY,"
						// persönliche Daten
						+ "FIRSTNAME VARCHAR(100) NOT NULL,"
						+ "LASTNAME VARCHAR(100) NOT NULL,"
						+ "BIRTHYEAR SMALLINT NOT NULL,"
						+ "BIRTHMONTH SMALLINT NOT NULL,"
						+ "BIRTHDAY SMALLINT NOT NULL,"
						+ "COMMENTS VARCHAR(2000),"
						+ "SEX TINYINT NOT NULL, "
						// Adresse
						+ "STREET VARCHAR(100) NOT NULL,"
						+ "STREETNUMBER VARCHAR(5) NOT NULL,"
						+ "PLZ INT NOT NULL,"
						+ "DOMICILE VARCHAR(100) NOT NULL,"
						// Zusatzdaten
						+ "HANDEDNESS TINYINT NOT NULL,"
						+ "TESTID  VARCHAR(20) NOT NULL,"			
						+ "MODIFICATION BIGINT NOT NULL"
						+ ")");
				statement.close();

				statement = con.createStatement();
				statement.execute("CREATE TABLE IF NOT EXISTS WISC5SESSION ("
						+ "SESSIONID IDENTITY PRIMARY KEY,"
						// Zuordnung
						+ "PERSONID BIGINT NOT NULL,"
						// Testsessiendaten:
						// Testzeitpunkt
						+ "TESTYEAR SMALLINT NOT NULL,"
						+ "TESTMONTH SMALLINT NOT NULL,"
						+ "TESTDAY SMALLINT NOT NULL,"
						// Alter
						+ "AGEYEAR SMALLINT NOT NULL,"
						+ "AGEMONTH SMALLINT NOT NULL,"
						+ "AGEDAY SMALLINT NOT NULL,"
						// Testleiter
						+ "TESTER VARCHAR(100) NOT NULL,"
						+ "LOCATION VARCHAR(100) NOT NULL,"
						+ "GRADE SMALLINT NOT NULL,"
						+ "SCHOOLNAME VARCHAR(100) NOT NULL,"
						+ "DEGREE SMALLINT NOT NULL,"
						// Testergebnisse
						+ "RAWDATA01 SMALLINT NOT NULL, RAWDATA02 SMALLINT NOT NULL, RAWDATA03 SMALLINT NOT NULL, RAWDATA04 SMALLINT NOT NULL, RAWDATA05 SMALLINT NOT NULL, RAWDATA06 SMALLINT NOT NULL, RAWDATA07 SMALLINT NOT NULL, RAWDATA08 SMALLINT NOT NULL, "
						+ "RAWDATA09 SMALLINT NOT NULL, RAWDATA10 SMALLINT NOT NULL, RAWDATA11 SMALLINT NOT NULL, RAWDATA12 SMALLINT NOT NULL, RAWDATA13 SMALLINT NOT NULL, RAWDATA14 SMALLINT NOT NULL, RAWDATA15 SMALLINT NOT NULL, RAWDATA16 SMALLINT NOT NULL, "
						+ "RAWDATA17 SMALLINT NOT NULL, RAWDATA18 SMALLINT NOT NULL, RAWDATA19 SMALLINT NOT NULL, RAWDATA20 SMALLINT NOT NULL, RAWDATA21 SMALLINT NOT NULL, RAWDATA22 SMALLINT NOT NULL, RAWDATA23 SMALLINT NOT NULL, RAWDATA24 SMALLINT NOT NULL, "
						+ "RAWDATA25 SMALLINT NOT NULL, RAWDATA26 SMALLINT NOT NULL, RAWDATA27 SMALLINT NOT NULL, RAWDATA28 SMALLINT NOT NULL, "
						+ "CONFIDENCE TINYINT NOT NULL, "
						+ "COMPARISON1 TINYINT NOT NULL, COMPARISON2 TINYINT NOT NULL, COMPARISON3 TINYINT NOT NULL, COMPARISON4 TINYINT NOT NULL, "
						+ "SIGNIFICANCE1 TINYINT NOT NULL, SIGNIFICANCE2 TINYINT NOT NULL, SIGNIFICANCE3 TINYINT NOT NULL, SIGNIFICANCE4 TINYINT NOT NULL, "
						+ "SIGNIFICANCE5 TINYINT NOT NULL, SIGNIFICANCE6 TINYINT NOT NULL, SIGNIFICANCE7 TINYINT NOT NULL, "
						+ "COMMENTS1 VARCHAR(300) NOT NULL, COMMENTS2 VARCHAR(300) NOT NULL, COMMENTS3 VARCHAR(300) NOT NULL, COMMENTS4 VARCHAR(300) NOT NULL, "
						+ "COMMENTS5 VARCHAR(300) NOT NULL, COMMENTS6 VARCHAR(300) NOT NULL, COMMENTS7 VARCHAR(300) NOT NULL, COMMENTS8 VARCHAR(300) NOT NULL, "
						+ "COMMENTS9 VARCHAR(300) NOT NULL, "

						+ "MODIFICATION BIGINT NOT NULL"
						+ ")");
				statement.close();

				insertPerson = con.prepareStatement("INSERT INTO WISC5PERSON "
						+ "(FIRSTNAME, LASTNAME, BIRTHYEAR, BIRTHMONTH, BIRTHDAY, COMMENTS, SEX, STREET, STREETNUMBER, PLZ, DOMICILE, HANDEDNESS, TESTID, MODIFICATION) "
						+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new String[]{"PERSONID"});
				updatePerson = con.prepareStatement("UPDATE WISC5PERSON SET "
						+ "FIRSTNAME=?, LASTNAME=?, BIRTHYEAR=?, BIRTHMONTH=?, BIRTHDAY=?, COMMENTS=?, SEX=?, "
						+ "STREET=?, STREETNUMBER=?, PLZ=?, DOMICILE=?, HANDEDNESS=?, TESTID=?, MODIFICATION=? "
						+ "WHERE PERSONID = ?");
				loadPerson = con.prepareStatement("SELECT * FROM WISC5PERSON WHERE PERSONID = ?");
				loadSession = con.prepareStatement("SELECT * FROM WISC5SESSION WHERE SESSIONID = ?");
				loadSessionsOfPerson = con.prepareStatement("SELECT * FROM WISC5SESSION WHERE PERSONID = ?");
				insertSession = con.prepareStatement("INSERT INTO WISC5SESSION"
						+ "(PERSONID, "
						+ "TESTYEAR, TESTMONTH, TESTDAY, AGEYEAR, AGEMONTH, AGEDAY, TESTER, LOCATION, GRADE, SCHOOLNAME, DEGREE, "
						+ "RAWDATA01, RAWDATA02, RAWDATA03, RAWDATA04, RAWDATA05, RAWDATA06, RAWDATA07, RAWDATA08, "
						+ "RAWDATA09, RAWDATA10, RAWDATA11, RAWDATA12, RAWDATA13, RAWDATA14, RAWDATA15, RAWDATA16, "
						+ "RAWDATA17, RAWDATA18, RAWDATA19, RAWDATA20, RAWDATA21, RAWDATA22, RAWDATA23, RAWDATA24, "
						+ "RAWDATA25, RAWDATA26, RAWDATA27, RAWDATA28, "
						+ "CONFIDENCE, "
						+ "COMPARISON1, COMPARISON2, COMPARISON3, COMPARISON4, "
						+ "SIGNIFICANCE1, SIGNIFICANCE2, SIGNIFICANCE3, SIGNIFICANCE4, SIGNIFICANCE5, SIGNIFICANCE6, SIGNIFICANCE7, "
						+ "COMMENTS1, COMMENTS2, COMMENTS3, COMMENTS4, COMMENTS5, COMMENTS6, COMMENTS7, COMMENTS8, COMMENTS9, MODIFICATION) "
						+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
						+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
						+ "?, ?, ?, ?, "
						+ "?, ?, ?, ?, ?, ?, ?, "
						+ "?, ?, ?, ?, ?, ?, ?, ?, ?, "
						+ "?)", new String[]{"SESSIONID"});
				updateSession = con.prepareStatement("UPDATE WISC5SESSION SET "
						+ "TESTYEAR=?, TESTMONTH=?, TESTDAY=?, AGEYEAR=?, AGEMONTH=?, AGEDAY=?, TESTER=?, LOCATION=?, GRADE=?, SCHOOLNAME=?, DEGREE=?, "
						+ "RAWDATA01=?, RAWDATA02=?, RAWDATA03=?, RAWDATA04=?, RAWDATA05=?, RAWDATA06=?, RAWDATA07=?, RAWDATA08=?, "
						+ "RAWDATA09=?, RAWDATA10=?, RAWDATA11=?, RAWDATA12=?, RAWDATA13=?, RAWDATA14=?, RAWDATA15=?, RAWDATA16=?, "
						+ "RAWDATA17=?, RAWDATA18=?, RAWDATA19=?, RAWDATA20=?, RAWDATA21=?, RAWDATA22=?, RAWDATA23=?, RAWDATA24=?, "
						+ "RAWDATA25=?, RAWDATA26=?, RAWDATA27=?, RAWDATA28=?, "
						+ "CONFIDENCE=?, "
						+ "COMPARISON1=?, COMPARISON2=?, COMPARISON3=?, COMPARISON4=?, "
						+ "SIGNIFICANCE1=?, SIGNIFICANCE2=?, SIGNIFICANCE3=?, SIGNIFICANCE4=?, SIGNIFICANCE5=?, SIGNIFICANCE6=?, SIGNIFICANCE7=?, "
						+ "COMMENTS1=?, COMMENTS2=?, COMMENTS3=?, COMMENTS4=?, COMMENTS5=?, COMMENTS6=?, COMMENTS7=?, COMMENTS8=?, COMMENTS9=?, MODIFICATION=? "
						+ "WHERE SESSIONID = ?");
				removeSession = con.prepareStatement("DELETE FROM WISC5SESSION WHERE (SESSIONID = ?)");
				
			}
			
		} catch (Exception e) {
			new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);
		}
	}

	/**
	 * Inserts a person as a new row and returns the generated PERSONID, or -1 after an error
	 * dialog; the person's own id is neither read nor set.
	 */
	@Override
	public long insertPerson(Person person) {
		long id = -1;
		try {
			// persönliche Daten
			insertPerson.setString(1, chop(person.getFirstName(), 100));
			insertPerson.setString(2, chop(person.getLastName(), 100));
			// Birthday index 0 goes to BIRTHYEAR, 1 to BIRTHMONTH and 2 to BIRTHDAY, matching the
			// order in which getPerson rebuilds the array.
			insertPerson.setInt(3, person.getBirthDay(0));
			insertPerson.setInt(4, person.getBirthDay(1));
			insertPerson.setInt(5, person.getBirthDay(2));
			insertPerson.setString(6, chop(person.getComment(), 2000));
			insertPerson.setInt(7, person.getSex());
			// Adresse
			insertPerson.setString(8, chop(person.getStreet(), 100));
			insertPerson.setString(9, chop(person.getStreetNumber(), 5));
			insertPerson.setInt(10, person.getPlz());
			insertPerson.setString(11, chop(person.getDomicile(), 100));
			// Zusatzdaten
			insertPerson.setInt(12, person.getHandedness());
			insertPerson.setString(13, chop(person.getTestPersonID(), 20));

			// Modifikationszeitpunkt
			insertPerson.setLong(14, System.currentTimeMillis());
			
			
			insertPerson.execute();
			// Relies on the key column named when the statement was prepared. One row was
			// inserted, so next() positions on its key.
			ResultSet set = insertPerson.getGeneratedKeys();
			set.next();
			id = set.getLong(1);
			// Parameters are cleared only after success; every parameter is set again on the next
			// call in any case.
			insertPerson.clearParameters();
		} catch (Exception e) {
			new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);
			return -1;
		}
		return id;
	}

	/**
	 * Overwrites all stored fields of the row whose PERSONID equals person.getId() and stamps a
	 * fresh modification time. Returns an empty string on success or a German error text for the
	 * caller's log; an id matching no row changes nothing and still returns an empty string.
	 */
	@Override
	public String updatePerson(Person person) {
		String log = "";
		try {
			// persönliche Daten
			updatePerson.setString(1, chop(person.getFirstName(), 100));
			updatePerson.setString(2, chop(person.getLastName(), 100));
			updatePerson.setInt(3, person.getBirthDay(0));
			updatePerson.setInt(4, person.getBirthDay(1));
			updatePerson.setInt(5, person.getBirthDay(2));
			updatePerson.setString(6, chop(person.getComment(), 2000));
			updatePerson.setInt(7, person.getSex());
			// Adresse
			updatePerson.setString(8, chop(person.getStreet(), 100));
			updatePerson.setString(9, chop(person.getStreetNumber(), 5));
			updatePerson.setInt(10, person.getPlz());
			updatePerson.setString(11, chop(person.getDomicile(), 100));
			// Zusatzdaten
			updatePerson.setInt(12, person.getHandedness());
			updatePerson.setString(13, chop(person.getTestPersonID(), 20));

			// Modifikationszeitpunkt
			updatePerson.setLong(14, System.currentTimeMillis());
			
			updatePerson.setLong(15, person.getId());
			// Uses execute rather than executeUpdate, so the number of affected rows is never
			// checked.
			updatePerson.execute();
			updatePerson.clearParameters();
		} catch (Exception e) {
			log = "Die Daten der Person " + person.getName() + " konnten nicht übernommen werden.\n\n"
					+ "Fehlercode: " + e.getLocalizedMessage();
			new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);
		}
		return log;
	}

	/**
	 * Lists every person as a label sorted with AscendingPersonComparator. On a database error the
	 * dialog is shown, and the rows read so far are still sorted and returned.
	 */
	@Override
	public ArrayList<PersonLabel> getPersonLabels() {
		ArrayList<PersonLabel> personList = new ArrayList<PersonLabel>();
		ResultSet rs;
		try {
			Statement getPersons = con.createStatement();
			rs = getPersons.executeQuery("select * from WISC5PERSON");
			while (rs.next()) {
				// Reads by position: id, first name, last name, and a date built as day.month.year
				// from columns 6, 5 and 4. A row with year 2012, month 3 and day 7 therefore shows
				// "7.3.2012".
				personList.add(new PersonLabel(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(6) + "." + rs.getString(5) + "."
						+ rs.getString(4)));
			}
			getPersons.close();
		} catch (Exception e) {
			new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);
		}
		// Sorting also runs after an error, on the partial list.
		Collections.sort(personList, new AscendingPersonComparator());
		return personList;
	}

	/**
	 * Returns one label per stored session of the person, in the order the database returns them;
	 * the list is empty when there are none or on error.
	 */
	@Override
	public ArrayList<SessionLabel> getTestSessionLabels(long personid) {
		ArrayList<SessionLabel> sessionList = new ArrayList<SessionLabel>();
		ResultSet rs;
		try {
			Statement getPersons = con.createStatement();
			// The id is a long, so the concatenated text holds only digits and an optional minus
			// sign.
			rs = getPersons.executeQuery("select * from WISC5SESSION where personid = " + personid);
			while (rs.next()) {
				// The label fields are SESSIONID, PERSONID and the test year, month and day from
				// columns 3 to 5.
				sessionList.add(new SessionLabel(rs.getLong(1), rs.getLong(2), rs.getInt(3), rs.getInt(4), rs.getInt(5)));
			}
			getPersons.close();
		} catch (Exception e) {
			new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);
		}
		return sessionList;
	}

	/**
	 * Loads one person by PERSONID and maps each column by position. It returns null after an
	 * error dialog, which includes the no-match case, because reading from a result set not
	 * positioned on a row throws.
	 */
	@Override
	public Person getPerson(long id) {
		Person person = new Person();
		try {
			loadPerson.setLong(1, id);
			ResultSet rs = loadPerson.executeQuery();
			rs.next();
			// Indexes follow the CREATE TABLE order, not the column names, so reordering columns
			// would silently swap fields.
			person.setId(rs.getLong(1));
			// persönliche Daten
			person.setFirstName(rs.getString(2));
			person.setLastName(rs.getString(3));
			int[] birthday = new int[3];
			birthday[0] = rs.getInt(4);
			birthday[1] = rs.getInt(5);
			birthday[2] = rs.getInt(6);
			person.setBirthDay(birthday);
			person.setComment(rs.getString(7));
			person.setSex(rs.getInt(8));
			// Adresse
			person.setStreet(rs.getString(9));
			person.setStreetNumber(rs.getString(10));
			person.setPlz(rs.getInt(11));
			person.setDomicile(rs.getString(12));
			// Zusatzdaten
			person.setHandedness(rs.getInt(13));
			person.setTestPersonID(rs.getString(14));
			
			// MODIFICATION holds the System.currentTimeMillis() value written by the last insert
			// or update.
			person.setModification(rs.getLong(15));
		} catch (Exception e) {
			new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);
			return null;
		}
		return person;
	}

	/**
	 * Loads one session by SESSIONID, with the same positional mapping and null-on-error behaviour
	 * as getPerson.
	 */
	@Override
	public TestSession getTestSession(long sessionid) {
		TestSession session = new TestSession();
		try {
			loadSession.setLong(1, sessionid);
			ResultSet rs = loadSession.executeQuery();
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

			// Raw value i comes from column 14 + i, so raw 0 is column 14 and raw 27 is column 41,
			// leaving 42 for confidence.
			for (int i = 0; i < 28; i++) {
				session.setRawData(i, rs.getInt(i + 14));
			}

			session.setConfidence(rs.getInt(42));
			for (int i = 0; i < 4; i++) {
				session.setComparison(i, rs.getInt(43 + i));
			}
			for (int i = 0; i < 7; i++) {
				session.setSignificance(i, rs.getInt(47 + i));
			}
			// Column 54 + i for i from 0 to 8 covers columns 54 to 62, and 63 is MODIFICATION.
			String[] comments = new String[9];
			for (int i = 0; i < comments.length; i++) {
				comments[i] = rs.getString(54 + i);
			}
			session.setComments(comments);			
			session.setModification(rs.getLong(63));
		} catch (Exception e) {
			new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);
			return null;
		}
		return session;
	}

	/**
	 * Builds full sessions from the labels with one extra query per session. An entry is null
	 * where getTestSession failed, and the array is empty when the person has no sessions.
	 */
	@Override
	public TestSession[] getTestSessions(long personid) {
		ArrayList<SessionLabel> labels = getTestSessionLabels(personid);
		// The array length comes from the label count, so sessions appear in label order.
		TestSession[] sessions = new TestSession[labels.size()];
		for (int i = 0; i < sessions.length; i++) {
			sessions[i] = getTestSession(labels.get(i).getSessionID());
		}
		return sessions;
	}

	/**
	 * Collects the SESSIONIDs of one person through the prepared statement. Errors are only
	 * printed, and the ids read up to that point are still returned.
	 */
	@Override
	public long[] getTestSessionIndexes(long personid) {
		ArrayList<Long> indexes = new ArrayList<Long>();
		try {
			loadSessionsOfPerson.setLong(1, personid);
			ResultSet rs = loadSessionsOfPerson.executeQuery();
			while (rs.next()) {
				indexes.add(rs.getLong(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unboxes the ids into the primitive array that the interface returns.
		long[] ind = new long[indexes.size()];
		for (int i = 0; i < ind.length; i++) {
			ind[i] = indexes.get(i);
		}
		return ind;
	}

	/**
	 * Works like the method above, but over every session in the table regardless of person.
	 */
	@Override
	public long[] getTestSessionIndexes() {
		ArrayList<Long> indexes = new ArrayList<Long>();
		try {
			Statement statement = con.createStatement();
			ResultSet rs = statement.executeQuery("SELECT * FROM WISC5SESSION");
			while (rs.next()) {
				indexes.add(rs.getLong(1));
			}
			statement.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		long[] ind = new long[indexes.size()];
		for (int i = 0; i < ind.length; i++) {
			ind[i] = indexes.get(i);
		}
		return ind;
	}
	
	/**
	 * Deletes each session of the person one by one, concatenating their error texts, then deletes
	 * the person row and any session rows still carrying that PERSONID. An error in the second
	 * part replaces the collected log with a single message.
	 */
	@Override
	public String removePerson(long id) {
		String log = "";
		try {
			long[] indexes = getTestSessionIndexes(id);
			for (int i = 0; i < indexes.length; i++) {
				log += removeTestSession(indexes[i]);
			}
			Statement deletePerson = con.createStatement();
			// Sessions were already removed one by one above; this second delete removes whatever
			// rows still reference the person.
			deletePerson.execute("delete from WISC5PERSON where (personid = " + id + ")");
			deletePerson.execute("delete from WISC5SESSION where(personid = " + id + ")");
			deletePerson.close();
		} catch (Exception e) {
			log = "Der Datensatz konnte nicht gelöscht werden.\n\n" + "Fehlercode: " + e.getLocalizedMessage();
			new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);
		}
		return log;
	}

	/**
	 * Stores a session for the given person, ignoring the session's own PERSONID, and returns the
	 * generated SESSIONID or -1 after an error dialog.
	 */
	@Override
	public long insertTestSession(long personid, TestSession testsession) {
		long id = -1;
		try {
			// Parameter positions are one below the table column positions because SESSIONID is
			// omitted: raw value i goes to 13 + i, confidence to 41, comparisons to 42-45,
			// significances to 46-52, comments to 53-61 and the time stamp to 62.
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
			for (int i = 0; i < 28; i++) {
				insertSession.setInt(13 + i, testsession.getRawData(i));
			}
			insertSession.setInt(41, testsession.getConfidence());
			for (int i = 0; i < 4; i++) {
				insertSession.setInt(42 + i, testsession.getComparison(i));
			}
			for (int i = 0; i < 7; i++) {
				insertSession.setInt(46 + i, testsession.getSignificance(i));
			}
			for (int i = 0; i < 9; i++) {
				// Expects at least nine comments, each cut to the 300-character column width.
				insertSession.setString(53 + i, chop(testsession.getComments()[i], 300));
			}
			
			insertSession.setLong(62, System.currentTimeMillis());
			insertSession.execute();
			ResultSet set = insertSession.getGeneratedKeys();
			set.next();
			id = set.getLong(1);
			insertSession.clearParameters();
			return id;
		} catch (Exception e) {
			id = -1;
			new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);
		}
		return id;

	}

	/**
	 * Delegates using the PERSONID stored in the session itself.
	 */
	@Override
	public long insertTestSession(TestSession testsession) {
		long id = -1;
		id = insertTestSession(testsession.getPersonID(), testsession);
		return id;
	}

	/**
	 * Rewrites every field of the session row identified by getTestSessionID() and refreshes its
	 * modification time. PERSONID is not in the SET list, so a session cannot be moved to another
	 * person here; returns an empty string on success or an error text.
	 */
	@Override
	public String updateTestSession(TestSession testsession) {
		String log = "";
		try {
			// Positions are two below the table columns because SESSIONID and PERSONID are not
			// set: raw value i goes to 12 + i, confidence to 40, comparisons to 41-44,
			// significances to 45-51, comments to 52-60, the time stamp to 61 and the WHERE id to
			// 62.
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
				updateSession.setInt(12 + i, testsession.getRawData(i));
			}
			updateSession.setInt(40, testsession.getConfidence());
			for (int i = 0; i < 4; i++) {
				updateSession.setInt(41 + i, testsession.getComparison(i));
			}
			for (int i = 0; i < 7; i++) {
				updateSession.setInt(45 + i, testsession.getSignificance(i));
			}
			for (int i = 0; i < 9; i++) {
				updateSession.setString(52 + i, chop(testsession.getComments()[i], 300));
			}
			
			updateSession.setLong(61, System.currentTimeMillis());
			updateSession.setLong(62, testsession.getTestSessionID());
			updateSession.executeUpdate();
			updateSession.clearParameters();
			return log;
		} catch (Exception e) {
			log = "Die Daten konnten nicht übernommen werden.\n\n" + "Fehlercode: " + e.getLocalizedMessage();
			new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);
		}
		return log;

	}

	/**
	 * Deletes one session row by id. An id matching no row is not an error and returns an empty
	 * string.
	 */
	@Override
	public String removeTestSession(long sessionid) {
		String log = "";
		try {
			removeSession.setLong(1, sessionid);
			removeSession.execute();
			removeSession.clearParameters();
		} catch (Exception e) {
			log = "Der Datensatz konnte nicht gelöscht werden.\n\n" + "Fehlercode: " + e.getLocalizedMessage();
			new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);
		}
		return log;
	}

	/**
	 * Drops the session table and then the person table in separate attempts, so a failure of the
	 * first still lets the second run; the returned text is empty only if both succeed. The tables
	 * are recreated only by createStatements, which the constructor runs.
	 */
	public String dropDatabase() {
		String message = "";
		try {
			PreparedStatement dropTable = con.prepareStatement("drop table WISC5SESSION");
			dropTable.execute();
			dropTable.close();
		} catch (SQLException e) {
			message = "Datenbank (Testergebnisse) konnte nicht gelöscht werden.";
		}
		try {
			PreparedStatement dropTable = con.prepareStatement("drop table WISC5PERSON");
			dropTable.execute();
			dropTable.close();
		} catch (Exception e) {
			message += "Datenbank (Personen) konnte nicht gelöscht werden.";
		}
		// Printed even when the message is empty.
		System.err.println(message);
		return message;
	}

	/**
	 * Closes the prepared statements and then the connection inside one try; the first exception
	 * skips the remaining closes and is discarded.
	 */
	@Override
	public void disconnect() {
		try {
			insertPerson.close();
			updatePerson.close();
			loadPerson.close();
			loadSession.close();
			loadSessionsOfPerson.close();
			insertSession.close();
			updateSession.close();

			con.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Reports whether the connection is open, and returns false after disconnect; an error while
	 * asking also counts as not connected.
	 */
	@Override
	public boolean isConnected() {
		try {
			return !con.isClosed();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}

	}

	// Truncates the string to the given column width
	private String chop(String string, int length){
		// Keeps the first length characters, so chop("12345a", 5) gives "12345", and a string at
		// or under the limit comes back unchanged. A null string throws NullPointerException,
		// which the callers' catch blocks turn into an error dialog.
		if(string.length()>length)
			return string.substring(0,length);
		else
			return string;
	}
}

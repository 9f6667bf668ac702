/*
 * Keeps persons and their test sessions in a local H2 database file and maps them to and from
 * Person and TestSession objects. The constructor opens the encrypted file from the settings in
 * TestLabel.dbInfo, creates both tables if they are missing, and prepares the reused statements,
 * so every other method depends on that sequence having finished. Person rows and session rows are
 * linked by PERSONID, and removing a person also removes its sessions. Reads map columns by
 * position, so the column order in createDatabase, the placeholder order in createStatements and
 * the index arithmetic in the get and set methods must change together.
 */
package de.valmevel.wisc5.computation;

import de.valmevel.wisc5.data.AscendingPersonComparator;
import de.valmevel.wisc5.data.Person;
import de.valmevel.wisc5.data.PersonLabel;
import de.valmevel.wisc5.data.SessionLabel;
import de.valmevel.wisc5.data.TestLabel;
import de.valmevel.wisc5.data.TestSession;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JOptionPane;

import org.h2.jdbc.JdbcSQLException;
import org.h2.tools.DeleteDbFiles;

public class LocalStore implements DataStore {

	/**
	 * Single connection opened by the constructor and shared by every method until disconnect
	 * closes it.
	 */
	private Connection con;

	/**
	 * Prepared once in createStatements and reused by every call; each writer clears its
	 * parameters after executing so that no value carries over into the next call.
	 */
	private PreparedStatement insertPerson;
	private PreparedStatement updatePerson;

	private PreparedStatement loadPerson;
	private PreparedStatement loadSession;

	private PreparedStatement loadSessionsOfPerson;
	
	private PreparedStatement insertSession;
	private PreparedStatement updateSession;
	
	private PreparedStatement removeSession;

	/**
	 * Opens or creates the database; a failure either ends the program, offers to delete the file,
	 * or leaves the store without prepared statements.
	 */
	public LocalStore() {

		// H2 URL of protocol, path, separator and database name, with the cipher option added so
		// the file is opened encrypted.
		String url = "jdbc:h2:" + TestLabel.dbInfo.getProtocol()
				+ TestLabel.dbInfo.getPath() + File.separator
				+ TestLabel.dbInfo.getDbName() + ";CIPHER="
				+ TestLabel.dbInfo.getCipher();

		try {

			// Loads the H2 driver class so that DriverManager can resolve the jdbc:h2 URL.
			Class.forName("org.h2.Driver").newInstance();

			// With a cipher set, H2 takes the file password and the user password in one string,
			// separated by a space.
			con = DriverManager.getConnection(url, TestLabel.dbInfo
					.getUsername(), TestLabel.dbInfo.getFilePassword() + " "
					+ TestLabel.dbInfo.getDbPassword());

			// Tables must exist before createStatements runs, because preparing a statement
			// against a missing table fails.
			createDatabase();
			createStatements();

		} catch (JdbcSQLException e) {

			// This H2-specific catch has to come before the general SQLException catch below,
			// since it is a subclass of it.
			e.printStackTrace();

			// This error code is the one case reported as the database already being open by
			// another instance, and it exits with status 1.
			if (e.getErrorCode() == 90020) {
				JOptionPane
						.showMessageDialog(
								null,
								"Beim Zugriff auf die Datenbank ist ein Fehler aufgetreten.\nDie Datenbank wird bereits verwendet.\nVermutlich läuft bereits eine Instanz des Programms.\n\nDas Programm wird beendet.",
								"Fehler beim Datenbankzugriff",
								JOptionPane.ERROR_MESSAGE);
				System.exit(1);
			} else {

				// Any other H2 error is taken as a possibly damaged file. Only a Yes answer deletes
				// the file and creates both tables anew, which deletes all stored data. No or
				// Cancel leaves the constructor without preparing any statements.
				int r = JOptionPane
						.showConfirmDialog(
								null,
								"Beim Öffnen der Datenbank ist ein Fehler aufgetreten. Die Datenbank ist möglicherweise beschädigt.\nSoll die Datenbank-Datei gelöscht werden?",
								"Datenbank beschädigt", JOptionPane.YES_NO_CANCEL_OPTION);

				if (r == JOptionPane.YES_OPTION) {
					// The error came from opening the file, so there is no connection to drop the
					// tables on: the file is deleted and opened anew, empty.
					DeleteDbFiles.execute(TestLabel.dbInfo.getPath(), TestLabel.dbInfo.getDbName(), true);
					// The same connect, create and prepare steps as above, now on a new empty
					// file.
					try {
						con = DriverManager.getConnection(url, TestLabel.dbInfo
								.getUsername(), TestLabel.dbInfo.getFilePassword() + " "
								+ TestLabel.dbInfo.getDbPassword());
						createDatabase();
						createStatements();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
				}
			}

		} catch (InstantiationException e) {

			e.printStackTrace();
			JOptionPane.showMessageDialog(
					null,
					e.getLocalizedMessage() + "\nDas Programm wird beendet.",
					"Fehler beim Datenbankzugriff", JOptionPane.ERROR_MESSAGE);
			System.exit(0);

		} catch (IllegalAccessException e) {

			e.printStackTrace();
			JOptionPane.showMessageDialog(
					null,
					e.getLocalizedMessage() + "\nDas Programm wird beendet.",
					"Fehler beim Datenbankzugriff", JOptionPane.ERROR_MESSAGE);
			System.exit(0);

		} catch (ClassNotFoundException e) {

			e.printStackTrace();
			JOptionPane.showMessageDialog(
					null,
					e.getLocalizedMessage() + "\nDas Programm wird beendet.",
					"Fehler beim Datenbankzugriff", JOptionPane.ERROR_MESSAGE);
			System.exit(0);

		} catch (SQLException e) {

			e.printStackTrace();
			JOptionPane
					.showMessageDialog(
							null,
							"Beim Zugriff auf die lokale Datenbank ist ein Fehler aufgetreten.\nDie Datenbank ist entweder beschädigt, oder wird bereits verwendet.\nVermutlich läuft bereits eine Instanz des Programms.\n\nDas Programm wird beendet.",
							"Fehler beim Datenbankzugriff",
							JOptionPane.ERROR_MESSAGE);
			System.exit(0);

		}

	}

	/**
	 * Runs on every start; IF NOT EXISTS makes it a no-op once the tables are there. Errors are
	 * only printed, and the constructor goes on to prepare statements either way.
	 */
	private void createDatabase() {

		try {
			
			Statement personTable = con.createStatement();

			// The column order here is the order SELECT * returns, and getPerson and
			// getPersonLabels read by those positions (1 PERSONID up to 15 MODIFICATION).
			personTable
					.execute("CREATE TABLE IF NOT EXISTS WISC5PERSON("
							+ "PERSONID IDENTITY PRIMARY KEY,"
							+ "FIRSTNAME VARCHAR(100) NOT NULL,"
							+ "LASTNAME VARCHAR(100) NOT NULL,"
							+ "BIRTHYEAR SMALLINT NOT NULL,"
							+ "BIRTHMONTH SMALLINT NOT NULL,"
							+ "BIRTHDAY SMALLINT NOT NULL,"
							+ "COMMENTS VARCHAR(2000),"
							+ "SEX TINYINT NOT NULL, "
							+ "STREET VARCHAR(100) NOT NULL,"
							+ "STREETNUMBER VARCHAR(5) NOT NULL,"
							+ "PLZ INT NOT NULL,"
							+ "DOMICILE VARCHAR(100) NOT NULL,"
							+ "HANDEDNESS TINYINT NOT NULL,"
							+ "TESTID  VARCHAR(20) NOT NULL,"
							+ "MODIFICATION BIGINT NOT NULL)");

			personTable.close();
			
			Statement sessionTable = con.createStatement();
			
			// Positions under SELECT *: 1 SESSIONID, 2 PERSONID, 3 to 5 test date, 6 to 8 age, 9
			// to 13 tester through degree, 14 to 41 the 28 raw values, 42 confidence, 43 to 46
			// comparisons, 47 to 53 significances, 54 to 62 comments, 63 MODIFICATION.
			sessionTable
			.execute("CREATE TABLE IF NOT EXISTS WISC5SESSION ("
					+ "SESSIONID IDENTITY PRIMARY KEY,"
					+ "PERSONID BIGINT NOT NULL,"
					+ "TESTYEAR SMALLINT NOT NULL,"
					+ "TESTMONTH SMALLINT NOT NULL,"
					+ "TESTDAY SMALLINT NOT NULL,"
					+ "AGEYEAR SMALLINT NOT NULL,"
					+ "AGEMONTH SMALLINT NOT NULL,"
					+ "AGEDAY SMALLINT NOT NULL,"
					+ "TESTER VARCHAR(100) NOT NULL,"
					+ "LOCATION VARCHAR(100) NOT NULL,"
					+ "GRADE SMALLINT NOT NULL,"
					+ "SCHOOLNAME VARCHAR(100) NOT NULL,"
					+ "DEGREE SMALLINT NOT NULL,"
					+ "RAWDATA01 SMALLINT NOT NULL, "
					+ "RAWDATA02 SMALLINT NOT NULL, "
					+ "RAWDATA03 SMALLINT NOT NULL, "
					+ "RAWDATA04 SMALLINT NOT NULL, "
					+ "RAWDATA05 SMALLINT NOT NULL, "
					+ "RAWDATA06 SMALLINT NOT NULL, "
					+ "RAWDATA07 SMALLINT NOT NULL, "
					+ "RAWDATA08 SMALLINT NOT NULL, "
					+ "RAWDATA09 SMALLINT NOT NULL, "
					+ "RAWDATA10 SMALLINT NOT NULL, "
					+ "RAWDATA11 SMALLINT NOT NULL, "
					+ "RAWDATA12 SMALLINT NOT NULL, "
					+ "RAWDATA13 SMALLINT NOT NULL, "
					+ "RAWDATA14 SMALLINT NOT NULL, "
					+ "RAWDATA15 SMALLINT NOT NULL, "
					+ "RAWDATA16 SMALLINT NOT NULL, "
					+ "RAWDATA17 SMALLINT NOT NULL, "
					+ "RAWDATA18 SMALLINT NOT NULL, "
					+ "RAWDATA19 SMALLINT NOT NULL, "
					+ "RAWDATA20 SMALLINT NOT NULL, "
					+ "RAWDATA21 SMALLINT NOT NULL, "
					+ "RAWDATA22 SMALLINT NOT NULL, "
					+ "RAWDATA23 SMALLINT NOT NULL, "
					+ "RAWDATA24 SMALLINT NOT NULL, "
					+ "RAWDATA25 SMALLINT NOT NULL, "
					+ "RAWDATA26 SMALLINT NOT NULL, "
					+ "RAWDATA27 SMALLINT NOT NULL, "
					+ "RAWDATA28 SMALLINT NOT NULL, "
					+ "CONFIDENCE TINYINT NOT NULL, "
					+ "COMPARISON1 TINYINT NOT NULL, "
					+ "COMPARISON2 TINYINT NOT NULL, "
					+ "COMPARISON3 TINYINT NOT NULL, "
					+ "COMPARISON4 TINYINT NOT NULL, "
					+ "SIGNIFICANCE1 TINYINT NOT NULL, "
					+ "SIGNIFICANCE2 TINYINT NOT NULL, "
					+ "SIGNIFICANCE3 TINYINT NOT NULL, "
					+ "SIGNIFICANCE4 TINYINT NOT NULL, "
					+ "SIGNIFICANCE5 TINYINT NOT NULL, "
					+ "SIGNIFICANCE6 TINYINT NOT NULL, "
					+ "SIGNIFICANCE7 TINYINT NOT NULL, "
					+ "COMMENTS1 VARCHAR(300) NOT NULL, "
					+ "COMMENTS2 VARCHAR(300) NOT NULL, "
					+ "COMMENTS3 VARCHAR(300) NOT NULL, "
					+ "COMMENTS4 VARCHAR(300) NOT NULL, "
					+ "COMMENTS5 VARCHAR(300) NOT NULL, "
					+ "COMMENTS6 VARCHAR(300) NOT NULL, "
					+ "COMMENTS7 VARCHAR(300) NOT NULL, "
					+ "COMMENTS8 VARCHAR(300) NOT NULL, "
					+ "COMMENTS9 VARCHAR(300) NOT NULL, "
					+ "MODIFICATION BIGINT NOT NULL)");
			
			sessionTable.close();
			

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Prepares all reused statements; if any one fails, that field and the ones after it stay
	 * null.
	 */
	private void createStatements() {

		try {

			insertPerson = con
					.prepareStatement("INSERT INTO WISC5PERSON "
							+ "(FIRSTNAME, LASTNAME, BIRTHYEAR, BIRTHMONTH, BIRTHDAY, COMMENTS, "
							+ "SEX, STREET, STREETNUMBER, PLZ, DOMICILE, HANDEDNESS, TESTID, MODIFICATION) values "
							+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

			updatePerson = con
					.prepareStatement("UPDATE WISC5PERSON SET "
							+ "FIRSTNAME=?, LASTNAME=?, BIRTHYEAR=?, BIRTHMONTH=?, "
							+ "BIRTHDAY=?, COMMENTS=?, SEX=?, STREET=?, STREETNUMBER=?, "
							+ "PLZ=?, DOMICILE=?, HANDEDNESS=?, TESTID=?, MODIFICATION=? " 
							+ "WHERE PERSONID = ?");

			loadPerson = con.prepareStatement("SELECT * FROM WISC5PERSON WHERE PERSONID = ?");

			loadSession = con
					.prepareStatement("SELECT * FROM WISC5SESSION WHERE SESSIONID = ?");

			loadSessionsOfPerson = con
					.prepareStatement("SELECT * FROM WISC5SESSION WHERE PERSONID = ?");
			
			// PERSONID is parameter 1 and SESSIONID is generated, so each column's parameter index
			// is one less than its SELECT * position: raw data 13 to 40, confidence 41, comments
			// 53 to 61, modification 62, for 62 placeholders in total.
			insertSession = con
					.prepareStatement("INSERT INTO WISC5SESSION(PERSONID, "
							+ "TESTYEAR, TESTMONTH, TESTDAY, "
							+ "AGEYEAR, AGEMONTH, AGEDAY, "
							+ "TESTER, LOCATION, GRADE, SCHOOLNAME, DEGREE, "
							+ "RAWDATA01, RAWDATA02, RAWDATA03, RAWDATA04, RAWDATA05, RAWDATA06, RAWDATA07, "
							+ "RAWDATA08, RAWDATA09, RAWDATA10, RAWDATA11, RAWDATA12, RAWDATA13, RAWDATA14, "
							+ "RAWDATA15, RAWDATA16, RAWDATA17, RAWDATA18, RAWDATA19, RAWDATA20, RAWDATA21, "
							+ "RAWDATA22, RAWDATA23, RAWDATA24, RAWDATA25, RAWDATA26, RAWDATA27, RAWDATA28, "
							+ "CONFIDENCE, "
							+ "COMPARISON1, COMPARISON2, COMPARISON3, COMPARISON4, "
							+ "SIGNIFICANCE1, SIGNIFICANCE2, SIGNIFICANCE3, SIGNIFICANCE4, "
							+ "SIGNIFICANCE5, SIGNIFICANCE6, SIGNIFICANCE7, "
							+ "COMMENTS1, COMMENTS2, COMMENTS3, COMMENTS4, "
							+ "COMMENTS5, COMMENTS6, COMMENTS7, COMMENTS8, COMMENTS9, MODIFICATION"
							+ ") VALUES ("
							+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
							+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
							+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
							+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
							+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
							+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
							+ "?, ?)");
			
			// Without SESSIONID and PERSONID in the SET list, indexes are two less than the column
			// positions, and the session id in the WHERE clause is parameter 62.
			updateSession = con
					.prepareStatement("UPDATE WISC5SESSION SET "
							+ "TESTYEAR=?, TESTMONTH=?, TESTDAY=?, "
							+ "AGEYEAR=?, AGEMONTH=?, AGEDAY=?, "
							+ "TESTER=?, LOCATION=?, GRADE=?, SCHOOLNAME=?, DEGREE=?, "
							+ "RAWDATA01=?, RAWDATA02=?, RAWDATA03=?, RAWDATA04=?, RAWDATA05=?, RAWDATA06=?, RAWDATA07=?, "
							+ "RAWDATA08=?, RAWDATA09=?, RAWDATA10=?, RAWDATA11=?, RAWDATA12=?, RAWDATA13=?, RAWDATA14=?, "
							+ "RAWDATA15=?, RAWDATA16=?, RAWDATA17=?, RAWDATA18=?, RAWDATA19=?, RAWDATA20=?, RAWDATA21=?, "
							+ "RAWDATA22=?, RAWDATA23=?, RAWDATA24=?, RAWDATA25=?, RAWDATA26=?, RAWDATA27=?, RAWDATA28=?, "
							+ "CONFIDENCE=?, "
							+ "COMPARISON1=?, COMPARISON2=?, COMPARISON3=?, COMPARISON4=?, "
							+ "SIGNIFICANCE1=?, SIGNIFICANCE2=?, SIGNIFICANCE3=?, SIGNIFICANCE4=?, "
							+ "SIGNIFICANCE5=?, SIGNIFICANCE6=?, SIGNIFICANCE7=?, "
							+ "COMMENTS1=?, COMMENTS2=?, COMMENTS3=?, COMMENTS4=?, "
							+ "COMMENTS5=?, COMMENTS6=?, COMMENTS7=?, COMMENTS8=?, COMMENTS9=?, "
							+ "MODIFICATION=? WHERE SESSIONID = ?");
			
			removeSession = con
					.prepareStatement("DELETE FROM WISC5SESSION WHERE (SESSIONID = ?)");

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the generated PERSONID of the new row, or -1 if any SQL step fails.
	 */
	@Override
	public long insertPerson(Person person) {

		long id = -1;

		try {

			// Text is cut to its column length before binding so an overlong value is stored
			// shortened instead of making the insert fail.
			insertPerson.setString(1, chop(person.getFirstName(), 100));
			insertPerson.setString(2, chop(person.getLastName(), 100));
			// Birthday index 0 goes to BIRTHYEAR, 1 to BIRTHMONTH and 2 to BIRTHDAY; getPerson
			// reads them back in the same order.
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
			// The modification stamp is always the current time of the write, not a value carried
			// by the Person.
			insertPerson.setLong(14, System.currentTimeMillis());

			insertPerson.execute();

			// The identity column value is read from the generated keys; the single inserted row
			// makes one next() call enough.
			ResultSet set = insertPerson.getGeneratedKeys();

			set.next();

			id = set.getLong(1);

			insertPerson.clearParameters();

			return id;

		} catch (SQLException e) {

			e.printStackTrace();
			return -1;

		}

	}

	/**
	 * Overwrites every column of the row with the given person's id and returns an empty string on
	 * success or a German error text. An id that matches no row changes nothing and still returns
	 * the empty string.
	 */
	@Override
	public String updatePerson(Person person) {

		String log = "";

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

			updatePerson.execute();

			updatePerson.clearParameters();

		} catch (SQLException e) {

			log = "Die Daten der Person " + person.getName()
					+ " konnten nicht übernommen werden.\n\nFehlercode: "
					+ e.getLocalizedMessage();

			e.printStackTrace();

		}

		return log;

	}

	/**
	 * Reads all persons into labels and sorts them with AscendingPersonComparator; after an SQL
	 * error, whatever was read so far is still sorted and returned.
	 */
	@Override
	public ArrayList<PersonLabel> getPersonLabels() {

		ArrayList<PersonLabel> personList = new ArrayList<PersonLabel>();

		try {

			Statement getPersons = con.createStatement();
			ResultSet rs = getPersons.executeQuery("select * from WISC5PERSON");

			while (rs.next()) {
				// The date text is built from columns 6, 5 and 4, that is day.month.year; a person
				// born year 2010, month 3, day 7 gives "7.3.2010".
				personList.add(new PersonLabel(rs.getInt(1), rs.getString(2), rs
						.getString(3),
						rs.getString(6) + "." + rs.getString(5) + "."
								+ rs.getString(4)));
			}
			getPersons.close();

		} catch (SQLException e) {

			e.printStackTrace();

		}

		Collections.sort(personList, new AscendingPersonComparator());

		return personList;

	}

	/**
	 * Builds one label per session of the person from session id, person id and the three
	 * test-date columns; an SQL error yields the labels read so far.
	 */
	@Override
	public ArrayList<SessionLabel> getTestSessionLabels(long personid) {

		ArrayList<SessionLabel> sessionList = new ArrayList<SessionLabel>();

		try {

			Statement getPersons = con.createStatement();
			ResultSet rs = getPersons
					.executeQuery("select * from WISC5SESSION where personid = "
							+ personid);

			while (rs.next()) {
				sessionList.add(new SessionLabel(rs.getLong(1), rs.getLong(2), rs.getInt(3), rs.getInt(4), rs.getInt(5)));
			}
			getPersons.close();

		} catch (SQLException e) {

			e.printStackTrace();

		}

		return sessionList;

	}

	/**
	 * Fills a Person from the row with this id, or returns null on an SQL error.
	 */
	@Override
	public Person getPerson(long id) {

		Person person = new Person();

		try {

			loadPerson.setLong(1, id);

			ResultSet rs = loadPerson.executeQuery();

			// The result of next() is not checked, so an id with no row makes the first getLong
			// throw, and the method returns null.
			rs.next();
			
			person.setId(rs.getLong(1));
			person.setFirstName(rs.getString(2));
			person.setLastName(rs.getString(3));
			
			// Columns 4 to 6 fill indexes 0 to 2, mirroring insertPerson.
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
			person.setModification(rs.getLong(15));

			return person;

		} catch (SQLException e) {

			e.printStackTrace();
			return null;

		}

	}

	/**
	 * Rebuilds a TestSession from its row using the column positions listed in createDatabase, or
	 * returns null on an SQL error, including when the id has no row.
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

			int[] testdate = new int[3];
			testdate[0] = rs.getInt(3);
			testdate[1] = rs.getInt(4);
			testdate[2] = rs.getInt(5);
			session.setTestDay(testdate);

			int[] age = new int[3];
			age[0] = rs.getInt(6);
			age[1] = rs.getInt(7);
			age[2] = rs.getInt(8);
			session.setAge(age);

			session.setTester(rs.getString(9));
			session.setLocation(rs.getString(10));
			session.setGrade(rs.getInt(11));
			session.setSchoolName(rs.getString(12));

			session.setDegree(rs.getInt(13));

			for (int i = 0; i < 28; i++) {
				// Raw value i comes from column i + 14, so i = 0 reads RAWDATA01 at 14 and i = 27
				// reads RAWDATA28 at 41.
				session.setRawData(i, rs.getInt(i + 14));
			}
			
			session.setConfidence(rs.getInt(42));
			
			for (int i = 0; i < 4; i++) {
				session.setComparison(i, rs.getInt(43 + i));
			}
			
			for (int i = 0; i < 7; i++) {
				session.setSignificance(i, rs.getInt(47 + i));
			}

			String[] comments = new String[9];
			
			for (int i = 0; i < comments.length; i++) {
				comments[i] = rs.getString(i + 54);
			}

			session.setComments(comments);

			session.setModification(rs.getLong(63));
			
			return session;

		} catch (SQLException e) {

			e.printStackTrace();
			return null;

		}

	}

	/**
	 * Runs one label query, then one getTestSession call per label; an entry is null where that
	 * load failed, and the array follows the label query's row order.
	 */
	@Override
	public TestSession[] getTestSessions(long personid) {

		ArrayList<SessionLabel> labels = getTestSessionLabels(personid);

		TestSession[] sessions = new TestSession[labels.size()];

		for (int i = 0; i < sessions.length; i++) {
			sessions[i] = getTestSession(labels.get(i).getSessionID());
		}

		return sessions;

	}

	/**
	 * Collects only the session ids of one person; any exception stops the loop and the ids
	 * gathered so far are returned, an empty array if none.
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

		long[] ind = new long[indexes.size()];
		
		for (int i = 0; i < ind.length; i++) {
			ind[i] = indexes.get(i);
		}
		
		return ind;

	}
	
	/**
	 * Same as the method above, but over every session row of the table.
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
	 * Returns an empty string when everything succeeds; failed session removals add their
	 * messages, and an SQL error here replaces the whole log with one message.
	 */
	@Override
	public String removePerson(long id) {

		String log = "";

		try {

			// remove all connected sessions first

			long[] indexes = getTestSessionIndexes(id);
			for (int i = 0; i < indexes.length; i++) {
				log += removeTestSession(indexes[i]);
			}

			// remove person

			Statement deletePerson = con.createStatement();
			deletePerson
					.execute("delete from WISC5PERSON where (personid = " + id + ")");

			// delete any remaining sessions of the person
			deletePerson
					.execute("delete from WISC5SESSION where(personid = "
							+ id + ")");

			deletePerson.close();

		} catch (SQLException e) {

			log = "Der Datensatz konnte nicht gelöscht werden.\n\nFehlercode: "
					+ e.getLocalizedMessage();

			e.printStackTrace();

		}

		return log;

	}

	/**
	 * Binds parameters in the order set out in createStatements and returns the generated
	 * SESSIONID, or -1 on an SQL error.
	 */
	@Override
	public long insertTestSession(long personid, TestSession testsession) {

		long id = -1;

		try {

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
				// Raw value i binds to parameter 13 + i, one below its column position 14 + i,
				// because SESSIONID is not in the insert list.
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
				// getComments() needs at least nine entries; each is cut to the 300 characters of
				// its column.
				insertSession.setString(53 + i, chop(testsession.getComments()[i], 300));
			}
			
			insertSession.setLong(62, System.currentTimeMillis());

			insertSession.execute();

			ResultSet set = insertSession.getGeneratedKeys();

			set.next();

			id = set.getLong(1);
			
			insertSession.clearParameters();
			
		} catch (SQLException e) {

			id = -1;
			
			e.printStackTrace();

		}

		return id;

	}

	/**
	 * Stores the session under the person id it already carries.
	 */
	@Override
	public long insertTestSession(TestSession testsession) {

		long id = -1;

		id = insertTestSession(testsession.getPersonID(), testsession);
		
		return id;

	}

	/**
	 * Writes all session fields except PERSONID, so a session cannot be moved to another person
	 * this way. Returns an empty string or a German error text.
	 */
	@Override
	public String updateTestSession(TestSession testsession) {

		String log = "";

		try {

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
				// Parameters run two below the column positions, so raw value i binds at 12 + i
				// and comment i at 52 + i.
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

		} catch (SQLException e) {

			log = "Die Daten konnten nicht übernommen werden.\n\nFehlercode: "
					+ e.getLocalizedMessage();

			e.printStackTrace();

		}

		return log;

	}

	/**
	 * Deleting an id with no row is not an error and also returns the empty string.
	 */
	@Override
	public String removeTestSession(long sessionid) {

		String log = "";

		try {

			removeSession.setLong(1, sessionid);
			removeSession.execute();

			removeSession.clearParameters();

		} catch (SQLException e) {

			log = "Der Datensatz konnte nicht gelöscht werden.\n\nFehlercode: "
					+ e.getLocalizedMessage();

			e.printStackTrace();

		}

		return log;

	}

	/**
	 * Drops the session table, then the person table; each drop is tried even if the other fails,
	 * and the returned text joins the messages of the failed ones.
	 */
	public String dropDatabase() {

		String message = "";

		try {
			PreparedStatement dropTable = con
					.prepareStatement("drop table WISC5SESSION");
			dropTable.execute();
		} catch (SQLException e) {
			message = "Datenbank (Testergebnisse) konnte nicht gelöscht werden.";
		}

		try {
			PreparedStatement dropTable = con
					.prepareStatement("drop table WISC5PERSON");
			dropTable.execute();
		} catch (SQLException e) {
			message += "Datenbank (Personen) konnte nicht gelöscht werden.";
		}

		// Printed even when both drops succeeded and the message is empty.
		System.err.println(message);

		return message;

	}

	/**
	 * Closes every prepared statement and then the connection; the first SQLException skips every
	 * close after it.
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
			removeSession.close();

			con.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reports false both when the connection is closed and when checking its state throws.
	 */
	@Override
	public boolean isConnected() {

		try {
			return !con.isClosed();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return false;

	}

	/**
	 * Cuts the string to at most length characters, for example "ABCDEFG" with 5 gives "ABCDE";
	 * the string must not be null, because length() is called on it directly.
	 */
	private String chop(String string, int length) {

		if (string.length() > length) {
			return string.substring(0, length);
		}

		return string;

	}

}

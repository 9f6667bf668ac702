/*
 * Persistence contract for persons and their test sessions, all addressed by long indexes. Besides
 * connection state, it offers remove and update calls that return a String, insert calls that
 * return a long, and queries for index lists, full records and label lists.
 */
package de.valmevel.wisc5.computation;

import de.valmevel.wisc5.data.Person;
import de.valmevel.wisc5.data.PersonLabel;
import de.valmevel.wisc5.data.SessionLabel;
import de.valmevel.wisc5.data.TestSession;

import java.util.ArrayList;

public interface DataStore {

	boolean isConnected();
	void disconnect();
	
	// Modifying methods
	String removeTestSession(long index);
	String updateTestSession(TestSession session);
	
	long insertTestSession(TestSession session);
	long insertTestSession(long previousIndex, TestSession session);
	
	String removePerson(long index);
	String updatePerson(Person person);
	long insertPerson(Person person);
	
	// Query methods
	long[] getTestSessionIndexes();
	long[] getTestSessionIndexes(long personIndex);

	TestSession[] getTestSessions(long index);
	TestSession getTestSession(long index);
	Person getPerson(long index);
	
	ArrayList<SessionLabel> getTestSessionLabels(long personIndex);
	ArrayList<PersonLabel> getPersonLabels();
}

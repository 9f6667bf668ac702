/*
 * Bundles one Person with an array of TestSession results into a single serializable object.
 */
package de.valmevel.wisc5.data;

import java.io.Serializable;

/**
 * Container für die Person und ihre Testsitzungen
 *
 */
public class DataContainer implements Serializable {
	/**
	 * Kept fixed so that serialized containers stay readable for as long as the class changes
	 * compatibly.
	 */
	private static final long serialVersionUID = -7269518806387507993L;
	public DataContainer (Person person, TestSession[] session) {
		setPerson(person);
		setSession(session);
	}
	
	private Person person;
	/**
	 * Ergebnisse der Sitzungen
	 */
	private TestSession[] session;
	
	public void setSession(TestSession[] session) {
		this.session = session;
	}

	public TestSession[] getSession() {
		return session;
	}
	
	/**
	 * Throws if the array is null or if the index lies outside it.
	 */
	public TestSession getSession(int index) {
		return session[index];
	}
	
	public void setPerson(Person person) {
		this.person = person;
	}

	public Person getPerson() {
		return person;
	}
	
}

/*
 * Immutable row for one person holding the id, first and last name, and birthday text; getLabel
 * joins first and last name with one space, e.g. "A" and "B" give "A B".
 */
package de.valmevel.wisc5.data;

/**
 * A row of the person list: id, names and the birthday as "d.m.yyyy".
 */
public class PersonLabel {

	private final long id;
	private final String firstname;
	private final String lastname;
	private final String birthday;

	public PersonLabel(long id, String firstname, String lastname, String birthday) {
		this.id = id;
		this.firstname = firstname;
		this.lastname = lastname;
		this.birthday = birthday;
	}

	public long getId() {
		return id;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public String getBirthday() {
		return birthday;
	}

	/**
	 * DataTransfer combines this with the birthday to build the key it uses to find duplicates.
	 */
	public String getLabel() {
		return firstname + " " + lastname;
	}
}

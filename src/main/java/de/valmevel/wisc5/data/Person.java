package de.valmevel.wisc5.data;

import java.io.Serializable;

public class Person implements Serializable {
	private static final long serialVersionUID = -3815757127057442100L;
	/**
	 * Person ist eine einfache Datenklasse
	 */
	
	private long id = -1, modification = 0;
	private String firstname = "", lastname = "";
	/**
	 * Holds year, month and day at indices 0, 1 and 2; the default constructor fills it with
	 * zeros.
	 */
	private int[] birthDay;
	private String comment = "";
	private int sex = 0;
	private String street = "";
	private String streetNumber = "";
	/**
	 * -1 marks a postal code that has not been entered.
	 */
	private int plz = -1;
	private String domicile = "";
	/**
	 * 1 is right-handed, 2 is left-handed, and -1 or any other value gives an empty label.
	 */
	private int handedness = -1;
	private String testPersonID = "";

	/**
	 * default Konstruktor
	 */
	public Person() {
		birthDay = new int[3];
	}

	/**
	 * Returns the birthDay[3]. First index represents year, second month and
	 * third day
	 * 
	 * @return int[]
	 */
	public int[] getBirthDay() {
		return birthDay;
	}

	public String getBirthDayString() {
		// Printed day first, e.g. {2010, 4, 7} gives "7.4.2010", without zero padding.
		return birthDay[2] + "." + birthDay[1] + "." + birthDay[0];
	}

	public int getBirthDay(int index) {
		return birthDay[index];
	}

	/**
	 * Sets the birthDay. Index 0, is the year, index 1 is the month and index
	 * 2is the day.
	 * 
	 * @param birthDay
	 *            The birthDay to set.
	 */
	public void setBirthDay(int[] birthDay) {
		// The array is stored as given, not copied, so later changes by the caller show through.
		this.birthDay = birthDay;
	}

	/**
	 * Returns the firstname.
	 * 
	 * @return String
	 */
	public String getFirstName() {
		return firstname;
	}

	/**
	 * Sets the firstname.
	 * 
	 * @param name
	 *            The name to set.
	 */
	public void setFirstName(String name) {
		this.firstname = name;
	}

	public String getName() {
		// Prefers "last, first", falls back to whichever part is non-empty, and returns
		// "unbekannt" when both are empty.
		if (firstname.length() > 0 && lastname.length() > 0)
			return lastname + ", " + firstname;
		else if (lastname.length() > 0)
			return lastname;
		else if (firstname.length() > 0)
			return firstname;
		return "unbekannt";
	}

	public void setName(String name) {
		// Text before the first comma becomes the last name and text after it the first name;
		// parts are not trimmed, so "Doe, Jan" gives " Jan". Without a comma only the first name
		// is replaced and the last name is left as it was.
		String[] names = name.split(",");
		try {
			if (names.length > 1) {
				firstname = names[1];
				lastname = names[0];
			} else {
				firstname = names[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the lastname.
	 * 
	 * @return String
	 */
	public String getLastName() {
		return lastname;
	}

	/**
	 * Sets the lastname.
	 * 
	 * @param name
	 *            The lastname to set
	 */
	public void setLastName(String name) {
		this.lastname = name;
	}

	/**
	 * Returns the comment.
	 * 
	 * @return String
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * Sets the comment.
	 * 
	 * @param comment
	 *            The comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Returns the sex.
	 * 
	 * @return int
	 */
	public int getSex() {
		return sex;
	}

	public String getSexLabel() {
		// 1 is male, 2 is female; any other value, including the default 0, gives an empty label.
		if (sex == 1)
			return "männlich";
		if (sex == 2)
			return "weiblich";
		return "";
	}
	/**
	 * Sets the sex.
	 * 
	 * @param sex
	 *            The sex to set
	 */
	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getHandednessLabel() {
		if (handedness == 1)
			return "rechtshändig";
		if (handedness == 2)
			return "linkshändig";
		return "";
	}
	
	public long getModification() {
		return modification;
	}

	public void setModification(long modification) {
		this.modification = modification;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreet() {
		return street;
	}

	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public void setPlz(int plz) {
		this.plz = plz;
	}

	public int getPlz() {
		return plz;
	}

	public void setDomicile(String domicile) {
		this.domicile = domicile;
	}

	public String getDomicile() {
		return domicile;
	}

	public int getHandedness() {
		return handedness;
	}

	public void setHandedness(int handedness) {
		this.handedness = handedness;
	}

	/**
	 * @param testPersonID the testPersonID to set
	 */
	public void setTestPersonID(String testPersonID) {
		this.testPersonID = testPersonID;
	}

	/**
	 * @return the testPersonID
	 */
	public String getTestPersonID() {
		return testPersonID;
	}
}

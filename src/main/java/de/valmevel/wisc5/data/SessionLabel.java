/*
 * Holds the date of one session together with its session and person ids, and renders that date as
 * a day.month.year label. All five fields start at -1 and are set by the constructor, which takes
 * year, month and day in that order. The setters can change them afterwards.
 */
package de.valmevel.wisc5.data;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * Enthält Informationen über das Datum einer Session und die zugehörige personID sowie sessionID
 *
 */
public class SessionLabel implements Serializable {
	/** dient der Serialisierung */
	private static final long serialVersionUID = -7829492919157537275L;
	private int day = -1;
	private int month = -1;
	private int year = -1;
	private long sessionID = -1;
	private long personID = -1;
	/**
	 * Shared pattern with at least two digits, using the symbols from TestLabel.DFS: day 5 prints
	 * as 05, while a year of 2015 keeps all four digits.
	 */
	private static final DecimalFormat df = new DecimalFormat("00", TestLabel.DFS);
	
	public SessionLabel(long sessionID, long personID, int year, int month, int day) {
		this.day = day;
		this.month = month;
		this.personID = personID;
		this.sessionID = sessionID;
		this.year = year;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public long getSessionID() {
		return sessionID;
	}

	public void setSessionID(long sessionID) {
		this.sessionID = sessionID;
	}

	public long getPersonID() {
		return personID;
	}

	public void setPersonID(long personID) {
		this.personID = personID;
	}

	public String getLabel() {
		// "---" appears only when all three parts are negative; if just some are, they go through
		// the format as -01.
		if (day < 0 && month < 0 && year < 0)
			return "---";
		return df.format(day) + "." + df.format(month) + "." + df.format(year);
	}
}

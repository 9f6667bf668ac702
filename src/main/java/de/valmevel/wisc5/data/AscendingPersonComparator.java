/*
 * Orders person labels alphabetically by last name, then first name, ignoring case.
 */
package de.valmevel.wisc5.data;

import java.util.Comparator;

public class AscendingPersonComparator implements Comparator<PersonLabel> {
	public int compare(PersonLabel i, PersonLabel j) {
		try {
			return (i.getLastname() + " " + i.getFirstname()).compareToIgnoreCase(j.getLastname() + " " + j.getFirstname());
		} catch (Exception e) {
			// Any exception while building the keys makes the pair count as equal.
			return 0;
		}
	}
}

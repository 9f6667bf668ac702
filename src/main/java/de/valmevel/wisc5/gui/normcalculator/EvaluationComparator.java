/*
 * Orders evaluation entries by descending z threshold, so a TreeSet using it iterates from the
 * highest threshold down.
 */
package de.valmevel.wisc5.gui.normcalculator;

import java.util.Comparator;

public class EvaluationComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		if (((EvaluationContainer) o1).getZValue() > ((EvaluationContainer) o2).getZValue())
			return -1;
		else
			return 1;
	}
}

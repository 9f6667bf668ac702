/*
 * Maps a z value to a label text. Thresholds passed to add are kept sorted from highest to lowest,
 * and getEvaluation returns the label of the first threshold the value reaches.
 */
package de.valmevel.wisc5.gui.normcalculator;

import java.util.Iterator;
import java.util.TreeSet;

public class Evaluation {
	TreeSet<EvaluationContainer> evaluation = new TreeSet<EvaluationContainer>(
			new EvaluationComparator());

	public void add(double zValue, String eval) {
			evaluation.add(new EvaluationContainer(eval, zValue));
	}

	public String getEvaluation(double zValue) {
		if (evaluation.size() == 0)
			return "";
		String eval = "";
		// The loop stops at the first non-empty match. With thresholds 2, 1.3333 and 0.6667, z =
		// 1.0 yields the 0.6667 label; when nothing matches, the result is an empty string.
		for (Iterator<EvaluationContainer> it = evaluation.iterator(); (eval
				.length() == 0 && it.hasNext());) {
			EvaluationContainer ec = it.next();
			if (zValue >= ec.getZValue()) {
				eval = ec.getEvaluation();
			}
		}
		return eval;
	}
}

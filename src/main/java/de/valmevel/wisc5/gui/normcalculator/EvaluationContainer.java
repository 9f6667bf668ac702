/*
 * Pairs a label text with the z threshold from which it applies; Evaluation sorts these pairs by
 * threshold and returns the text of the first one a z value reaches.
 */
package de.valmevel.wisc5.gui.normcalculator;

public class EvaluationContainer {
	private String evaluation ="";
	private double zValue = 0.0;
	public EvaluationContainer(String eval, double z)
	{
		evaluation = eval;
		zValue = z;
	}
	public String getEvaluation() {
		return evaluation;
	}
	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}
	public double getZValue() {
		return zValue;
	}
	public void setZValue(double value) {
		zValue = value;
	}
}

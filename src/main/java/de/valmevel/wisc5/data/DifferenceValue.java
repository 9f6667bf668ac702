/*
 * Holds two scale scores with the critical value and base rate used to judge their difference, and
 * turns them into display strings. -1 marks any number as unset: getDifference turns an unset
 * operand into -999, and the text and significance methods treat any difference below -100 as that
 * marker and answer "" or false. The significance, strength and base-rate texts all build on
 * isSignificant, which compares the absolute difference with the critical value. The digits
 * argument selects one of three formats (0, 1 or 2 decimals); other values fall outside the format
 * arrays.
 */
package de.valmevel.wisc5.data;

import de.valmevel.tools.misc.MathUtils;

import java.io.Serializable;
import java.text.DecimalFormat;

/**A <code>DifferenceValue</code> compares two values. Two sub scales (<code>scale1</code> and 
 * <code>scale2</code>) and its actual values are compared, refering to a critical value. */
public class DifferenceValue implements Serializable {
	
	private static final long serialVersionUID = -6781270423554179222L;
	
	private String scale1="", scale2="";
	
	private float value1=-1, value2=-1,
	criticalValue=-1, baserate=-1;
	
	/**
	 * The two-decimal entry "0.0#" drops a trailing zero, so 2.5 prints as 2.5; the dfx entry
	 * "0.00" keeps it as 2.50 and is used for the critical value.
	 */
	private final static DecimalFormat[] df={new DecimalFormat("0", TestLabel.DFS), new DecimalFormat("0.0", TestLabel.DFS), new DecimalFormat("0.0#", TestLabel.DFS)};
	private final static DecimalFormat[] dfx={new DecimalFormat("0", TestLabel.DFS), new DecimalFormat("0.0", TestLabel.DFS), new DecimalFormat("0.00", TestLabel.DFS)};

	public DifferenceValue() {
		
	}
	
	public DifferenceValue(String scale1) {
		this.scale1=scale1;
	}

	public DifferenceValue(String scale1, String scale2) {
		this.scale1=scale1;
		this.scale2=scale2;
	}
	
	public DifferenceValue(String scale1, String scale2, float value1, float value2, float criticalValue, float baserate) {
		this.scale1=scale1;
		this.scale2=scale2;
		this.value1=value1;
		this.value2=value2;
		this.criticalValue=criticalValue;
		this.baserate=baserate;
	}
	
	public DifferenceValue(String scale1, String scale2, float value1, float value2, float criticalValue) {
		this.scale1=scale1;
		this.scale2=scale2;
		this.value1=value1;
		this.value2=value2;
		this.criticalValue=criticalValue;
	}
	
	public String getScale1() {
		return scale1;
	}

	public void setScale1(String scale1) {
		this.scale1 = scale1;
	}

	public String getScale2() {
		return scale2;
	}

	public void setScale2(String scale2) {
		this.scale2 = scale2;
	}

	public float getValue1() {
		return value1;
	}
	
	public String getValue1Text(int digits) {
		// Any value above -1 is shown; -1 and lower print as an empty string.
		if(value1>-1) {return df[digits].format(value1);}
		else {return "";}
	}
	
	public String getValue2Text(int digits) {
		if(value2>-1) {return df[digits].format(value2);}
		else {return "";}
	}

	public void setValue1(float value1) {
		this.value1 = value1;
	}

	public float getValue2() {
		return value2;
	}

	public void setValue2(float value2) {
		this.value2 = value2;
	}

	public float getCriticalValue() {
		return criticalValue;
	}

	public void setCriticalValue(float criticalValue) {
		this.criticalValue = criticalValue;
	}
	
	public float getBaserate() {
		return baserate;
	}

	public void setBaserate(float baserate) {
		this.baserate = baserate;
	}

	/**Get difference by subtracting <code>value2</code> from <code>value1</code>.
	 * If either <code>value1</code> or <code>value2</code> is not initialized, the
	 * difference will return <code>-999</code>.
	 * */
	public float getDifference() {
		if(value1!=-1&&value2!=-1) {
			// The result passes through MathUtils.round with 2, while getDifferenceText formats
			// the raw difference.
			return MathUtils.round(value1-value2, 2);
		}
		else {return -999;}
	}
	
	public String getDifferenceText(int digits) {
		if(value1!=-1&&value2!=-1) {
			return df[digits].format(value1-value2);
		}
		else {return "";}
	}
	
	public boolean isSignificant() {
		if(getDifference()<-100) {return false;}
		
		// Needs a positive critical value and an absolute difference at least that large. Values
		// 12 and 8 with critical value 3.5 give 4 >= 3.5, which is significant; with criticalValue
		// -1 the answer is always false.
		if(criticalValue>0&&Float.compare(Math.abs(getDifference()), criticalValue)>=0) {
			return true;
		}
		else {return false;}
	}
	
	public String significanceText() {
		// A missing critical value or operand yields "" rather than "Nein".
		if(criticalValue<0||getDifference()<-100) {return "";}
		
		if(isSignificant()) {return "Ja";}
		else {return "Nein";}
	}
	
	public String getStrengthText() {
		
		if(isSignificant()) {
			if(getDifference()<-100) {return "";}
			
			// A positive difference means value1 is above value2 and is labelled as a strength. A
			// difference of zero cannot reach this branch, because it is never significant with a
			// positive critical value.
			if(getDifference()>0) {return "Stärke";}
			else {return "Schwäche";}
		}
		
		return "";
		
	}
	
	public String getCriticalValueText(int digits) {
		if(Float.compare(criticalValue, 0)>0) {return dfx[digits].format(criticalValue);}
		else {return "";}
	}
	
	public boolean isBaserateValid() {
		if(Float.compare(baserate, 0)>=0) {return true;}
		else {return false;}
	}
	
	public String getBaserateText(int digits) {
		// Shown only for significant differences with a base rate above 0. forceBaserateText drops
		// the significance check and also accepts a base rate of exactly 0.
		if(isSignificant()&&Float.compare(baserate, 0)>0&&getDifference()>-100) {return df[digits].format(baserate)+"%";}
		else {return "";}
	}
	
	public String forceBaserateText(int digits) {
		if(isBaserateValid()&&getDifference()>-100) {
			return df[digits].format(baserate)+"%";
		}
		else {return "";}
	}
	
	public String forceBaserateStrengthText() {
		if(isBaserateValid()&&getDifference()>-100) {
			// The base rate is cut to an integer, so 4.8 gives "<= 4%"; any rate of 100 or more
			// prints the fixed "> 25%".
			if(baserate<100) {return "<= "+((int)baserate)+"%";}
			else {return "> 25%";}
		}
		else {return "";}
	}
}

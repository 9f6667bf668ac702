/*
 * Carries one index result: the raw sum, the index score, its percent rank with an optional bound
 * sign, the 90 and 95 percent confidence bounds, bookkeeping counts, flags, remarks and the list
 * of test numbers behind it. Numbers use -1 for unset, and the label methods turn unset values
 * into empty text. The percent rank either comes from a norm table or is derived from the index
 * through CDF.cdf with mean 100 and SD 15, via setIndex or as a fallback in getPercentValue. clone
 * lets IndexTable hand out copies whose scalar fields and test list can change without affecting
 * the table entry.
 */
package de.valmevel.wisc5.data;

import de.valmevel.tools.misc.CDF;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class IndexValue implements Serializable {
	
	private static final long serialVersionUID = 6433398934780724669L;
	
	private static final DecimalFormat df1=new DecimalFormat("0.0", TestLabel.DFS);
	private static final DecimalFormat df0=new DecimalFormat("0", TestLabel.DFS);
	
	/**
	 * Filled through addTests; the field is final, so clearTests empties the list instead of
	 * replacing it.
	 */
	private final ArrayList<Integer> testList=new ArrayList<Integer>();
	
	private String name="";
	
	private int summ=-1, index=-1,  
	confidenceMin90=-1, confidenceMax90=-1,
	confidenceMin95=-1, confidenceMax95=-1;
	
	private float percentValue=-1;
			
	/**
	 * A modificator below 0 prefixes the percent rank label with "< ", above 0 with "> ", and 0
	 * adds nothing.
	 */
	private int modificator=0, zero=-1, notZero=-1, missing=-1, valid=-1, replacement=-1;
	
	private int[] indizes=new int[0];
	
	private boolean interpolated=false;
	
	private boolean interpretable=true;
	
	private boolean failure=false;
	
	private String remark="";
	
	public IndexValue(String name, int summ, int index, float percentValue, int confidenceMin90, int confidenceMax90, int confidenceMin95, int confidenceMax95) {
		this.name=name;
		this.summ=summ;
		this.index=index;
		this.percentValue=percentValue;
		this.confidenceMin90=confidenceMin90;
		this.confidenceMax90=confidenceMax90;
		this.confidenceMin95=confidenceMin95;
		this.confidenceMax95=confidenceMax95;
	}
	
	/**
	 * Used by IndexTable for table rows; the percent rank is taken as given, not derived from the
	 * index.
	 */
	public IndexValue(int summ, int index, int modificator, float percentValue, int confidenceMin90, int confidenceMax90, int confidenceMin95, int confidenceMax95) {
		this.summ=summ;
		this.index=index;
		this.modificator=modificator;
		this.percentValue=percentValue;
		this.confidenceMin90=confidenceMin90;
		this.confidenceMax90=confidenceMax90;
		this.confidenceMin95=confidenceMin95;
		this.confidenceMax95=confidenceMax95;
	}
	
	/**
	 * Goes through setIndex, so the percent rank is computed from the index rather than passed in.
	 */
	public IndexValue(int summ, int index, int confidenceMin90, int confidenceMax90, int confidenceMin95, int confidenceMax95) {
		this.summ=summ;
		setIndex(index);
		this.confidenceMin90=confidenceMin90;
		this.confidenceMax90=confidenceMax90;
		this.confidenceMin95=confidenceMin95;
		this.confidenceMax95=confidenceMax95;
	}
	
	public IndexValue() {}
	
	public IndexValue(String title) {
		name=title;
	}
	
	public IndexValue(String title, int summ, int index) {
		name=title;
		this.summ=summ;
		this.index=index;
	}
	
	public IndexValue(String title, int summ, float baserate) {
		name=title;
		this.summ=summ;
		this.percentValue=baserate;
	}
	
	public IndexValue(int summ) {
		this.summ=summ;
	}
	
	public void setConfidenceMax90(int confidenceMax) {
		this.confidenceMax90 = confidenceMax;
	}

	public void setConfidenceMin90(int confidenceMin) {
		this.confidenceMin90 = confidenceMin;
	}

	public void setConfidenceMax95(int confidenceMax) {
		this.confidenceMax95 = confidenceMax;
	}

	public void setConfidenceMin95(int confidenceMin) {
		this.confidenceMin95 = confidenceMin;
	}
	
	/**
	 * Level 0 picks the 90 percent bound, 1 the 95 percent bound, and anything else returns -1.
	 * The boolean overloads below map true to 90 and false to 95.
	 */
	public int getConfidenceMin(int level) {
		if(level==0) {return confidenceMin90;}
		else if(level==1) {return confidenceMin95;}
		else {return -1;}
	}

	public int getConfidenceMax(int level) {
		if(level==0) {return confidenceMax90;}
		else if(level==1) {return confidenceMax95;}
		else {return -1;}
	}
	
	public int getConfidenceMin(boolean level) {
		if(level) {return confidenceMin90;}
		else {return confidenceMin95;}
	}

	public int getConfidenceMax(boolean level) {
		if(level) {return confidenceMax90;}
		else {return confidenceMax95;}
	}

	public int getIndex() {
		return index;
	}
	
	/**
	 * Always overwrites percentValue; index 115, for example, gives z = (115-100)/15 = 1. Call
	 * setPercentValue afterwards to keep a table value.
	 */
	public void setIndex(int index) {
		this.index=index;
		// percent rank from the normal distribution (mean 100, SD 15)
		percentValue=((float)CDF.cdf((index-100f)/15f))*100f;
	}
	
	public float getPercentValue() {
		// A stored rank of 0 or more wins. Otherwise a positive index yields a computed rank
		// without storing it, and -1 is returned when neither is known.
		if(percentValue>=0) {return this.percentValue;}
		else if(index>0) {
			return (float)CDF.cdf((index-100f)/15f)*100f;
		}
		else {return -1;}
	}

	public void setPercentValue(float percentValue) {
		this.percentValue = percentValue;
	}

	public int getSumm() {
		return summ;
	}
	
	public void setSumm(int summ) {
		this.summ=summ;
	}

	public int getModificator() {
		return modificator;
	}

	public void setModificator(int modificator) {
		this.modificator = modificator;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getZero() {
		return zero;
	}

	public void setZero(int zero) {
		this.zero = zero;
	}
	
	public int getValid() {
		return valid;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}
	
	public int getReplacement() {
		return replacement;
	}

	public void setReplacement(int replacement) {
		this.replacement = replacement;
	}

	public int[] getIndizes() {
		return indizes;
	}

	public void setIndizes(int[] indizes) {
		this.indizes = indizes;
	}

	public int getMissing() {
		return missing;
	}

	public void setMissing(int missing) {
		this.missing = missing;
	}

	public boolean isInterpretable() {
		return interpretable;
	}

	public void setInterpretable(boolean interpretable) {
		this.interpretable = interpretable;
	}
	
	public boolean isInterpolated() {
		return interpolated;
	}

	public void setInterpolated(boolean interpolated) {
		this.interpolated = interpolated;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		// Appends rather than replaces, joining with one space: "a" then "b" yields "a b".
		if(this.remark.length()>0) {this.remark+=" ";}
		this.remark+=remark;
	}

	public boolean isFailure() {
		return failure;
	}

	public void setFailure(boolean failure) {
		this.failure = failure;
	}

	public int getNotZero() {
		return notZero;
	}

	public void setNotZero(int notZero) {
		this.notZero = notZero;
	}

	public String getSummLabel() {
		
		String label="";
		
		if(summ>=0) {
			label=summ+"";
			// "H!" marks an interpolated sum, so 23 becomes "23H!".
			if(isInterpolated()) {label=summ+"H!";}
		}
		
		return label;
	}
	
	public String getIndexLabel() {
		String label="";
		
		if(index>0) {label=index+"";}
		
		return label;
	}
	
	public String getPercentRankLabel() {
		String label="";
		
		// Ranks below 1 or above 99 keep one decimal, so they do not print as 0 or 100. For
		// example, 0.4 shows as 0.4 and 99.6 as 99.6, while 50.4 shows as 50.
		if(percentValue>=0&&percentValue<1) {label=(df1.format( percentValue));}
		else if(percentValue>99) {label=(df1.format( percentValue));}
		else if(percentValue>=0) {label=(df0.format( percentValue));}
		
		// The bound sign is added only to a non-empty label.
		if(label.length()>0) {
			if(modificator<0) {label="< "+label;}
			else if(modificator>0) {label="> "+label;}
		}
		
		return label;
	}
	
	public String getPercentRankLabel1() {
		String label="";
		
		if(percentValue>=0) {label=df1.format(percentValue);}
		
		// Unlike getPercentRankLabel, the sign is added even when no rank is stored, giving just
		// "< " or "> ".
		if(modificator<0) {label="< "+label;}
		else if(modificator>0) {label="> "+label;}
		
		return label;
	}
	
	public String getPercentRankLabel2() {
		
		// An unset sum blanks the label regardless of any stored rank.
		if(summ<0) {
			return "";
		}
		
		String label="";
		
		if(percentValue>=0) {label=df1.format(percentValue);}
		
		if(modificator<0) {label="< "+label;}
		else if(modificator>0) {label="> "+label;}
		
		return label;
	}

	public String getConfidenceLabel(int confLevel) {
		
		String label="";
		
		if(confLevel==0) {
			// Returns "" only when both bounds are negative. A bound of 0 or below is left out but
			// the dash stays, so min -1 and max 110 give " - 110".
			if(confidenceMin90<0&&confidenceMax90<0) {return "";}
			
			if(confidenceMin90>0) {label+=confidenceMin90;}
			label+=" - ";
			
			if(confidenceMax90>0) {label+=confidenceMax90;}
			
		}
		else {
			if(confidenceMin95<0&&confidenceMax95<0) {return "";}
			
			// Any confLevel other than 0 selects the 95 percent bounds.
			if(confidenceMin95>0) {label+=confidenceMin95;}
			label+=" - ";
			
			if(confidenceMax95>0) {label+=confidenceMax95;}
		}
		
		return label;
	}

	public void clearTests() {
		testList.clear();
	}
	
	public void addTests(ArrayList<Integer> l) {
		for(int i=0;i<l.size();i++) {
			// Elements are appended, so earlier entries remain unless clearTests is called first.
			testList.add(l.get(i));
		}
	}
	
	public ArrayList<Integer> getTestList() {
		return testList;
	}
	
	@Override
	public IndexValue clone() {
		IndexValue iv=new IndexValue();
		iv.setConfidenceMax90(confidenceMax90);
		iv.setConfidenceMax95(confidenceMax95);
		iv.setConfidenceMin90(confidenceMin90);
		iv.setConfidenceMin95(confidenceMin95);
		iv.setFailure(failure);
		iv.setIndex(index);
		// The same array object is shared with the copy, unlike testList, whose elements are
		// copied into a new list.
		iv.setIndizes(indizes);
		iv.setInterpolated(interpolated);
		iv.setInterpretable(interpretable);
		iv.setMissing(missing);
		iv.setModificator(modificator);
		iv.setName(name);
		iv.setNotZero(notZero);
		// Must stay after setIndex above, which overwrites the rank with a computed one; this line
		// restores the stored rank, including a table value.
		iv.setPercentValue(percentValue);
		// The new object's remark starts empty, so appending gives an exact copy.
		iv.setRemark(remark);
		iv.setReplacement(replacement);
		iv.setSumm(summ);
		iv.setValid(valid);
		iv.setZero(zero);
		iv.addTests(testList);
		return iv;
	}
	
}

/*
 * Holds one test session as a serializable data object: database ids, test date, tester and school
 * details, the subject's age, per-subtest raw and index scores, comparison and significance
 * settings, comments, and arrays of IndexValue and DifferenceValue results. Getters return the
 * internal arrays and most setters store the caller's array, so caller and session share the same
 * array after either call. Whole-array setters for scores, comparison and significance ignore
 * arrays of the wrong length, and single-element setters ignore out-of-range indexes.
 * getProcessIndex builds a fresh view of subtests 15 to 21 on each call.
 */
package de.valmevel.wisc5.data;

import java.io.Serializable;

public class TestSession implements Serializable {

    /**
     * Fixed stream id; Java serialization refuses to read a stream whose id differs from this
     * value.
     */
    private static final long serialVersionUID = -987546160386579927L;

    // Datenbank ID
    private long testSessionID = -1;
    // foreign key
    private long personID = -1;
    // Testdatum
    private int[] testDay = {-1, -1, -1};
    /**
     * Strings default to empty and grade and degree default to 0, so a new session never hands out
     * null for these.
     */
    private String tester = "";
    private String location = "";
    private int grade = 0;
    private String schoolName = "";
    private int degree = 0;
    // Alter der Testperson
    private int[] age = {-1, -1, -1};
    // Rohwerte und Indexwerte der Subtests
    private int[] rawData = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    private int[] indexValues = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    // Konfidenzgrad der Auswertung
    private int confidence = 0;
    // Vergleichsart und Signifikanzniveaus
    private int[] comparison = {1,1,1,1};
    /**
     * Seven levels; setSignificance(int, int) only accepts 0 to 3, and getSignificance returns -1
     * for an index outside 0 to 6.
     */
    private int[] significance = {1,1,1,1,1,1,1};
    
    /**
     * Nine entries; hasComments treats the session as commented once any entry has non-zero
     * length.
     */
    private String[] comments = {"", "", "", "", "", "", "", "", ""};
    private IndexValue[] indexScale = {new IndexValue(), new IndexValue(), new IndexValue(), new IndexValue(),
    		new IndexValue(), new IndexValue()};
    private IndexValue[] indexScale2 = {new IndexValue(), new IndexValue(), new IndexValue(), new IndexValue(),
    		new IndexValue() };

    /**
     * Transient arrays are skipped by Java serialization, and field initializers do not run on
     * deserialization, so after reading a session these stay null until their setters are called.
     */
    private transient DifferenceValue[] scaleStrength = {new DifferenceValue("SV"), new DifferenceValue("VRV"), new DifferenceValue("FS"), new DifferenceValue("AGD"), new DifferenceValue("VG")};
    private transient DifferenceValue[] processDiscrepance = {new DifferenceValue("MT", "MT-OZ"), new DifferenceValue("MT", "MT-P"), new DifferenceValue("ZN-V", "ZN-R"), new DifferenceValue("ZN-V", "ZN-S"), new DifferenceValue("ZN-R", "ZN-S"), new DifferenceValue("DT-U", "DT-S")};
    private transient DifferenceValue[] subtestStrength = {new DifferenceValue("Gemeinsamkeiten finden"), new DifferenceValue("Wortschatz-Test"), new DifferenceValue("Mosaik-Test"), new DifferenceValue("Visuelle Puzzles"), new DifferenceValue("Matrizen-Test"), new DifferenceValue("Formenwaage"), new DifferenceValue("Zahlen nachsprechen"), new DifferenceValue("Bilderfolgen"), new DifferenceValue("Zahlen-Symbol-Test"), new DifferenceValue("Symbol-Suche")};
    private transient DifferenceValue[] scaleDiscrepance = {new DifferenceValue("SV", "VRV"), new DifferenceValue("SV", "FS"), new DifferenceValue("SV", "AGD"), new DifferenceValue("SV", "VG"), new DifferenceValue("VRV", "FS"), new DifferenceValue("VRV", "AGD"), new DifferenceValue("VRV", "VG"), new DifferenceValue("FS", "AGD"), new DifferenceValue("FS", "VG"), new DifferenceValue("AGD", "VG")};
    private transient DifferenceValue[] subtestDiscrepance = {new DifferenceValue("Gemeinsamkeiten finden", "Wortschatz-Test"), new DifferenceValue("Mosaik-Test", "Visuelle Puzzles"), new DifferenceValue("Matrizen-Test", "Formenwaage"), new DifferenceValue("Zahlen nachsprechen", "Bilderfolgen"), new DifferenceValue("Zahlen-Symbol-Test", "Symbol-Suche")};
    private transient DifferenceValue[] secondaryScaleDiscrepance = {new DifferenceValue("AFI", "G-IQ"), new DifferenceValue("AFI", "KLI"), new DifferenceValue("AGD", "AAGD")};
    private transient DifferenceValue[] secondarySubtestDiscrepance = {new DifferenceValue("FW", "RD"), new DifferenceValue("ZN", "BZF")};
    private transient DifferenceValue[] processDiscrepance2 = {new DifferenceValue("LZ-V", "LZ-R"), new DifferenceValue("LZ-V", "LZ-S"), new DifferenceValue("LZ-R", "LZ-S")};
	private transient IndexValue[] baserateProcess = {new IndexValue(), new IndexValue(), new IndexValue(), new IndexValue(), new IndexValue(), new IndexValue()};
    
    /**
     * Grows one line at a time through addRemarks, or is replaced whole by setRemarks.
     */
    private String remarks = "";
    private long modification = 0;

    public TestSession() {

    }

    public int[] getAge() {
        return age;
    }

    /**
     * Only the month count takes a singular form: {9, 1} gives "9 Jahre, 1 Monat" and {9, 0} gives
     * "9 Jahre, 0 Monate"; the year word is always plural.
     */
    public String getAgeLabel() {

        if (age[1] == 1) {

            return (age[0] + " Jahre, " + age[1] + " Monat");
        } else {
            return (age[0] + " Jahre, " + age[1] + " Monate");
        }
    }

    /**
     * No bounds check, so an index outside the current age array throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getAge(int index) {
        return age[index];
    }

    /**
     * No length check; getAgeLabel later needs at least two entries.
     */
    public void setAge(int[] age) {
        this.age = age;
    }

    public int[] getTestDay() {
        return testDay;
    }

    public int getTestDay(int index) {
        return testDay[index];
    }

    public void setTestDay(int[] testDay) {
        this.testDay = testDay;
    }

    /**
     * Joins entries 2, 1 and 0 with dots, so {2015, 3, 7} gives "7.3.2015"; unset entries print as
     * -1.
     */
    public String getTestDayLabel() {
        return testDay[2] + "." + testDay[1] + "." + testDay[0];
    }

    public void setModification(long mod) {
        modification = mod;
    }

    public long getModification() {
        return modification;
    }

    public long getTestSessionID() {
        return testSessionID;
    }

    public void setTestSessionID(long sessionDatenbankID) {
        testSessionID = sessionDatenbankID;
    }

    public long getPersonID() {
        return personID;
    }

    public void setPersonID(long personDatenbankID) {
        personID = personDatenbankID;
    }

    /**
     * An array whose length differs from the current one (28 by default) is dropped without
     * notice, which keeps the slot count stable.
     */
    public void setRawData(int[] rohwertDatenArray) {

        if (rohwertDatenArray.length != rawData.length) {
            return;
        }
        rawData = rohwertDatenArray;
    }

    /**
     * Only the index is checked; any value is stored, so -1 can be used to clear a score.
     */
    public void setRawData(int subTest, int rohwert) {

        if (subTest < 0 || subTest > rawData.length - 1) {
            return;
        }

        rawData[subTest] = rohwert;
    }

    public int[] getRawData() {
        return rawData;
    }

    public int getRawData(int subTest) {
        return rawData[subTest];
    }

    /**
     * A stored 0 prints as "0"; only negative values become empty.
     */
    public String getRawDataLabel(int subTest) {

        if (rawData[subTest] > -1) {
            return "" + rawData[subTest];
        } else {
            return "";
        }
    }

    /**
     * Same rule as setRawData, but a null array is also ignored instead of being stored.
     */
    public void setIndexData(int[] tWertDatenArray) {

        if (tWertDatenArray == null || tWertDatenArray.length != indexValues.length) {
            return;
        }
        indexValues = tWertDatenArray;
    }

    public void setIndexData(int subTest, int indexData) {

        if (subTest < 0 || subTest > indexValues.length - 1) {
            return;
        }

        indexValues[subTest] = indexData;
    }

    public int[] getIndexData() {
        return indexValues;
    }

    public int getIndexData(int subTest) {
        return indexValues[subTest];
    }

    public String getIndexDataLabel(int subTest) {

        if (indexValues[subTest] > -1) {
            return "" + indexValues[subTest];
        } else {
            return "";
        }
    }

    public void setComments(String[] comments) {
        this.comments = comments;
    }

    /**
     * Copies element by element into whichever array is currently held, casting each to String;
     * fewer than nine leaves the rest unchanged, more than the held length throws
     * ArrayIndexOutOfBoundsException, and a non-String element throws ClassCastException.
     */
    public void setComments(Object[] comments) {

        for (int i = 0; i < comments.length; i++) {
            this.comments[i] = (String) comments[i];
        }
    }

    public String[] getComments() {
        return comments;
    }

    /**
     * Returns at the first non-empty entry; all-empty comments give false.
     */
    public boolean hasComments() {

        for (int i = 0; i < comments.length; i++) {

            if (comments[i].length() > 0) {

                return true;
            }
        }

        return false;
    }

    public void setTester(String testerName) {
        tester = testerName;
    }

    public String getTester() {
        return tester;
    }

    /**
     * No length check, so later bounds checks in setIndexScale(int, IndexValue) use the length of
     * the array passed here.
     */
    public void setIndexScale(IndexValue[] indexWertSkala) {
        indexScale = indexWertSkala;
    }

    public void setIndexScale(int skala, IndexValue indexWert) {

        if (skala < 0 || skala > indexScale.length - 1) {
            return;
        }

        indexScale[skala] = indexWert;
    }

    public IndexValue[] getIndexScale2() {
    	return indexScale2;
    }
    
    public IndexValue getIndexScale2(int scale) {
    	return indexScale2[scale];
    }
    
    public void setIndexScale2(IndexValue[] is) {
    	indexScale2 = is;
    }
    
    public void setIndexScale2(int scale, IndexValue is) {
    	if (scale < 0 || scale > indexScale2.length - 1) {
           return;
        }
    	indexScale2[scale] = is;
    }
    
    public IndexValue[] getIndexScale() {
        return indexScale;
    }

    public IndexValue getIndexScale(int skala) {
        return indexScale[skala];
    }

    public String getRemarks() {
        return remarks;
    }

    /**
     * Adds a newline after each piece: starting from "", adding "a" then "b" gives "a\nb\n".
     */
    public void addRemarks(String bemerkung) {
        this.remarks = this.remarks + bemerkung + '\n';
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getGrade() {
        return grade;
    }

    /**
     * A grade of 0 or below is shown as empty, matching the default of 0 for no grade.
     */
    public String getGradeLabel() {
        if (grade > 0) {
            return "" + grade;
        } else {
            return "";
        }
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public int getComparison(int index) {

        if (index < 0 || index > comparison.length - 1) {

            return -1;
        }

        return comparison[index];
    }
    
    public int getSignificance(int index) {
    	
        if (index < 0 || index > significance.length - 1) {
        	
            return -1;
        }

    	return significance[index];
    }

    /**
     * Only a four-element array replaces the current one; the element values are not range-checked
     * here, unlike in the single-element setter.
     */
    public void setComparison(int[] comparison1) {
        if (comparison1.length != comparison.length) {
            return;
        }
        comparison = comparison1;
    }
    
    public void setSignificance(int[] significance1) {
    	
        if (significance1.length != significance.length) {
            return;
        }
        significance = significance1;
    }
    
    /**
     * An index or level out of range leaves the stored value as it was.
     */
    public void setSignificance(int index, int sig) {


        if (index < 0 || index > significance.length - 1) {
            return;
        }
        if (sig < 0 || sig > 3) {
            return;
        }

        significance[index] = sig;
    }

    /**
     * Accepts only 0 or 1; other values are ignored silently.
     */
    public void setComparison(int i, int comparison1) {

        if (i < 0 || i > comparison.length - 1) {
            return;
        }
        if (comparison1 < 0 || comparison1 > 1) {
            return;
        }

        comparison[i] = comparison1;
    }

    public int getConfidence() {
        return confidence;
    }

    public void setConfidence(int confidence) {
        this.confidence = confidence;
    }

    public DifferenceValue[] getScaleStrength() {
        return scaleStrength;
    }

    public DifferenceValue[] getSubtestStrength() {
        return subtestStrength;
    }

    public DifferenceValue[] getScaleDiscrepance() {
        return scaleDiscrepance;
    }

    public DifferenceValue[] getSubtestDiscrepance() {
        return subtestDiscrepance;
    }
    
    public DifferenceValue[] getSecondaryScaleDiscrepance() {
    	return secondaryScaleDiscrepance;
    }
    
    public DifferenceValue[] getSecondarySubtestDiscrepance() {
    	return secondarySubtestDiscrepance;
    }
    
    public DifferenceValue[] getProcessDiscrepance() {
        return processDiscrepance;
    }
    
    /**
     * Builds a new ten-element array on every call, so edits to it never reach the session.
     */
    public IndexValue[] getProcessIndex() {
    	
    	IndexValue[] iv = new IndexValue[10];
    	
    	// Entry i describes subtest i+15, from 15 up to 21; its label is the TestLabel.SUBTEST
    	// name followed by the SUBTEST_SHORT name in parentheses, and it carries that subtest's
    	// current raw and index score.
    	for(int i=0; i<7; i++) {
    		
    			iv[i] = new IndexValue(TestLabel.SUBTEST[i+15]+" ("+TestLabel.SUBTEST_SHORT[i+15]+")", getRawData(i+15), getIndexData(i+15));
    	}
    	
    	// The last three slots get default IndexValue objects, so callers that walk all ten
    	// entries never meet null.
    	iv[7] = new IndexValue();
    	iv[8] = new IndexValue();
    	iv[9] = new IndexValue();
    	
    	
    	return iv;
    }
    
    public IndexValue[] getProcessBaserate() {
    	return baserateProcess;
    }
    
    /**
     * Stores the caller's array by reference with no length check, replacing the six default
     * entries.
     */
    public void setProcessBaserate(IndexValue[] iv) {
    	baserateProcess = iv;
    }
    
    public DifferenceValue[] getProcessDiscrepance2() {
    	return processDiscrepance2;
    }

    /**
     * This setter and the DifferenceValue setters below store the passed array by reference
     * without checking length or null.
     */
    public void setScaleStrength(DifferenceValue[] stArray) {
        scaleStrength = stArray;
    }

    public void setProcessDiscrepance(DifferenceValue[] pdeArray) {
        processDiscrepance = pdeArray;
    }

    public void setSubtestStrength(DifferenceValue[] sstArray) {
        subtestStrength = sstArray;
    }

    public void setScaleDiscrepance(DifferenceValue[] skdArray) {
        scaleDiscrepance = skdArray;
    }

    public void setSubtestDiscrepance(DifferenceValue[] sstdArray) {
        subtestDiscrepance = sstdArray;
    }
    
    public void setSecondaryScaleDiscrepance(DifferenceValue[] skdArray) {
    	secondaryScaleDiscrepance = skdArray;
    }
    
    public void setSecondarySubtestDiscrepance(DifferenceValue[] ssdArray) {
    	secondarySubtestDiscrepance = ssdArray;
    }
    
    public void setProcessDiscrepance2(DifferenceValue[] pd2Array) {
    	processDiscrepance2 = pd2Array;
    }
}

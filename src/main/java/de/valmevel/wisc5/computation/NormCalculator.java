/*
 * Converts a test session's raw subtest scores into norm-referenced results. It looks up scaled
 * scores per age group in a serialized norm table, builds five primary and five secondary index
 * scores and a total G-IQ with replacement and extrapolation rules, compares each scale and
 * subtest with a mean or the G-IQ, and computes pairwise discrepancies with critical values and
 * base rates from the B, C and A8 tables. normalize runs these steps on one TestSession, the only
 * state passed between them, and each step reads values that earlier steps stored on it. The norm
 * table and the replacement map are static and filled lazily by initializeNorms, and a scaled
 * score of -1 means missing. Refused index scores and strength analyses are explained in German
 * remarks on the session; normalizeQuick stops after the indices, and main plots norm-table
 * curves.
 */
package de.valmevel.wisc5.computation;

import de.valmevel.tools.misc.CDF;
import de.valmevel.tools.misc.MathUtils;
import de.valmevel.wisc5.WISC5;
import de.valmevel.wisc5.data.A8;
import de.valmevel.wisc5.data.B1;
import de.valmevel.wisc5.data.B2;
import de.valmevel.wisc5.data.B3;
import de.valmevel.wisc5.data.B4;
import de.valmevel.wisc5.data.B5;
import de.valmevel.wisc5.data.B6;
import de.valmevel.wisc5.data.B7;
import de.valmevel.wisc5.data.B8;
import de.valmevel.wisc5.data.C10;
import de.valmevel.wisc5.data.C11;
import de.valmevel.wisc5.data.C12;
import de.valmevel.wisc5.data.C13C14C15;
import de.valmevel.wisc5.data.C6;
import de.valmevel.wisc5.data.C7;
import de.valmevel.wisc5.data.C8;
import de.valmevel.wisc5.data.DifferenceValue;
import de.valmevel.wisc5.data.IndexTable;
import de.valmevel.wisc5.data.IndexValue;
import de.valmevel.wisc5.data.Person;
import de.valmevel.wisc5.data.SubtestTable;
import de.valmevel.wisc5.data.TestLabel;
import de.valmevel.wisc5.data.TestSession;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Holds only static members, so the norm table and the replacement map below are shared by every
 * session processed in the same JVM.
 */
public class NormCalculator {

    /**
     * Deserialized from norms/subtests.ser by initializeNorms; it stays null until a load
     * succeeds, and getIndexValues checks for null before reading it.
     */
    private static SubtestTable subtestTable = null;

    /**
     * Maps a G-IQ subtest position (0 to 6) to the positions that may stand in for it when its
     * scaled score is missing, tried in the listed order. Position 2 has no entry, so if it is
     * missing it is never replaced.
     */
    private static final Map<Integer, int[]> REPLACEMENT_LIST = new HashMap<Integer, int[]>();

    /**
     * Fetches the session by id from the DatabaseConnector singleton and runs the full pipeline on
     * it; the returned object is the one the overload below fills in place.
     */
    public static TestSession normalize(long sessionid) {
        TestSession session = DatabaseConnector.getInstance().getTestSession(sessionid);
        return normalize(session);
    }

    /**
     * The order of these steps matters. computeIndices fills the index scales and the G-IQ test
     * list that every later step reads. computeSecondaryIndices must run before
     * computeSecondaryDiscrepancy. checkBaseRates must run last because it reads every difference
     * array.
     */
    public static TestSession normalize(TestSession session) {

        //Static Initialization
        try {
            // A failed load does not stop processing: subtestTable stays null, every scaled score
            // stays -1, and computeIndices then refuses each index with its own remark.
            initializeNorms();
        } catch (Exception e) {
            e.printStackTrace();
            // A modal dialog with no parent window, so this call blocks until the user dismisses
            // it.
            JOptionPane.showMessageDialog(null,
                    "Bei der Initialisierung der Normwert-Tabellen ist ein Fehler aufgetreten.\nDie Daten können nicht ausgewertet werden.\n\nFehlermeldung:\n" + e.getMessage(),
                    "Fehler bei der Initialisierung",
                    JOptionPane.ERROR_MESSAGE);

            session.addRemarks("Bei der Initialisierung der Normwert-Tabellen ist ein Fehler aufgetreten. Die Ergebnisse konnten entweder gar nicht, oder nur unvollständig ausgewertet werden.");
        }


        // The person record is loaded only to supply the birthday for the age calculation.
        Person person = DatabaseConnector.getInstance().getPerson(session.getPersonID());
        try {
            // The stored age array holds years at position 0 and months at position 1, which
            // getAgeIndex reads as year and month.
            session.setAge(AgeCalculator.computeAge(person.getBirthDay(), session.getTestDay()));
        } catch (DateException e) {
            e.printStackTrace();
            session.addRemarks("Bei der Berechnung des Alters ist ein Fehler aufgetreten.");
            // On a date error the session is returned with only this remark; no scaled scores,
            // indices or comparisons are set.
            return session;
        }

        // Gives -1 for any age outside 6;0 to 16;11, and that value is passed on to the norm table
        // as it stands.
        int ageGroup = getAgeIndex(session.getAge()[0], session.getAge()[1]);
        session.setIndexData(getIndexValues(ageGroup, session.getRawData()));


        //Scale index
        computeIndices(session);

        //Scale index (extended)
        computeSecondaryIndices(session);

        //compute primary strength
        computePrimaryStrength(session);

        //compute primary strength, subtest level
        computePrimaryStrengthSubtest(session);

        //compute primary discrepancy
        computePrimaryDiscrepancy(session);

        //compute secondary discrepancy
        computeSecondaryDiscrepancy(session);

        //compute process discrepancy
        computeProcessDiscrepancy(session);

        //compute base rates for frequencies
        computeBaseRatesProcess(session);

        //Warning for criticals to next base rate
        checkBaseRates(session);

        return session;
    }

    /**
     * Scans the seven comparison arrays in a fixed order for the first entry that is not
     * significant but has a base rate of zero or more. Once one is found, the remaining loops are
     * skipped and a single warning remark is added. Every array must already be set, which is why
     * normalize calls this last.
     */
    private static void checkBaseRates(TestSession session) {
        // Set by the first matching entry; each later block runs only while it is still false.
        boolean discrepance = false;

        for (int i = 0; i < session.getScaleStrength().length; i++) {
            if (!session.getScaleStrength()[i].isSignificant() && session.getScaleStrength()[i].getBaserate() >= 0) {
                discrepance = true;
                break;
            }
        }
        if (!discrepance) {
            for (int i = 0; i < session.getSubtestStrength().length; i++) {
                if (!session.getSubtestStrength()[i].isSignificant() && session.getSubtestStrength()[i].getBaserate() >= 0) {
                    discrepance = true;
                    break;
                }
            }
        }
        if (!discrepance) {
            for (int i = 0; i < session.getScaleDiscrepance().length; i++) {
                if (!session.getScaleDiscrepance()[i].isSignificant() && session.getScaleDiscrepance()[i].getBaserate() >= 0) {
                    discrepance = true;
                    break;
                }
            }
        }
        if (!discrepance) {
            for (int i = 0; i < session.getSubtestDiscrepance().length; i++) {
                if (!session.getSubtestDiscrepance()[i].isSignificant() && session.getSubtestDiscrepance()[i].getBaserate() >= 0) {
                    discrepance = true;
                    break;
                }
            }
        }
        if (!discrepance) {
            for (int i = 0; i < session.getSecondaryScaleDiscrepance().length; i++) {
                if (!session.getSecondaryScaleDiscrepance()[i].isSignificant() && session.getSecondaryScaleDiscrepance()[i].getBaserate() >= 0) {
                    discrepance = true;
                    break;
                }
            }
        }
        if (!discrepance) {
            for (int i = 0; i < session.getSecondarySubtestDiscrepance().length; i++) {
                if (!session.getSecondarySubtestDiscrepance()[i].isSignificant() && session.getSecondarySubtestDiscrepance()[i].getBaserate() >= 0) {
                    discrepance = true;
                    break;
                }
            }
        }
        if (!discrepance) {
            for (int i = 0; i < session.getProcessDiscrepance().length; i++) {
                if (!session.getProcessDiscrepance()[i].isSignificant() && session.getProcessDiscrepance()[i].getBaserate() >= 0) {
                    discrepance = true;
                    break;
                }
            }
        }
        // The warning is added at most once per call, however many entries match.
        if (discrepance) {
            session.addRemarks("Achtung: Um Überinterpretationen zu vermeiden, sollten Grundraten zu Diskrepanzvergleichen nur dann interpretiert werden, wenn der Betrag der Differenz über dem kritischen Wert liegt oder diesen zumindest nur knapp verfehlt. Bitte interpretieren Sie die Auffälligkeit im letzteren Fall vorsichtig.");

        }

    }

    /**
     * Looks up base rates for the six process values at positions 22 to 27 and for three pairwise
     * differences among positions 22, 23 and 24. These values use raw points directly, because
     * getIndexValues fills scaled scores only for positions 0 to 21.
     */
    private static void computeBaseRatesProcess(TestSession session) {
        //get index values
        IndexValue[] iv = new IndexValue[6];

        int age = session.getAge(0);

        // When comparison setting 3 is 0, age 0 is passed to the C12 and C13C14C15 lookups instead
        // of the age in years.
        if (session.getComparison(3) == 0) age = 0;

        for (int i = 0; i < iv.length; i++) {
            iv[i] = new IndexValue();
            iv[i].setName(TestLabel.SUBTEST[i + 22]); //Offset: 22 - 27
            // Stores the raw value, not a scaled score; getIndexValues leaves positions 22 to 27
            // at -1.
            iv[i].setSumm(session.getRawData(i + 22));
            iv[i].setPercentValue(C12.getBaserate(i, iv[i].getSumm(), age));
        }

        session.setProcessBaserate(iv);

        //get difference
        DifferenceValue[] d = new DifferenceValue[3];

        // Pair i selects C13C14C15 table i: 22 with 23, 22 with 24, and 23 with 24.
        int[][] index = new int[][]{{22, 23}, {22, 24}, {23, 24}};

        for (int i = 0; i < d.length; i++) {
            d[i] = new DifferenceValue(TestLabel.SUBTEST_SHORT[index[i][0]], TestLabel.SUBTEST_SHORT[index[i][1]]);
            d[i].setValue1(session.getRawData(index[i][0]));
            d[i].setValue2(session.getRawData(index[i][1]));
            // The difference is cast to int, which drops any fractional part before the lookup.
            d[i].setBaserate(C13C14C15.getBaserate(i, age, (int) d[i].getDifference()));
            // These pairs have no critical value; it is fixed at 0.
            d[i].setCriticalValue(0);
        }

        // Stored in its own array, separate from the one computeProcessDiscrepancy fills;
        // checkBaseRates reads only the latter.
        session.setProcessDiscrepance2(d);
    }

    /**
     * Compares seven pairs of scaled scores; each pair takes a critical value from C10 and a base
     * rate from C11 table i.
     */
    private static void computeProcessDiscrepancy(TestSession session) {
        DifferenceValue[] diff = new DifferenceValue[]{
            new DifferenceValue(),
            new DifferenceValue(),
            new DifferenceValue(),
            new DifferenceValue(),
            new DifferenceValue(),
            new DifferenceValue(),
            new DifferenceValue()
        };

        // Scaled-score positions compared by each of the seven pairs, in the order that selects
        // C11 tables 0 to 6.
        int[][] index = new int[][]{
            {0, 15},
            {0, 16},
            {17, 18},
            {17, 19},
            {18, 19},
            {11, 19},
            {20, 21}
        };

        // Row and column in C10 for the matching pair in index. For example, pair {17, 18} reads
        // C10 at (1, 2), and pair {11, 19} reads (3, 3).
        int[][] index2 = new int[][]{
            {0, 0},
            {0, 1},
            {1, 2},
            {1, 3},
            {2, 3},
            {3, 3},
            {4, 4}
        };

        for (int i = 0; i < diff.length; i++) {
            diff[i].setScale1(TestLabel.SUBTEST_SHORT[index[i][0]]);
            diff[i].setScale2(TestLabel.SUBTEST_SHORT[index[i][1]]);
            diff[i].setValue1(session.getIndexData(index[i][0]));
            diff[i].setValue2(session.getIndexData(index[i][1]));
            // Every pair uses significance setting 6.
            diff[i].setCriticalValue(C10.getCriticalValue(index2[i][0], index2[i][1], session.getSignificance(6)));
            diff[i].setBaserate(C11.getBaserate(i, diff[i].getDifference()));
        }

        session.setProcessDiscrepance(diff);
    }

    /**
     * Builds three comparisons between index scores (AFI with G-IQ, AFI with KLI, AGD with AAGD)
     * and two between single subtests. It reads primary scales and secondary scales, so
     * computeIndices and computeSecondaryIndices must both have run first.
     */
    private static void computeSecondaryDiscrepancy(TestSession session) {
        DifferenceValue afi_giq = new DifferenceValue();
        DifferenceValue afi_kli = new DifferenceValue();
        DifferenceValue agd_aagd = new DifferenceValue();

        DifferenceValue fw_rd = new DifferenceValue();

        DifferenceValue zn_bzf = new DifferenceValue();
        // These two copies feed only the base-rate lookups; the displayed values come straight
        // from the scales below.
        int giq = session.getIndexScale(5).getIndex();
        int afi = session.getIndexScale2(3).getIndex();

        // When comparison setting 2 is 0, the lookups receive -1 instead of the real scores, while
        // the compared values stay unchanged.
        if (session.getComparison(2) == 0) {
            afi = -1;
            giq = -1;
        }

        afi_giq.setScale1("AFI");
        afi_giq.setScale2("G-IQ");
        afi_giq.setValue1(session.getIndexScale2(3).getIndex());
        afi_giq.setValue2(session.getIndexScale(5).getIndex());
        // The last argument (0, 1 or 2) picks the comparison's column in C6; all three use
        // significance setting 4.
        afi_giq.setCriticalValue(C6.getCriticalValue(session.getAge(0), session.getSignificance(4), 0));
        // The boolean picks the C7 variant: true for the comparison with G-IQ, false for the
        // comparison with KLI.
        afi_giq.setBaserate(C7.getBaserate(afi, true, afi_giq.getDifference()));

        afi_kli.setScale1("AFI");
        afi_kli.setScale2("KLI");
        afi_kli.setValue1(session.getIndexScale2(3).getIndex());
        afi_kli.setValue2(session.getIndexScale2(4).getIndex());
        afi_kli.setCriticalValue(C6.getCriticalValue(session.getAge(0), session.getSignificance(4), 1));
        afi_kli.setBaserate(C7.getBaserate(afi, false, afi_kli.getDifference()));

        agd_aagd.setScale1("AGD");
        agd_aagd.setScale2("AAGD");
        agd_aagd.setValue1(session.getIndexScale(3).getIndex());
        agd_aagd.setValue2(session.getIndexScale2(1).getIndex());
        agd_aagd.setCriticalValue(C6.getCriticalValue(session.getAge(0), session.getSignificance(4), 2));
        // The base rate for this pair depends on the G-IQ (or -1), not on the AFI.
        agd_aagd.setBaserate(C8.getBaserate(giq, agd_aagd.getDifference()));


        fw_rd.setScale1("FW");
        fw_rd.setScale2("RD");
        fw_rd.setValue1(session.getIndexData(6));
        fw_rd.setValue2(session.getIndexData(14));
        // Critical values for single subtests come from B7, keyed by the two subtest positions,
        // with significance setting 5.
        fw_rd.setCriticalValue(B7.getCriticalValue(session.getSignificance(5), 6, 14));
        // B8 tables 5 and 6 are used here; tables 0 to 4 belong to the five primary subtest pairs
        // in computePrimaryDiscrepancy.
        fw_rd.setBaserate(B8.getBaserate(5, fw_rd.getDifference()));

        zn_bzf.setScale1("ZN");
        zn_bzf.setScale2("BZF");
        zn_bzf.setValue1(session.getIndexData(3));
        zn_bzf.setValue2(session.getIndexData(11));
        zn_bzf.setCriticalValue(B7.getCriticalValue(session.getSignificance(5), 3, 11));
        zn_bzf.setBaserate(B8.getBaserate(6, zn_bzf.getDifference()));

        session.setSecondaryScaleDiscrepance(new DifferenceValue[]{afi_giq, afi_kli, agd_aagd});
        session.setSecondarySubtestDiscrepance(new DifferenceValue[]{fw_rd, zn_bzf});
    }

    /**
     * Compares each of the five primary index scores with every other one, giving 10 pairs, and
     * then the two subtests inside each primary scale, giving 5 pairs. Critical values come from
     * B5 and B7, base rates from B6 and B8.
     */
    private static void computePrimaryDiscrepancy(TestSession session) {
        //get difference
        DifferenceValue[] scale = new DifferenceValue[10];
        int nr = 0;
        int age = session.getAge(0);

        int iq = session.getIndexScale(5).getIndex();
        // When comparison setting 1 is 0, the base-rate lookup receives 0 instead of the G-IQ.
        if (session.getComparison(1) == 0) iq = 0;

        // Enumerates pairs i < j in the order (0,1)=0, (0,2)=1, (0,3)=2, (0,4)=3, (1,2)=4, ...
        // (3,4)=9; nr selects both the B5 critical value and the B6 table.
        for (int i = 0; i < 4; i++) {
            for (int j = i + 1; j < 5; j++) {
                scale[nr] = new DifferenceValue();
                scale[nr].setValue1(session.getIndexScale(i).getIndex());
                scale[nr].setValue2(session.getIndexScale(j).getIndex());
                scale[nr].setScale1(session.getIndexScale(i).getName());
                scale[nr].setScale2(session.getIndexScale(j).getName());

                scale[nr].setCriticalValue(B5.getCriticalValue(age, session.getSignificance(2), nr));

                // The base rate is looked up only when both index scores are above 0; otherwise it
                // keeps whatever value the DifferenceValue was built with.
                if (scale[nr].getValue1() > 0 && scale[nr].getValue2() > 0) {
                    scale[nr].setBaserate(B6.getBaserate(iq, nr, scale[nr].getDifference()));
                }
                nr++;
            }
        }

        session.setScaleDiscrepance(scale);

        DifferenceValue[] sub = new DifferenceValue[5];

        // The two primary subtests of each of the five scales, matching the pairs in
        // computeIndices. Position i selects B8 table i.
        int[][] index = new int[][]{{1, 5}, {0, 7}, {2, 6}, {3, 8}, {4, 9}};
        nr = 0;

        for (int i = 0; i < index.length; i++) {
            sub[i] = new DifferenceValue();
            sub[i].setValue1(session.getIndexData(index[i][0]));
            sub[i].setValue2(session.getIndexData(index[i][1]));
            sub[i].setScale1(TestLabel.SUBTEST[index[i][0]]);
            sub[i].setScale2(TestLabel.SUBTEST[index[i][1]]);
            sub[i].setCriticalValue(B7.getCriticalValue(session.getSignificance(3), index[i][0], index[i][1]));

            // -1 marks a missing scaled score, so the lookup is skipped if either subtest is
            // missing.
            if (sub[i].getValue1() >= 0 && sub[i].getValue2() >= 0) {
                sub[i].setBaserate(B8.getBaserate(i, sub[i].getDifference()));
            }
        }

        session.setSubtestDiscrepance(sub);
    }

    /**
     * Splits each year from 6 to 16 into three four-month groups, so the result equals (year - 6)
     * * 3 + month / 4. For example, 12 years 6 months gives 18 + 1 = 19, and 16;11 gives 32. A
     * month of 12 or more, or a year outside 6 to 16, gives -1.
     */
    private static int getAgeIndex(int year, int month) {
        if (year == 6) {
            if (month < 4) return 0;
            if (month < 8) return 1;
            if (month < 12) return 2;
            return -1;
        }

        if (year == 7) {
            if (month < 4) return 3;
            if (month < 8) return 4;
            if (month < 12) return 5;
            return -1;
        }

        if (year == 8) {
            if (month < 4) return 6;
            if (month < 8) return 7;
            if (month < 12) return 8;
            return -1;
        }

        if (year == 9) {
            if (month < 4) return 9;
            if (month < 8) return 10;
            if (month < 12) return 11;
            return -1;
        }

        if (year == 10) {
            if (month < 4) return 12;
            if (month < 8) return 13;
            if (month < 12) return 14;
            return -1;
        }

        if (year == 11) {
            if (month < 4) return 15;
            if (month < 8) return 16;
            if (month < 12) return 17;
            return -1;
        }

        if (year == 12) {
            if (month < 4) return 18;
            if (month < 8) return 19;
            if (month < 12) return 20;
            return -1;
        }

        if (year == 13) {
            if (month < 4) return 21;
            if (month < 8) return 22;
            if (month < 12) return 23;
            return -1;
        }

        if (year == 14) {
            if (month < 4) return 24;
            if (month < 8) return 25;
            if (month < 12) return 26;
            return -1;
        }

        if (year == 15) {
            if (month < 4) return 27;
            if (month < 8) return 28;
            if (month < 12) return 29;
            return -1;
        }

        if (year == 16) {
            if (month < 4) return 30;
            if (month < 8) return 31;
            if (month < 12) return 32;
            return -1;
        }

        return -1;
    }

    /**
     * Returns 28 scaled scores, one per subtest position. Positions 0 to 21 are looked up from raw
     * points, so raw must have at least 22 entries; positions 22 to 27 always stay -1.
     */
    private static int[] getIndexValues(int ageGroup, int[] raw) {
        int[] index = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

        // Without the norm table (it could not be read) every scaled score stays missing.
        for (int i = 0; subtestTable != null && i < 22; i++) {
            // Lookup by age group, subtest position and raw points.
            index[i] = subtestTable.getValue(ageGroup, i, raw[i]);
        }

        return index;
    }

    /**
     * The norm table is loaded lazily, once. After a failed load it stays null, and the next call
     * tries again; the failure is thrown to the caller.
     */
    private static void initializeNorms() {

        if (subtestTable == null) {
            try {
                // The resource path is resolved relative to the WISC5 class. Any failure in
                // opening, reading or casting falls into the catch below.
                ObjectInputStream in = new ObjectInputStream(WISC5.class.getResourceAsStream("norms/subtests.ser"));
                subtestTable = (SubtestTable) in.readObject();
                in.close();
            } catch (Exception e) {
                // The callers show the error and note it in the session's remarks.
                throw new IllegalStateException("Beim Einlesen der Normdaten der Untertests (subtests.ser) ist ein Fehler aufgetreten.\n" +
                        "Fehlercode: " + e.getMessage(), e);
            }
        }

        // Filled once. Because a failed table load throws before this point, the map is filled
        // only on a call where the norm table loaded or was already present.
        if (REPLACEMENT_LIST.size() == 0) {

            // Positions 1 and 5 share the candidates 10 and 13, and 10 is tried first.
            REPLACEMENT_LIST.put(1, new int[] {10, 13});
            REPLACEMENT_LIST.put(5, new int[] {10, 13});

            REPLACEMENT_LIST.put(0, new int[] {7});
            REPLACEMENT_LIST.put(6, new int[] {14});

            REPLACEMENT_LIST.put(3, new int[] {11, 8});
            REPLACEMENT_LIST.put(4, new int[] {9, 12});
        }
    }


    /**
     * Builds the five primary index scores from pairs of subtests, then the total G-IQ from
     * positions 0 to 6, allowing one replacement or a six-subtest extrapolation. Both store counts
     * of valid, zero and missing subtests, and G-IQ also stores the list of subtests used; later
     * steps read these counts and that list.
     */
    private static void computeIndices(TestSession session) {

        // The two subtest positions of each primary scale, in scale order 0 to 4.
        int[][] value = new int[][]{
            {session.getIndexData(1), session.getIndexData(5)},
            {session.getIndexData(0), session.getIndexData(7)},
            {session.getIndexData(2), session.getIndexData(6)},
            {session.getIndexData(3), session.getIndexData(8)},
            {session.getIndexData(4), session.getIndexData(9)}
        };

        int[][] rawValue = new int[][]{
            {session.getRawData(1), session.getRawData(5)},
            {session.getRawData(0), session.getRawData(7)},
            {session.getRawData(2), session.getRawData(6)},
            {session.getRawData(3), session.getRawData(8)},
            {session.getRawData(4), session.getRawData(9)}
        };

        int[] sum = new int[5];
        int[] missing = new int[5];
        int[] zero = new int[5];
        int[] valid = new int[5];

        // Adds the scaled scores of the pair and counts the valid and missing ones, along with raw
        // scores of 0.
        for (int k = 0; k < 5; k++) {
            for (int i = 0; i < value[k].length; i++) {
                if (value[k][i] > -1) {
                    sum[k] += value[k][i];
                    valid[k]++;
                }
                else missing[k]++;

                if (rawValue[k][i] == 0) zero[k]++;

                // The check runs after each subtest, so a missing subtest resets the sum to -1
                // even if a valid one is added after it. Example: scaled scores 12 and 9 with
                // nonzero raw scores give 21 for the table lookup, while scores 12 and -1 give -1.
                if (missing[k] > 0) {
                    sum[k] = -1;
                }
                else if (zero[k] == 2) {
                    sum[k] = -1;
                }
            }

        }

        for (int i = 0; i < 5; i++) {
            IndexValue v = new IndexValue();
            // The remark names the reason: a missing subtest wins over two raw scores of 0.
            if (sum[i] == -1) {
                if (missing[i] > 0) {
                    session.addRemarks("In der Skala '" + TestLabel.SCALE_LONG[i] + "' fehlt mindestens ein Untertest. Der Indexwert kann nicht berechnet werden.");
                } else if (zero[i] == 2) {
                    session.addRemarks("In der Skala '" + TestLabel.SCALE_LONG[i] + "' wurde bei 2 Untertests eine Rohwertsumme von 0 Punkten erzielt. Der Indexwert darf deshalb nicht berechnet werden.");
                }
            }
            else
                v = IndexTable.getIndexValue(i, sum[i]);
            // A refused scale still gets an empty IndexValue, so later calls to getIndexScale(i)
            // never return null for these positions.
            session.setIndexScale(i, v);
            session.getIndexScale(i).setValid(valid[i]);
            session.getIndexScale(i).setZero(zero[i]);
            session.getIndexScale(i).setMissing(missing[i]);

            session.getIndexScale(i).setName(TestLabel.SCALE[i]);
        }

        //Total index
        session.setIndexScale(5, new IndexValue("G-IQ"));
        int completeSumm = 0;
        ArrayList<Integer> validList = new ArrayList<Integer>();
        ArrayList<Integer> zeroList = new ArrayList<Integer>();
        ArrayList<Integer> missingList = new ArrayList<Integer>();
        ArrayList<Integer> exchangeList = new ArrayList<Integer>();

        // Each position ends up either in validList or in missingList, so their sizes always add
        // up to 7.
        for (int i = 0; i < 7; i++) {
            if (session.getIndexData(i) > -1) {
                completeSumm += session.getIndexData(i);
                validList.add(i);
                if (session.getRawData(i) == 0) zeroList.add(i);
            } else { //index is missing
                if (REPLACEMENT_LIST.get(i) != null) { //Is replacement possible?
                    // A replaced subtest is still counted as missing, so a single replacement
                    // leaves missingList with size 1.
                    missingList.add(i);
                    // Takes the first candidate that has a scaled score, adds it to the sum and
                    // stops; if none has one, nothing is added.
                    for (int j = 0; j < REPLACEMENT_LIST.get(i).length; j++) {
                        if (session.getIndexData(REPLACEMENT_LIST.get(i)[j]) > -1) {    //Test available?
                            completeSumm += session.getIndexData(REPLACEMENT_LIST.get(i)[j]);
                            exchangeList.add(REPLACEMENT_LIST.get(i)[j]);
                            if (session.getRawData(REPLACEMENT_LIST.get(i)[j]) == 0) zeroList.add(REPLACEMENT_LIST.get(i)[j]);
                            session.addRemarks("Zur Berechnung des Gesamt-IQ wurde der fehlende Untertest " + TestLabel.SUBTEST[i] + " durch den Ersatzuntertest " + TestLabel.SUBTEST[REPLACEMENT_LIST.get(i)[j]] + " ersetzt.");
                            break;
                        }
                    }
                }
                else {
                    missingList.add(i);
                }
            }
        }


        // The zero limit counts raw scores of 0 among all the subtests used, including a
        // replacement. Since valid and missing always add up to 7, five or fewer valid subtests
        // always fall into the missingList.size() > 1 branch.
        if (validList.size() == 7 && missingList.size() == 0 && zeroList.size() <= 4) {
            session.setIndexScale(5, IndexTable.getIndexValue(5, completeSumm));
            session.getIndexScale(5).setName("G-IQ");
            session.getIndexScale(5).setValid(7);
        }
        else if (validList.size() == 6 && exchangeList.size() == 1 && zeroList.size() <= 4) {   //exactly one test excanged
            session.setIndexScale(5, IndexTable.getIndexValue(5, completeSumm));
            session.getIndexScale(5).setName("G-IQ");
            session.getIndexScale(5).setValid(6);
        }
        else if (validList.size() == 6 && exchangeList.size() == 0 && zeroList.size() <= 3) {   //Inter- oder Extrapolation, da nur sechs von sieben IQ-Tests verwendwet werden
            // Only six scores are summed here, so A8.extrapolate scales that sum to a
            // seven-subtest equivalent before the table lookup.
            completeSumm = A8.extrapolate(completeSumm);
            session.addRemarks("Der Gesamt-IQ wurde aus den Ergebnissen der sechs verfügbaren Untertests hochgerechnet.");
            session.setIndexScale(5, IndexTable.getIndexValue(5, completeSumm));
            session.getIndexScale(5).setInterpolated(true);
            session.getIndexScale(5).setName("G-IQ");
            session.getIndexScale(5).setValid(6);
        }
        else if (missingList.size() > 1) {
            session.addRemarks("Der Gesamt-IQ darf nicht berechnet werden, da mehr als ein hierfür vorgesehener Untertest fehlt.");
            session.getIndexScale(5).setValid(0);
        }
        else if (validList.size() == 7 && zeroList.size() > 4) {
            session.addRemarks("Der Gesamt-IQ darf nicht berechnet werden, da mehr als vier Rohwertsummen von 0 Punkten aufgetreten sind.");
            session.getIndexScale(5).setValid(0);
        }
        else if (validList.size() == 6 && exchangeList.size() == 0 && zeroList.size() > 3) {
            session.addRemarks("Der Gesamt-IQ darf nicht berechnet werden, da nur 6 der vorgesehenen Untertests zur Verfügung standen und zusätzlich mehr als drei Rohwertsummen von 0 Punkten aufgetreten sind.");
            session.getIndexScale(5).setValid(0);
        }
        else {
            session.addRemarks("Der Gesamt-IQ kann nicht berechnet werden.");
            session.getIndexScale(5).setValid(0);
        }

        // The counts are saved even when G-IQ is refused.
        session.getIndexScale(5).setZero(zeroList.size());
        session.getIndexScale(5).setMissing(missingList.size());
        session.getIndexScale(5).setReplacement(exchangeList.size());
        session.getIndexScale(5).clearTests();
        // The list holds the valid positions first, then the replacement.
        // computePrimaryStrengthSubtest averages over it and checks it for positions 7, 8 and 9.
        session.getIndexScale(5).addTests(validList);
        session.getIndexScale(5).addTests(exchangeList);
    }

    /**
     * Builds five secondary index scores from subtest groups of two to six, each with its own
     * limit on raw scores of 0, and stores them as index scale 2 entries 0 to 4 for
     * computeSecondaryDiscrepancy.
     */
    private static void computeSecondaryIndices(TestSession session) {

        // Subtest positions summed for secondary scales 0 to 4; scale 3 (AFI) uses 0, 1, 2, 5 and
        // 6, and scale 4 (KLI) uses 3, 4, 8 and 9.
        int[][] value = new int[][]{
                {session.getIndexData(6), session.getIndexData(14)},
                {session.getIndexData(3), session.getIndexData(11)},
                {session.getIndexData(0), session.getIndexData(2), session.getIndexData(4),
                        session.getIndexData(6), session.getIndexData(7), session.getIndexData(8)},
                {session.getIndexData(0), session.getIndexData(1), session.getIndexData(2),
                        session.getIndexData(5), session.getIndexData(6)},
                {session.getIndexData(3), session.getIndexData(4), session.getIndexData(8), session.getIndexData(9)}
        };


        int[][] rawValue = new int[][]{
                {session.getRawData(6), session.getRawData(14)},
                {session.getRawData(3), session.getRawData(11)},
                {session.getRawData(0), session.getRawData(2), session.getRawData(4),
                        session.getRawData(6), session.getRawData(7), session.getRawData(8)},
                {session.getRawData(0), session.getRawData(1), session.getRawData(2),
                        session.getRawData(5), session.getRawData(6)},
                {session.getRawData(3), session.getRawData(4), session.getRawData(8), session.getRawData(9)}

        };

        int[] sum = new int[5];
        int[] missing = new int[5];
        int[] zero = new int[5];
        // The highest number of raw scores of 0 each group may contain; one more refuses that
        // index.
        int[] zeroMax = new int[] {1, 1, 3, 3, 2}; //maximum of zero

        //compute sum and identify values
        for (int k = 0; k < value.length; k++) {
            for (int i = 0; i < value[k].length; i++) {
                if (value[k][i] > -1) sum[k] += value[k][i];
                else missing[k]++;

                if (rawValue[k][i] == 0) zero[k]++;

                if (missing[k] > 0) {
                    sum[k] = -1;
                    break;
                }
                else if (zero[k] > zeroMax[k]) {
                    sum[k] = -1;
                    break;
                }
            }
        }

        for (int i = 0; i < sum.length; i++) {
            IndexValue v = new IndexValue();

            if (missing[i] > 0) {
                session.addRemarks("In der Skala '" + TestLabel.SCALE2_LONG[i] + "' fehlt mindestens ein Untertest. Der Indexwert kann nicht berechnet werden.");
            } else if (zero[i] > zeroMax[i]) {
                // Because the loop stops at the first excess, the count quoted here always equals
                // the limit plus one. For example, group 2 reports 4 when its fourth raw score of
                // 0 appears.
                session.addRemarks("In der Skala '" + TestLabel.SCALE2_LONG[i] + "' wurde bei " + zero[i] + " Untertests eine Rohwertsumme von 0 Punkten erzielt. Der Indexwert darf deshalb nicht berechnet werden.");
            }
            else {
                // Secondary scales use IndexTable positions 6 to 10, after the six primary
                // positions 0 to 5.
                v = IndexTable.getIndexValue(i + 6, sum[i]);
            }

            v.setZero(zero[i]);
            v.setMissing(missing[i]);
            // Unlike the primary scales, no valid count is set here.
            session.setIndexScale2(i, v);
        }
    }

    /**
     * Compares each primary index score with a reference value. The reference is the mean of the
     * five indices (MIW) when all ten subtests are valid, at most five raw scores are 0 and all
     * five indices exist; otherwise it is the G-IQ. Critical values come from B1 and base rates
     * from B2.
     */
    private static void computePrimaryStrength(TestSession session) {
        // Each primary scale has two subtests, so 10 means none is missing.
        int valid = session.getIndexScale(0).getValid() + session.getIndexScale(1).getValid() + session.getIndexScale(2).getValid()
                + session.getIndexScale(3).getValid() + session.getIndexScale(4).getValid();

        int zero = session.getIndexScale(0).getZero() + session.getIndexScale(1).getZero() + session.getIndexScale(2).getZero()
                + session.getIndexScale(3).getZero() + session.getIndexScale(4).getZero();

        int validIndex = 0;
        for (int i = 0; i < 5; i++) {
            if (session.getIndexScale(i).getIndex() > -1) validIndex++;
        }

        String scale2 = "MIW";
        float sum = 0;

        int comparison = 0;
        boolean isMIW = true;

        DifferenceValue[] diff = new DifferenceValue[]{
            new DifferenceValue(),
            new DifferenceValue(),
            new DifferenceValue(),
            new DifferenceValue(),
            new DifferenceValue()
        };


        if (valid == 10 && zero <= 5 && validIndex == 5) {
            for (int i = 0; i < 5; i++) {
                sum += session.getIndexScale(i).getIndex();
            }

            // Example: indices 100, 110, 95, 105 and 90 give a sum of 500 and a mean of 100.0.
            sum /= 5f;
        }
        else if (session.getIndexScale(5).getIndex() > 0) {
            scale2 = "G-IQ";
            comparison = 1;
            isMIW = false;
            sum = session.getIndexScale(5).getIndex();
        }

        int age = session.getAge(0);

        // sum stays 0 when neither reference applies, which sends the method to the refusal
        // branch.
        if (sum > 0) {
            int iq = session.getIndexScale(5).getIndex();
            // When comparison setting 0 is 0, the base-rate lookup receives -1 instead of the
            // G-IQ.
            if (session.getComparison(0) == 0) iq = -1;

            for (int i = 0; i < 5; i++) {
                diff[i].setScale1(session.getIndexScale(i).getName());
                diff[i].setScale2(scale2);
                diff[i].setValue1(session.getIndexScale(i).getIndex());
                diff[i].setValue2(sum);
                diff[i].setCriticalValue(B1.getCriticalValue(comparison, age, session.getSignificance(0), i));
                diff[i].setBaserate(B2.getBaserate(iq, i, diff[i].getDifference(), isMIW));
            }
        }
        else {
            // Without a reference, only the scale names and their own scores are stored, and no
            // critical value or base rate is set.
            for (int i = 0; i < 5; i++) {
                diff[i].setScale1(session.getIndexScale(i).getName());
                diff[i].setValue1(session.getIndexScale(i).getIndex());

            }

            session.addRemarks("Die Primäranalyse individueller Stärken und Schwächen auf Indexebene (Tab. F) darf aufgrund fehlender Untertests oder zu vieler Rohwertsummen von 0 Punkten nicht durchgeführt werden.");
        }

        session.setScaleStrength(diff);
    }

    /**
     * Compares each of the ten primary subtests with a reference mean. WMW-P is the mean of all
     * ten, used when none is missing and at most five raw scores are 0. WMW-G is the mean of the
     * subtests used for the G-IQ, and it treats a G-IQ replacement as the subtest it replaced.
     */
    private static void computePrimaryStrengthSubtest(TestSession session) {
        // The ten primary subtests, ordered as the two members of scales 0 to 4; the position in
        // this array selects the B3 and B4 entries.
        int[] index = new int[]{1, 5, 0, 7, 2, 6, 3, 8, 4, 9}; //Skalen
        // Starts equal to index. An entry changed below marks a position whose subtest entered
        // G-IQ as a replacement.
        int[] realIndex = new int[]{1, 5, 0, 7, 2, 6, 3, 8, 4, 9}; //Skalen

        int[] subtestIndex = new int[index.length];
        DifferenceValue[] diffS = new DifferenceValue[index.length];

        float sum = 0;
        int missing = 0;
        int zero = 0;
        boolean isWMWP = true;
        String scale2 = "";


        for (int i = 0; i < index.length; i++) {
            subtestIndex[i] = session.getIndexData(index[i]);

            diffS[i] = new DifferenceValue();
            diffS[i].setScale1(TestLabel.SUBTEST[index[i]]);

            if (subtestIndex[i] == -1) {
                missing++;
            } else sum += subtestIndex[i];

            if (session.getRawData(index[i]) == 0) zero ++;
        }

        boolean failed = false;

        // Example: ten scaled scores summing 103 give a mean of 10.3.
        if (missing == 0 && zero <= 5) {
            scale2 = "WMW-P";
            sum /= 10f;
        }
        else if ( //scale index
                session.getIndexScale(5).getIndex() > -1 &&
                        (session.getIndexScale(5).getTestList().size() == 7 ||
                                session.getIndexScale(5).getTestList().size() == 6) &&
                        session.getIndexScale(5).getZero() <= 4
                ) {
            scale2 = "WMW-G";
            sum = 0;

            // The mean covers the G-IQ test list, which may include a replacement subtest and then
            // has six or seven entries.
            for (int i = 0; i < session.getIndexScale(5).getTestList().size(); i++) {
                sum += session.getIndexData(session.getIndexScale(5).getTestList().get(i));
            }

            sum /= session.getIndexScale(5).getTestList().size();

            isWMWP = false;

            // Positions 7, 8 and 9 get into the G-IQ list only as replacements for 0, 3 and 4. The
            // changed realIndex entries sit at the positions of 7, 8 and 9 in the ten-subtest
            // order.
            if (session.getIndexScale(5).getTestList().contains(7)) {
                realIndex[3] = 0;
            }

            if (session.getIndexScale(5).getTestList().contains(8)) {
                realIndex[7] = 3;
            }

            if (session.getIndexScale(5).getTestList().contains(9)) {
                realIndex[9] = 4;
            }
        }
        else {
            failed = true;
            session.addRemarks("Die Primäranalyse individueller Stärken und Schwächen auf Untertestebene (Tab. F) darf aufgrund fehlender Untertests oder zu vieler Rohwertsummen von 0 Punkten nicht durchgeführt werden.");
        }

        if (!failed) {
            // The mean is rounded to two decimals before it is stored and compared.
            sum = MathUtils.round(sum, 2);

            int age = session.getAge(0);

            for (int i = 0; i < diffS.length; i++) {
                diffS[i].setScale2(scale2);
                diffS[i].setValue2(sum);
                diffS[i].setValue1(subtestIndex[i]);
                diffS[i].setValue1(session.getIndexData(index[i]));


                // An unchanged position uses its own critical value and base rate.
                if (index[i] == realIndex[i]) {
                    diffS[i].setCriticalValue(B3.getCriticalValue(isWMWP, age, session.getSignificance(1), i));
                    diffS[i].setBaserate(B4.getBaserate(i, diffS[i].getDifference(), isWMWP));
                }
                else { //Ersatzuntertest!
                    // Positions 2, 6 and 8 in the ten-subtest order hold subtests 0, 3 and 4, the
                    // ones that were replaced. Since a computed G-IQ has at most one replacement,
                    // at most one of the three checks below applies.
                    int lookupPosition = i;

                    if (realIndex[3] == 0)  { //Mosaik
                        lookupPosition = 2;
                        session.addRemarks("Da der Untertest 'Visuelle Puzzles' als Ersatz für den 'Mosaik-Test' " +
                                "verwendet wurde, wurden bei der Primäranalyse individueller Stärken und Schwächen " +
                                "auf Untertestebene (Tab. F) der kritische Wert und die Grundrate für den 'Mosaik-Test' " +
                                "herangezogen.");
                    }
                    if(realIndex[7] == 3) { //Zahlen nachsprechen
                        lookupPosition = 6;
                        session.addRemarks("Da der Untertest 'Bilderfolgen' als Ersatz für 'Zahlen nachsprechen' " +
                                "verwendet wurde, wurden bei der Primäranalyse individueller Stärken und Schwächen " +
                                "auf Untertestebene (Tab. F) der kritische Wert und die Grundrate für 'Zahlen nachsprechen' " +
                                "herangezogen.");
                    }
                    if(realIndex[9] == 4) { //ZST
                        lookupPosition = 8;
                        session.addRemarks("Da der Untertest 'Symbol-Suche' als Ersatz für den 'Zahlen-Symbol-Test' " +
                                "verwendet wurde, wurden bei der Primäranalyse individueller Stärken und Schwächen " +
                                "auf Untertestebene (Tab. F) der kritische Wert und die Grundrate für den 'Zahlen-Symbol-Test' " +
                                "herangezogen.");
                    }

                    diffS[i].setCriticalValue(B3.getCriticalValue(isWMWP, age, session.getSignificance(1), lookupPosition));
                    diffS[i].setBaserate(B4.getBaserate(lookupPosition, diffS[i].getDifference(), isWMWP));
                    // Marks the label so the output shows that a replacement was compared with the
                    // replaced subtest's norms.
                    diffS[i].setScale1(diffS[i].getScale1() + " (ERS)");

                }
            }
        }

        // When the analysis fails, each entry carries only its subtest label.
        session.setSubtestStrength(diffS);
    }

    /**
     * Computes only scaled scores and the primary and total indices, using the given age instead
     * of a birthday. Initialization errors are handled as in normalize.
     */
    public static void normalizeQuick(TestSession session, int[] age) {
        try {
            initializeNorms();
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null,
                    "Bei der Initialisierung der Normwert-Tabellen ist ein Fehler aufgetreten.\nDie Daten können nicht ausgewertet werden.\n\nFehlermeldung:\n" + e.getMessage(),
                    "Fehler bei der Initialisierung",
                    JOptionPane.ERROR_MESSAGE);

            session.addRemarks("Bei der Initialisierung der Normwert-Tabellen ist ein Fehler aufgetreten. Die Ergebnisse konnten entweder gar nicht, oder nur unvollständig ausgewertet werden.");
        }

        // age[0] counts years from 6, so age {4, 5} means 10 years 5 months, which is group 13.
        int ageGroup = getAgeIndex(age[0] + 6, age[1]);
        session.setIndexData(getIndexValues(ageGroup, session.getRawData()));


        //Scale index
        computeIndices(session);
    }

    /**
     * new BigDecimal(double) keeps the double's exact binary value before rounding half up.
     * Example: round(1.25, 1) gives 1.3 because 1.25 is exact in binary.
     */
    public static double round(double number, int decimals) {
        BigDecimal value = new BigDecimal(number);
        return value.setScale(decimals, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Runs only the norm-table chart export.
     */
    public static void main(String[] args) {
        ceilingChecks();
    }

    /**
     * For each of the first 15 subtests, writes a table row and a line chart per age, plotting
     * CDF.getDensity of each raw point's scaled score turned into a z value. initializeNorms is
     * not wrapped here, so a load failure ends the run.
     */
    private static void ceilingChecks() {
        TestLabel.init();
        initializeNorms();

        DecimalFormat df = new DecimalFormat("0.000");

        // These ages map to groups 0, 19 and 32: the first, a middle and the last age group.
        int[][] age = new int[][]{ {6,0}, {12,6}, {16,11} };

        for (int i = 0; i < 15; i++) {

            System.out.println();
            System.out.println(TestLabel.SUBTEST[i]);

            XYSeries[] series = new XYSeries[3];

            for (int j = 0; j < age.length; j++) {
                series[j] = new XYSeries(age[j][0] + " Jahre, " + age[j][1]);

                int ageGroup = getAgeIndex(age[j][0], age[j][1]);
                StringBuilder sb = new StringBuilder();
                StringBuilder raw = new StringBuilder();

                sb.append(age[j][0] + " Jahre, " + age[j][1] + "\t");

                // The youngest age uses the raw-score range from SUBTEST_RANGE6_7; the other two
                // use SUBTEST_RANGE8_16.
                if (j == 0) {
                    for (int k = 0; k < TestLabel.SUBTEST_RANGE6_7[i]; k++) {
                        // The scaled score is turned into z = (score - 10) / 3, so a score of 13
                        // gives 1.0.
                        series[j].add(k, CDF.getDensity((subtestTable.getValue(ageGroup, i, k) - 10) / 3d));
                        sb.append("\t" + df.format(CDF.getDensity((subtestTable.getValue(ageGroup, i, k) - 10) / 3d)));
                        raw.append("\t" + k);
                    }
                } else {
                    for (int k = 0; k < TestLabel.SUBTEST_RANGE8_16[i]; k++) {
                        series[j].add(k, CDF.getDensity((subtestTable.getValue(ageGroup, i, k) - 10) / 3d));
                        sb.append("\t" + df.format(CDF.getDensity((subtestTable.getValue(ageGroup, i, k) - 10) / 3d)));
                        raw.append("\t" + k);
                    }
                }

                System.out.println(sb.toString());
            }

            XYSeriesCollection data = new XYSeriesCollection();
            data.addSeries(series[0]);
            data.addSeries(series[1]);
            data.addSeries(series[2]);

            JFreeChart chart = ChartFactory.createXYLineChart(TestLabel.SUBTEST[i], "Rohpunkte", "Dichte", data, PlotOrientation.VERTICAL, true, true, false);
            chart.getPlot().setBackgroundPaint(Color.WHITE);

            try {
                // Writes a 1200 by 800 PNG under the charts directory. A write failure is printed,
                // and the loop continues with the next subtest.
                ChartUtilities.saveChartAsPNG(new File("charts" + File.separator + TestLabel.SUBTEST_SHORT[i] + ".png"), chart, 1200, 800);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }




    /**
     * Runs fixed raw scores for the first ten subtests through computeIndices at the first month
     * of every age group, then prints one tab-separated row per primary scale and for the G-IQ.
     */
    private static void ageProgression() {
        int[] raw = new int[]{44, 33, 24, 32, 66, 40, 27, 22, 35, 36};

        TestSession session = new TestSession();
        for (int i = 0; i < raw.length; i++) {
            session.setRawData(i, raw[i]);
        }

        initializeNorms();

        StringBuilder title = new StringBuilder();
        StringBuilder sv = new StringBuilder();
        StringBuilder vrv = new StringBuilder();
        StringBuilder fs = new StringBuilder();
        StringBuilder agd = new StringBuilder();
        StringBuilder vg = new StringBuilder();
        StringBuilder g = new StringBuilder();

        // Months 0, 4 and 8 open the three groups of each year, giving 33 columns from 6;0 to
        // 16;8.
        for (int i = 6; i < 17; i++) {
            for (int j = 0; j < 12; j += 4) {
                session.setAge(new int[]{i, j, 0});
                session.setIndexData(getIndexValues(getAgeIndex(i, j), session.getRawData()));

                // Only the scaled scores set on the line above depend on the age; computeIndices
                // does not read the age stored at the start of this loop body.
                computeIndices(session);

                title.append(i + ";" + j + "\t");
                sv.append(session.getIndexScale(0).getIndex() + "\t");
                vrv.append(session.getIndexScale(1).getIndex() + "\t");
                fs.append(session.getIndexScale(2).getIndex() + "\t");
                agd.append(session.getIndexScale(3).getIndex() + "\t");
                vg.append(session.getIndexScale(4).getIndex() + "\t");
                g.append(session.getIndexScale(5).getIndex() + "\t");
            }
        }

        System.out.println(title);
        System.out.println(sv);
        System.out.println(vrv);
        System.out.println(fs);
        System.out.println(agd);
        System.out.println(vg);
        System.out.println(g);
    }
}

/*
 * Scores stored sessions with NormCalculator.normalize, so each test covers the store and the
 * calculator together. score stores raw values under the one person made in setup and returns the
 * scored session. Most tests start from Ui.MEDIUM and mark subtests as missing (-1) or zero. This
 * brings in the rules for incomplete scales, replaced subtests, prorating and refusal. An index of
 * -1 is how a scale reports that it has no index.
 */
package de.valmevel.wisc5.computation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.valmevel.wisc5.Ui;
import de.valmevel.wisc5.data.A8;
import de.valmevel.wisc5.data.DifferenceValue;
import de.valmevel.wisc5.data.IndexTable;
import de.valmevel.wisc5.data.IndexValue;
import de.valmevel.wisc5.data.TestLabel;
import de.valmevel.wisc5.data.TestSession;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Scoring of stored sessions from the shipped placeholder tables.
 */
public class NormCalculatorTest {

	/**
	 * Id of the person that every session in this class is stored under; set once in home.
	 */
	private static long person;

	@BeforeClass
	public static void home() throws Exception {
		Ui.freshHome();
		TestLabel.init();
		// Born 1 March 2010 and tested 15 June 2020, the person is 10 years old, as getAge(0)
		// checks below.
		person = DatabaseConnector.getInstance().insertPerson(Ui.person("Nora", "Norm", 2010, 3, 1));
	}

	/**
	 * Each call inserts a new session, so sessions pile up under the person; only the returned
	 * session is checked.
	 */
	private static TestSession score(int... raw) {
		long sid = DatabaseConnector.getInstance().insertTestSession(Ui.session(person, 2020, 6, 15, raw));
		return NormCalculator.normalize(sid);
	}

	@Test
	public void scoresEveryScaleOfAStoredSession() {
		TestSession s = score(Ui.MEDIUM);
		assertEquals(10, s.getAge(0));
		// All 22 scaled values lie in 1..19.
		for (int i = 0; i < 22; i++) {
			assertTrue(s.getIndexData(i) >= 1 && s.getIndexData(i) <= 19);
		}
		for (int i = 0; i < 6; i++) {
			IndexValue iv = s.getIndexScale(i);
			assertTrue(iv.getIndex() >= 40 && iv.getIndex() <= 160);
			// The index lies strictly inside the interval of level 0, and level 1's lower limit is
			// not above level 0's.
			assertTrue(iv.getConfidenceMin(0) < iv.getIndex() && iv.getIndex() < iv.getConfidenceMax(0));
			assertTrue(iv.getConfidenceMin(1) <= iv.getConfidenceMin(0));
			assertTrue(iv.getPercentValue() >= 0 && iv.getPercentValue() <= 100);
		}
		// With nothing missing, scale 5 counts 7 valid subtests; with one subtest replaced it
		// counts 6.
		assertEquals(7, s.getIndexScale(5).getValid());
		for (IndexValue iv : s.getIndexScale2()) {
			assertTrue(iv.getName(), iv.getIndex() >= 40 && iv.getIndex() <= 160);
		}
		for (DifferenceValue[] group : new DifferenceValue[][]{s.getScaleStrength(), s.getSubtestStrength(),
				s.getScaleDiscrepance(), s.getSubtestDiscrepance(), s.getSecondaryScaleDiscrepance()}) {
			for (DifferenceValue d : group) {
				assertTrue(d.getScale1(), d.getCriticalValue() > 0);
				// a difference of 0 has no base rate
				assertTrue(d.getScale1(), d.getBaserate() > 0 || d.getDifference() == 0);
			}
		}
		// "(?s)" lets ".*" cross line breaks, so the "Achtung: Um" remark and everything after it
		// are cut; no other remark may be left.
		assertEquals("", s.getRemarks().replaceAll("(?s)Achtung: Um .*", "").trim());
	}

	@Test
	public void aScaleWithAMissingSubtestOrTwoZerosGetsNoIndex() {
		int[] raw = Ui.MEDIUM.clone();
		raw[3] = -1; // ZN missing: AGD
		raw[1] = 0; // GF and WT 0: SV
		raw[5] = 0;
		TestSession s = score(raw);
		// Scales 3 and 0 get no index, while scale 1, which lost no subtest, still has one.
		assertEquals(-1, s.getIndexScale(3).getIndex());
		assertEquals(-1, s.getIndexScale(0).getIndex());
		assertTrue(s.getRemarks().contains("In der Skala 'Arbeitsgedächtnis' fehlt mindestens ein Untertest"));
		assertTrue(s.getRemarks().contains("In der Skala 'Sprachverständnis' wurde bei 2 Untertests eine Rohwertsumme von 0"));
		assertTrue(s.getIndexScale(1).getIndex() > 0);
	}

	@Test
	public void aMissingGiqSubtestIsReplaced() {
		int[] raw = Ui.MEDIUM.clone();
		raw[0] = -1; // MT missing, VP replaces it
		TestSession s = score(raw);
		assertTrue(s.getRemarks().contains("der fehlende Untertest Mosaik-Test durch den Ersatzuntertest Visuelle Puzzles ersetzt"));
		// Expected G-IQ sum: index data 7, the replacement, plus subtests 1..6 in place of the
		// missing 0.
		int sum = s.getIndexData(7);
		for (int i = 1; i < 7; i++) {
			sum += s.getIndexData(i);
		}
		assertEquals(IndexTable.getIndexValue(5, sum).getIndex(), s.getIndexScale(5).getIndex());
		assertEquals(6, s.getIndexScale(5).getValid());
	}

	@Test
	public void sixGiqSubtestsAreProratedWithA8() {
		int[] raw = Ui.MEDIUM.clone();
		raw[2] = -1; // MZ has no replacement
		TestSession s = score(raw);
		int sum = 0;
		// The six subtests still present are prorated with A8.extrapolate before the table lookup.
		for (int i : new int[]{0, 1, 3, 4, 5, 6}) {
			sum += s.getIndexData(i);
		}
		assertTrue(s.getIndexScale(5).isInterpolated());
		assertEquals(IndexTable.getIndexValue(5, A8.extrapolate(sum)).getIndex(), s.getIndexScale(5).getIndex());
		assertTrue(s.getRemarks().contains("hochgerechnet"));
	}

	@Test
	public void twoMissingGiqSubtestsGiveNoGiq() {
		int[] raw = Ui.MEDIUM.clone();
		raw[2] = -1;
		raw[6] = -1;
		raw[14] = -1;
		// With three raw scores missing, the session is left with no G-IQ and no prorated value.
		TestSession s = score(raw);
		assertEquals(-1, s.getIndexScale(5).getIndex());
		assertTrue(s.getRemarks().contains("mehr als ein hierfür vorgesehener Untertest fehlt"));
		assertFalse(s.getIndexScale(5).isInterpolated());
	}
}

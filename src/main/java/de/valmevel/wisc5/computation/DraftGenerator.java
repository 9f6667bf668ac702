/*
 * Builds an HTML short report for one test session, read from whichever store DatabaseConnector
 * currently makes active. generateDraft loads the session and its person, normalizes the session,
 * and then appends text in a fixed order: an introduction, a paragraph on the full-scale IQ, a
 * list of primary index values, and three tables for subtests, primary indices and secondary
 * indices. getPRText turns a percent rank into text using the two shared DecimalFormat fields.
 * addCoefficient turns the session's confidence setting into the percentage shown in every
 * interval label.
 */
package de.valmevel.wisc5.computation;

import de.valmevel.wisc5.data.IndexValue;
import de.valmevel.wisc5.data.Person;
import de.valmevel.wisc5.data.TestLabel;
import de.valmevel.wisc5.data.TestSession;

import java.text.DecimalFormat;

/**
 * A small class that generates a text draft for all test results.
 * 
 * 
 */
public class DraftGenerator {

	/**
	 * df1 keeps one decimal place and df0 keeps none; both take their separator symbols from
	 * TestLabel.DFS, so the decimal mark follows that setting.
	 */
	private static final DecimalFormat df1 = new DecimalFormat ("0.0",TestLabel.DFS);
	private static final DecimalFormat df0 = new DecimalFormat ("0",TestLabel.DFS);

	/**
	 * Returns the HTML coded draft.
	 * @param sessionid The testsession id
	 * @return an HTML coded string
	 */
	public static String generateDraft (long sessionid){
		// Both lookups call getInstance, so they read from the local or server store, whichever is
		// active at the time of the call; sessionid must name a stored session, because the person
		// lookup dereferences it.
		TestSession session = DatabaseConnector.getInstance().getTestSession(sessionid);
		Person person = DatabaseConnector.getInstance().getPerson(session.getPersonID());
		// Normalization runs before any scale or index value is read, so every figure written
		// below comes from the normalized session.
		NormCalculator.normalize(session);
		StringBuilder draft = new StringBuilder(5000);
		draft.append("<html><h1>Schriftlicher Kurzreport</h1>");
		// Date parts are written in reverse index order, with component 2 first and component 0
		// last, separated by dots; the test date on the next line follows the same pattern.
		draft.append ("<p>"+person.getFirstName()+" "+person.getLastName()+", geboren am "+person.getBirthDay(2)+"."+person.getBirthDay(1)+"."+person.getBirthDay(0)+", wurde am ");
		draft.append (session.getTestDay(2)+"."+session.getTestDay(1)+"."+session.getTestDay(0));
		draft.append (" mit der Wechsler Intelligence Scale for Children - Fifth Edition (WISC-V; Deutsche Übersetzung und Adaptation) getestet. Das Testalter betrug zum Testzeitpunkt ");
		draft.append (session.getAge(0)+" Jahre und "+session.getAge(1)+" Monat(e). ");
		draft.append ("Dabei wurden die folgenden Ergebnisse erzielt:</p>");
		IndexValue[] iv = session.getIndexScale();
		draft.append ("<br><br><p><b>Gesamt-IQ</b></p>");
		String itemText = TestLabel.SHORT_SCALE_EXPLANATION[5]+" ";
		String pr = "";
		// A missing scale or a negative percent value means the full-scale IQ at index 5 could not
		// be computed.
		if (iv[5] != null && iv[5].getPercentValue() >=0){
			// Mode 0 picks the worded prefix, so a modificator of -1 with a rank of 0.4 gives the
			// text "unter 0.4".
			pr = getPRText (iv[5].getPercentValue(), 0, iv[5].getModificator());
			if (iv[5].isInterpolated()){
				// The replacement only works if the explanation text contains this exact sentence;
				// otherwise itemText stays the same and no interpolation note appears.
				itemText = itemText.replace("Er wird aus den Wertpunktsummen von sieben Untertests abgeleitet", "Er wurde in diesem Fall wegen eines fehlenden Untertests aus den Wertpunktsummen von sechs Untertests hochgerechnet");							
			}
			// The same confidence setting selects both the percentage label and the interval that
			// the scale reports, so the two always match.
			itemText+= person.getFirstName()+" "+person.getLastName()+" erzielte in dieser Skala einen Indexwert von "+iv[5].getIndex()+" ("+addCoefficient(session.getConfidence())+"-Vertrauensintervall: "+iv[5].getConfidenceLabel(session.getConfidence())+")."+
					" Dieses Ergebnis entspricht einem Prozentrang von "+pr+". Dabei handelt es sich um ein "+TestLabel.getFlectedInterpretation2(iv[5].getIndex())+" Ergebnis.";
		}
		else{
			itemText = "Der Gesamt-IQ konnte nicht ermittelt werden.";
		}
		draft.append ("<p>"+itemText+"</p>");
		draft.append ("<br><br><p><b>Primäre Indexwerte</b></p><p><ul>");		
		// Stops one short of SCALE_LONG's length, so the last label is not listed here; the
		// six-row table further down covers index 5 separately.
		for (int i=0; i<TestLabel.SCALE_LONG.length-1; i++){
			int index = -1;
			// A null entry or a missing array slot throws here; the exception is swallowed and
			// index stays -1, which produces the "no results" line.
			try {
				index = iv[i].getIndex();
			} catch (Exception e){}
			if (index < 0)
				draft.append ("<li>"+TestLabel.SCALE_LONG[i].replaceAll("-\n", "")+": Keine Ergebnisse vorhanden.<br><br></li>");
			else{
				itemText = TestLabel.SCALE_LONG[i]+": ";
				if (TestLabel.SHORT_SCALE_EXPLANATION[i].length()>0)
					itemText+=TestLabel.SHORT_SCALE_EXPLANATION[i]+" ";
				pr = "";
				// A percent rank is only formatted when it is non-negative; otherwise pr stays
				// empty in the sentence.
				if (iv[i].getPercentValue() >=0){
					pr = getPRText (iv[i].getPercentValue(), 0, iv[i].getModificator());
				}
				itemText+= person.getFirstName()+" "+person.getLastName()+" erzielte in dieser Skala einen Indexwert von "+iv[i].getIndex()+" ("+addCoefficient(session.getConfidence())+"-Vertrauensintervall: "+iv[i].getConfidenceLabel(session.getConfidence())+")."+
					" Dieses Ergebnis entspricht einem Prozentrang von "+pr+". Dabei handelt es sich um ein "+TestLabel.getFlectedInterpretation2(iv[i].getIndex())+" Ergebnis.";
				draft.append ("<li>"+itemText+"<br><br></li>");
			}
		}
		draft.append ("</ul></p><br><br>");
		draft.append ("<h2>Tabellarische Ergebnisse</h2>");
		draft.append ("<p><b>Ergebnisse der Untertests</b></p>");
		draft.append ("<table style='border-collapse: collapse; border: 1px solid black;' width=100%><tr style='border-collapse: collapse; border: 1px solid black;'><td style='border-collapse: collapse; border: 1px solid black;' width=250><b>Untertest</b></td>"+
				"<td style='border-collapse: collapse; border: 1px solid black;'><b>Rohwert</b></td><td style='border-collapse: collapse; border: 1px solid black;'><b>Wertpunkte</b></td></tr>");
		// The subtest table always has 15 rows; a raw or scaled value of -1 or lower leaves its
		// cell empty, but the row is still written.
		for (int i=0; i<15; i++){
			draft.append("<tr style='border-collapse: collapse;order: 1px solid black;'><td style='border: 1px solid black;' width=250>");
			draft.append(TestLabel.SUBTEST[i]);
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			if (session.getRawData(i) >-1)
				draft.append(session.getRawDataLabel(i));
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			if (session.getIndexData(i) >-1)
				draft.append(session.getIndexDataLabel(i));
			draft.append("</td></tr>");
		}
		draft.append ("</table>");
		draft.append ("<br><br><p><b>Primäre Indizes</b></p>");
		draft.append ("<table style='border-collapse: collapse; border: 1px solid black;' width=100%><tr style='border-collapse: collapse; border: 1px solid black;'><td " +
				"style='border-collapse: collapse; border: 1px solid black;' width=250><b>Skala</b></td><td style='border-collapse: collapse; border: 1px solid black;'><b>Wertpunkt-<br>Summe</b></td>"+
				"<td style='border-collapse: collapse; border: 1px solid black;'><b>Index-<br>wert</b></td><td style='border-collapse: collapse; border: 1px solid black;'><b>"+
				addCoefficient(session.getConfidence())+"-Konfidenz-<br>intervall</b></td>"+
				"<td style='border-collapse: collapse; border: 1px solid black;'><b>Prozent-<br>rang</b></td></tr>");
		// Six fixed rows that include the full-scale IQ at index 5; a null scale leaves all four
		// value cells of its row empty.
		for (int i=0; i<6; i++){
			draft.append("<tr style='border-collapse: collapse;order: 1px solid black;'><td style='border: 1px solid black;' width=250>");
			draft.append(TestLabel.SCALE_LONG[i]);
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			if (session.getIndexScale(i) !=null)
				draft.append(session.getIndexScale(i).getSummLabel());
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			if (session.getIndexScale(i) !=null)
				draft.append(session.getIndexScale(i).getIndexLabel());
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			if (session.getIndexScale(i) !=null)
				draft.append(session.getIndexScale(i).getConfidenceLabel(session.getConfidence()));
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			if (session.getIndexScale(i) !=null)
				draft.append(session.getIndexScale(i).getPercentRankLabel());
			draft.append("</td></tr>");
		}
		draft.append ("</table>");		
		draft.append ("<br><br><p><b>Sekundäre Indizes</b></p>");
		draft.append ("<table style='border-collapse: collapse; border: 1px solid black;' width=100%><tr style='border-collapse: collapse; border: 1px solid black;'><td " +
				"style='border-collapse: collapse; border: 1px solid black;' width=250><b>Skala</b></td><td style='border-collapse: collapse; border: 1px solid black;'><b>Wertpunkt-<br>Summe</b></td>"+
				"<td style='border-collapse: collapse; border: 1px solid black;'><b>Index-<br>wert</b></td><td style='border-collapse: collapse; border: 1px solid black;'><b>"+
				addCoefficient(session.getConfidence())+"-Konfidenz-<br>intervall</b></td>"+
				"<td style='border-collapse: collapse; border: 1px solid black;'><b>Prozent-<br>rang</b></td></tr>");
		// The number of rows comes from the SCALE2_LONG label array, so any secondary index
		// without a label is never printed.
		for (int i=0; i<TestLabel.SCALE2_LONG.length; i++){
			draft.append("<tr style='border-collapse: collapse;order: 1px solid black;'><td style='border: 1px solid black;' width=250>");
			draft.append(TestLabel.SCALE2_LONG[i]);
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			if (session.getIndexScale2(i) !=null)
				draft.append(session.getIndexScale2(i).getSummLabel());
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			if (session.getIndexScale2(i) !=null)
				draft.append(session.getIndexScale2(i).getIndexLabel());
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			if (session.getIndexScale2(i) !=null)
				draft.append(session.getIndexScale2(i).getConfidenceLabel(session.getConfidence()));
			draft.append("</td><td style='border-collapse: collapse;border: 1px solid black;'>");
			if (session.getIndexScale2(i) !=null)
				draft.append(session.getIndexScale2(i).getPercentRankLabel());
			draft.append("</td></tr>");
		}
		draft.append ("</table>");
		draft.append ("<br><br></body></html>");
		return draft.toString();
	}

	/**
	 * Sets the percent rank text.
	 * @param pr the percent rank as float
	 * @param mode 0 for a worded prefix ("unter"/"über"), 1 for a symbol prefix ("<"/">")
	 * @param modificator -1 for below, 1 for above, anything else for no prefix
	 * @return a String with the percent rank text
	 */
	private static String getPRText (float pr, int mode, int modificator){
		// Row 0 holds the "below" prefixes and row 1 the "above" prefixes; mode picks the worded
		// column (0) or the symbol column (1).
		String[][] mod = {{"unter","<"},{"über",">"}};
		String percent = "";
		// Ranks below 1 and above 99 keep one decimal, so 0.4 gives "0.4" and 99.6 gives "99.6",
		// while 50 gives "50". A negative rank matches no branch and stays an empty string.
		if (pr >=0 && pr <1)
			percent = df1.format(pr);
		else if (pr > 99)
			percent = df1.format(pr);
		else if (pr >=0)
			percent = df0.format(pr);
		// The prefix is added for any rank, including one that produced an empty string, as long
		// as modificator is exactly -1 or 1.
		if (modificator == -1)
			percent = mod[0][mode]+" "+percent;
		else if (modificator == 1)
			percent = mod[1][mode]+" "+percent;
		return percent;
	}  	

	/**
	 * Confidence 0 maps to 90%, and every other value, including negative ones, maps to 95%.
	 */
	private static String addCoefficient (int coefficient){
		if (coefficient == 0)
			return "90%";
		else 
			return "95%";
	}
}

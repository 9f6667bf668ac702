/*
 * Draws the index profile chart straight onto the page content, using the x range, font,
 * background and label helpers of SubtestProfile so that both charts line up horizontally. Values
 * from 40 to 160 map linearly to heights from BOTTOM to TOP. Each scale with a positive index gets
 * a vertical bar for its confidence interval, with caps at both ends, and a dot for its value.
 */
package de.valmevel.wisc5.gui.report;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import de.valmevel.wisc5.data.IndexValue;
import de.valmevel.wisc5.data.TestLabel;
import de.valmevel.wisc5.data.TestSession;

/**
 * Draws the profile of the primary indexes and the G-IQ (40 to 160) with their confidence
 * intervals in section E of the first page.
 */
public class IndexProfile {

	private static final float TOP = 320, BOTTOM = 100;
	private static final Formats FORMATS = new Formats();

	public static void draw(PdfWriter writer, TestSession session) {
		float left = SubtestProfile.LEFT, right = SubtestProfile.RIGHT;
		int scales = TestLabel.SCALE.length;
		float step = (right - left) / scales;
		PdfContentByte cb = writer.getDirectContent();
		BaseFont font = SubtestProfile.font();
		cb.saveState();
		// There are thirteen grid lines, one every 10 from 40 to 160.
		float[] grid = new float[13];
		for (int v = 40; v <= 160; v += 10) {
			grid[(v - 40) / 10] = y(v);
		}
		// The shaded band runs from 85 to 115.
		SubtestProfile.background(cb, y(85), y(115), grid);
		for (int v = 40; v <= 160; v += 20) {
			SubtestProfile.label(cb, font, 6, Integer.toString(v), left - 13, y(v) - 2);
		}
		// A confidence setting of 0 passes true to the interval getters, and any other value
		// passes false.
		boolean ninety = session.getConfidence() == 0;
		for (int s = 0; s < scales; s++) {
			SubtestProfile.label(cb, font, 6, TestLabel.SCALE[s], left + step * (s + 0.5f) - 7, BOTTOM - 10);
		}
		cb.setColorStroke(FORMATS.DARK_BLUE);
		cb.setColorFill(FORMATS.DARK_BLUE);
		cb.setLineWidth(0.8f);
		for (int s = 0; s < scales; s++) {
			IndexValue iv = session.getIndexScale(s);
			// Scales with no value, or with an index of 0 or below, get no bar and no dot.
			if (iv != null && iv.getIndex() > 0) {
				float x = left + step * (s + 0.5f);
				float low = y(iv.getConfidenceMin(ninety)), high = y(iv.getConfidenceMax(ninety));
				cb.moveTo(x, low);
				cb.lineTo(x, high);
				cb.moveTo(x - 3, low);
				cb.lineTo(x + 3, low);
				cb.moveTo(x - 3, high);
				cb.lineTo(x + 3, high);
				cb.stroke();
				cb.circle(x, y(iv.getIndex()), 2f);
				cb.fill();
			}
		}
		cb.restoreState();
	}

	private static float y(int value) {
		// Values are clamped to the range 40 to 160, so an interval beyond it stops at the chart
		// edge. For example, 100 gives 100 + 60 * 220 / 120 = 210.
		int v = Math.max(40, Math.min(160, value));
		return BOTTOM + (v - 40) * (TOP - BOTTOM) / 120;
	}
}

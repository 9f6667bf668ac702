/*
 * Draws the subtest profile straight onto the page content, mapping scaled scores from 1 to 19
 * linearly between BOTTOM and TOP, and placing columns between LEFT and RIGHT, which IndexProfile
 * uses as well. Subtests are placed in groups, one per scale, with an empty step between groups.
 * Within each group the valid scores are joined by a line and marked with dots. The package
 * helpers background, label and font are shared with IndexProfile, and drawing runs between
 * saveState and restoreState so that colour and width changes do not carry over to later page
 * content.
 */
package de.valmevel.wisc5.gui.report;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import de.valmevel.wisc5.data.TestLabel;
import de.valmevel.wisc5.data.TestSession;

import java.awt.Color;

/**
 * Draws the profile of the subtest scaled scores (1 to 19) in section D of the first page.
 */
public class SubtestProfile {

	static final float LEFT = 335, RIGHT = 555;
	private static final float TOP = 605, BOTTOM = 405;
	private static final Formats FORMATS = new Formats();

	/**
	 * @param groups the subtests of each primary scale, one group after the other
	 */
	public static void draw(PdfWriter writer, int[][] groups, TestSession session) {
		int count = 0;
		for (int[] g : groups) {
			count += g.length;
		}
		// The steps are the subtests plus one gap between each pair of groups. For example, groups
		// of 2, 2, 2, 3 and 3 give 12 + 4 = 16 steps over 220 points, 13.75 each.
		float step = (RIGHT - LEFT) / (count + groups.length - 1);
		PdfContentByte cb = writer.getDirectContent();
		BaseFont font = font();
		cb.saveState();
		float[] grid = new float[19];
		for (int v = 1; v <= 19; v++) {
			grid[v - 1] = y(v);
		}
		background(cb, y(7), y(13), grid);
		label(cb, font, 6, "19", LEFT - 9, y(19) - 2);
		label(cb, font, 6, "10", LEFT - 9, y(10) - 2);
		label(cb, font, 6, "1", LEFT - 9, y(1) - 2);
		// x position of every subtest, a free step between the groups
		float[][] xs = new float[groups.length][];
		// The first column centre lies half a step in from LEFT.
		float x = LEFT + step / 2;
		for (int s = 0; s < groups.length; s++) {
			xs[s] = new float[groups[s].length];
			for (int k = 0; k < groups[s].length; k++) {
				xs[s][k] = x;
				label(cb, font, 5, TestLabel.SUBTEST_SHORT[groups[s][k]], x - 5, BOTTOM - 10);
				x += step;
			}
			// The scale name is centred between the first and last subtest of its group, so every
			// group must hold at least one subtest.
			label(cb, font, 6, TestLabel.SCALE[s], (xs[s][0] + xs[s][groups[s].length - 1]) / 2 - 5, BOTTOM - 20);
			// This extra step leaves the empty gap before the next group.
			x += step;
		}
		cb.setColorStroke(FORMATS.DARK_BLUE);
		cb.setColorFill(FORMATS.DARK_BLUE);
		cb.setLineWidth(1f);
		for (int s = 0; s < groups.length; s++) {
			// Open tells whether the line of this group has started, so the first valid score
			// moves the pen and later ones draw to it. Scores outside 1 to 19 are left out, and
			// the line joins their neighbours across them.
			boolean open = false;
			for (int k = 0; k < groups[s].length; k++) {
				int value = session.getIndexData(groups[s][k]);
				if (value >= 1 && value <= 19) {
					if (open) {
						cb.lineTo(xs[s][k], y(value));
					} else {
						cb.moveTo(xs[s][k], y(value));
					}
					open = true;
				}
			}
			// This group's line is stroked before its dots, so the filled dots lie over it.
			cb.stroke();
			for (int k = 0; k < groups[s].length; k++) {
				int value = session.getIndexData(groups[s][k]);
				if (value >= 1 && value <= 19) {
					cb.circle(xs[s][k], y(value), 1.8f);
					cb.fill();
				}
			}
		}
		cb.restoreState();
	}

	private static float y(int value) {
		// For example, 10 gives 405 + 9 * 200 / 18 = 505, the middle of the chart.
		return BOTTOM + (value - 1) * (TOP - BOTTOM) / 18;
	}

	/**
	 * Shades the average band and draws the grid lines at the given heights.
	 */
	static void background(PdfContentByte cb, float bandLow, float bandHigh, float[] grid) {
		cb.setColorFill(FORMATS.VERY_LIGHT_BLUE);
		// The rectangle starts at bandLow and is bandHigh - bandLow high, so callers pass the
		// lower bound first.
		cb.rectangle(LEFT, bandLow, RIGHT - LEFT, bandHigh - bandLow);
		cb.fill();
		cb.setLineWidth(0.3f);
		cb.setColorStroke(Color.LIGHT_GRAY);
		// All grid lines go into one path, which is stroked once.
		for (float y : grid) {
			cb.moveTo(LEFT, y);
			cb.lineTo(RIGHT, y);
		}
		cb.stroke();
	}

	static BaseFont font() {
		try {
			// This uses the built-in Helvetica with CP1252 encoding, not embedded, and any failure
			// is turned into an unchecked exception.
			return BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void label(PdfContentByte cb, BaseFont font, float size, String text, float x, float y) {
		cb.beginText();
		// Text is painted with the fill colour, so this replaces any fill colour set before. The
		// callers set their drawing colours only after all labels are placed.
		cb.setColorFill(Color.BLACK);
		cb.setFontAndSize(font, size);
		cb.setTextMatrix(x, y);
		cb.showText(text);
		cb.endText();
	}
}

/*
 * Draws the score profile of one person. It shows index values for the primary or secondary index
 * scales, or subtest scores for scale 0, with one bar series per stored test session. getChart
 * picks axis titles and band limits per scale. createDataSet loads and normalizes the sessions and
 * turns missing scores into gaps.
 */
package de.valmevel.wisc5.gui.profile;

import de.valmevel.wisc5.computation.DatabaseConnector;
import de.valmevel.wisc5.computation.NormCalculator;
import de.valmevel.wisc5.data.IndexValue;
import de.valmevel.wisc5.data.TestLabel;

import org.jfree.chart.JFreeChart;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class IndexChart extends AbstractChart implements ChartCall {

	/**
	 * 
	 * @param scale
	 * @return
	 */
	public JFreeChart getChart(int scale) {

		if (personid < 0) { // no data has been set.
			return null;
		}

		String xaxis = "Untertest";
		String yaxis = "Wertpunkte";

		// Index bands sit one and two 15-point steps around 100 (70, 85, 115, 130) on a 39–161
		// axis. Any scale other than 1 or 2 falls to the subtest case, whose bands 4, 7, 13, 16
		// are one and two 3-point steps around 10.
		if (scale == 1) {
			xaxis = "Primärer Index";
			yaxis = "Indexwert";
			return createChart(createDataSet(scale), xaxis, yaxis, 70f, 85f,
					115f, 130f, 39f, 161f);
		} else if (scale == 2) {
			xaxis = "Sekundärer Index";
			yaxis = "Indexwert";
			return createChart(createDataSet(scale), xaxis, yaxis, 70f, 85f,
					115f, 130f, 39f, 161f);
		} else {
			return createChart(createDataSet(scale), xaxis, yaxis, 4f, 7f, 13f,
					16f, 1f, 19f);
		}
	}

	/**
	 * 
	 * @param scale
	 * @return
	 */
	private CategoryDataset createDataSet(int scale) {

		// The database is queried on every call, and the shared session field is overwritten.
		this.session = DatabaseConnector.getInstance().getTestSessions(
				personid);
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();

		String[] category;
		if (scale == 2) {
			category = TestLabel.SCALE2_LONG;
		} else if (scale == 1) {
			category = TestLabel.SCALE_LONG;			
		} else {
			category = TestLabel.CENTRAL_SUBTEST;
		}

		// Each session becomes one series named by its position and test day label, e.g. "1: "
		// plus the first session's label. Bars of all sessions stand side by side within each
		// category.
		String[] series = new String[session.length];
		for (int i = 0; i < series.length; i++) {
			series[i] = (i + 1) + ": " + session[i].getTestDayLabel();
			// Normalization runs before any index or score is read from the session.
			NormCalculator.normalize(session[i]);
			if (scale > 0) {
				IndexValue[] iv = session[i].getIndexScale();
				if (scale == 2) {
					iv = session[i].getIndexScale2();
				}
				float[] values = new float[iv.length];
				// Index arrays are walked by their own length but labelled with category[j], so
				// category must have at least iv.length entries.
				for (int j = 0; j < iv.length; j++) {
					try {
						values[j] = iv[j].getIndex();
					} catch (Exception ex) {
						// A failed lookup is a missing score, drawn as a gap.
						values[j] = -1;
					}
				}
				for (int j = 0; j < values.length; j++) {
					// A value of -1, whether stored or set by a failed lookup, is added as null,
					// which the renderer leaves empty; 0 and above are plotted.
					if (values[j] > -1) {
						dataset.addValue(values[j], series[i], category[j]);
					} else {
						dataset.addValue(null, series[i], category[j]);
					}
				}
				// Adds a blank category after the last real one, leaving an empty slot at the end
				// of the axis.
				dataset.addValue(null, series[i], "");
			} else {
				int[] values = session[i].getIndexData();
				// Here the loop runs over category.length, so getIndexData must return at least
				// that many entries.
				for (int j = 0; j < category.length; j++) {
					if (values[j] > -1) {
						dataset.addValue(values[j], series[i], category[j]);
					} else {
						dataset.addValue(null, series[i], category[j]);
					}
				}
				dataset.addValue(null, series[i], "");
			}
		}

		return dataset;
	}
}

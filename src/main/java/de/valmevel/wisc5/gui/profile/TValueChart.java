/*
 * Draws the profile as T-values. Index values and subtest scores are each rescaled linearly before
 * plotting, with one bar series per stored test session. Missing values stay gaps, as in the other
 * profile charts.
 */
package de.valmevel.wisc5.gui.profile;

import de.valmevel.wisc5.computation.DatabaseConnector;
import de.valmevel.wisc5.computation.NormCalculator;
import de.valmevel.wisc5.data.IndexValue;
import de.valmevel.wisc5.data.TestLabel;

import org.jfree.chart.JFreeChart;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class TValueChart extends AbstractChart implements ChartCall {

	/**
	 * 
	 * @param scale
	 * @return
	 */
	public JFreeChart getChart(int scale) {

		if (personid < 0) {
			return null;
		}

		String xaxis = "Untertest";
		String yaxis = "T-Wert";

		if (scale == 1) {
			xaxis = "Primärer Index";
		} else if (scale == 2) {
			xaxis = "Sekundärer Index";
		}
		// Bands 30, 40, 60 and 70 are one and two 10-point steps around 50; the 10–90 axis spans
		// four steps each way.
		return createChart(createDataSet(scale), xaxis, yaxis, 30f, 40f,
				60f, 70f, 10f, 90f);
	}

	/**
	 * 
	 * @return
	 */
	private CategoryDataset createDataSet(int scale) {

		// Sessions are loaded afresh on every call into the shared session field.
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

		String[] series = new String[session.length];
		for (int i = 0; i < series.length; i++) {
			series[i] = (i + 1) + ": " + session[i].getTestDayLabel();
			NormCalculator.normalize(session[i]);
			// Scales 1 and 2 read index objects; scale 0 reads the raw score array.
			if (scale > 0) {
				IndexValue[] iv = session[i].getIndexScale();
				if (scale == 2) {
					iv = session[i].getIndexScale2();
				}
				float[] values = new float[iv.length];
				for (int j = 0; j < iv.length; j++) {
					try {
						// Example: an index of 115 gives (15 / 15) * 10 + 50 = 60, and an index of
						// 70 gives 30. A missing index stays -1, so it becomes a gap below.
						if(iv[j].getIndex() > -1){
							// index (mean 100, sd 15) to T-value (mean 50, sd 10)
							values[j] = ((iv[j].getIndex() - 100f) / 15f) * 10f + 50f; 
						} else {
							values[j] = -1f;
						}
					} catch (Exception ex) {
						values[j] = -1f;
					}
				}
				for (int j = 0; j < values.length; j++) {
					if (values[j] > -1) {
						dataset.addValue(values[j], series[i], category[j]);
					} else {
						dataset.addValue(null, series[i], category[j]);
					}
				}
				dataset.addValue(null, series[i], "");
			} else {
				int[] values = session[i].getIndexData();
				for (int j = 0; j < category.length; j++) {
					// The -1 test is applied to the raw score because, once converted, -1 would
					// become (-11 / 3) * 10 + 50 ≈ 13.3 and be drawn as a bar. Example: a score of
					// 13 gives 60, and 4 gives 30.
					if (values[j] > -1) {
						// scaled score (mean 10, sd 3) to T-value
						float data = ((values[j]-10f)/3f)*10f + 50f;
						dataset.addValue(data, series[i], category[j]);
					} else {
						dataset.addValue(null, series[i], category[j]);
					}
				}
				// A blank trailing category leaves an empty slot after the last subtest.
				dataset.addValue(null, series[i], "");
			}
		}
		return dataset;
	}
}

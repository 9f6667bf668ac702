/*
 * Draws percentile ranks per test session. Index scales show the percent value stored with each
 * index, while subtest scores are turned into ranks through CDF. Building the series, leaving gaps
 * for missing values and adding the trailing blank category follow the same steps as in the index
 * chart.
 */
package de.valmevel.wisc5.gui.profile;

import de.valmevel.tools.misc.CDF;
import de.valmevel.wisc5.computation.DatabaseConnector;
import de.valmevel.wisc5.computation.NormCalculator;
import de.valmevel.wisc5.data.IndexValue;
import de.valmevel.wisc5.data.TestLabel;

import org.jfree.chart.JFreeChart;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class PRChart extends AbstractChart implements ChartCall{
	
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
		String yaxis = "Prozentrang";

		if (scale == 1) {
			xaxis = "Primärer Index";
		} else if (scale == 2) {
			xaxis = "Sekundärer Index";
		} 
		// Bands 2, 16, 84 and 98 lie on a 0–100 axis. These are close to the normal-distribution
		// percentiles at two and one standard deviations below and above the mean, so they line up
		// with the cutoffs of the index and T-value charts.
		return createChart(createDataSet(scale), xaxis, yaxis, 2f, 16f,  84f,98f,0f,100f);
	}
	
	/**
	 * 
	 * @return
	 */
	private CategoryDataset createDataSet(int scale) {
		
		// Sessions are loaded afresh on every call into the shared session field.
		this.session = DatabaseConnector.getInstance().getTestSessions(personid);
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		
		String[] category; 
		if(scale== 2){
			category = TestLabel.SCALE2_LONG;
		}else if(scale==1){
			category = TestLabel.SCALE_LONG;
		} else {
			category = TestLabel.CENTRAL_SUBTEST;
		}
		
		String[] series = new String[session.length];
		for (int i = 0; i < series.length; i++) {
			NormCalculator.normalize(session[i]);
			series[i] = (i + 1) + ": " + session[i].getTestDayLabel();
			if(scale > 0){
				IndexValue[] iv = session[i].getIndexScale();
				if(scale == 2){
					iv = session[i].getIndexScale2();
				}
				float[] values = new float[iv.length];
				for (int j = 0; j < iv.length; j++) {
					try {
					// The stored percent value is plotted as is; a stored -1 is handled the same
					// way as a failed lookup below.
					values[j] = iv[j].getPercentValue();
					} catch (Exception e) {
						// A failed lookup is a missing rank, drawn as a gap.
						values[j] = -1;
					}
				}			
				for (int j = 0; j < values.length; j++) {
					if(values[j] > -1){
						dataset.addValue(values[j], series[i], category[j]); 
					}else {
						dataset.addValue(null, series[i], category[j]);
					}
				}
				dataset.addValue(null, series[i], "");
			} else {
				// Raw scores are tested for -1 before conversion, because the conversion would
				// otherwise turn a missing score into a number.
				int[] values = session[i].getIndexData();
				for (int j = 0; j < category.length; j++) {
					if(values[j] > -1){
						// percentile rank of a scaled score (mean 10, sd 3)
						float data = (float) CDF.cdf((values[j]-10f)/3f)*100f;
						// Example: a score of 13 gives z = (13 - 10) / 3 = 1.0, and a score of 10
						// gives z = 0; CDF.cdf of z is then multiplied by 100.
						dataset.addValue(data, series[i], category[j]); 
					}else {
						dataset.addValue(null, series[i], category[j]);
					}
				}
				// A blank trailing category leaves an empty slot after the last scale.
				dataset.addValue(null, series[i], "");
			}
		}
			
		return dataset;
	}
}

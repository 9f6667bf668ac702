package de.valmevel.wisc5.gui.profile;

import org.jfree.chart.JFreeChart;

/**
 * Contract shared by the chart types: set the person first, then request a chart for a scale.
 */
public interface ChartCall {

	/**
	 * 
	 * @param personid
	 */
	public void setData(long personid);

	/**
	 * 
	 * @param scale
	 * @return
	 */
	public JFreeChart getChart(int scale);
}

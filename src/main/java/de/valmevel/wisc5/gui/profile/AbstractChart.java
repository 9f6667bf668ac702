/*
 * Base for the profile charts: a subclass stores a person id through setData, then its getChart
 * loads that person's test sessions into a category dataset and passes it to createChart with
 * scale-specific bounds. createChart builds a vertical bar chart with one bar per session in each
 * category and shades three range bands behind the bars. The personid and session fields are
 * shared with subclasses. A personid of -1 means no person has been set, and the subclasses return
 * no chart in that case.
 */
package de.valmevel.wisc5.gui.profile;

import de.valmevel.wisc5.data.TestSession;

import java.awt.Color;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

public abstract class AbstractChart {

	long personid = -1;

	/**
	 * Filled by each subclass's dataset builder with the sessions loaded for personid, and
	 * replaced on every chart request.
	 */
	TestSession[] session;

	/**
	 * 
	 * @param personid
	 */
	public void setData(long personid) {
		// Only stores the id; nothing is loaded until getChart runs.
		this.personid = personid;
	}

	/**
	 * 
	 * @param scale
	 * @return
	 */
	public abstract JFreeChart getChart(int scale);

	/**
	 * Creates a bar chart with three background bands (below average,
	 * average, above average) and the given range.
	 * 
	 * @param dataset
	 * @param xaxis
	 * @param yaxis
	 * @return
	 */
	protected JFreeChart createChart(CategoryDataset dataset, String xaxis,
			String yaxis, float lowerbound1, float lowerbound2,
			float upperbound1, float upperbound2, float minimum, float maximum) {

		// The default painter is static, so setting it before createBarChart makes the renderer
		// created there draw flat bars instead of gradient ones; the setting also holds for any
		// later bar chart in the program.
		BarRenderer.setDefaultBarPainter(new StandardBarPainter());
		JFreeChart chart = ChartFactory.createBarChart("", xaxis, yaxis,
				dataset, PlotOrientation.VERTICAL, true, true, false);
		// A null background leaves the area around the plot unpainted, so the panel's own
		// background shows through.
		chart.setBackgroundPaint(null);

		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		plot.setBackgroundPaint(Color.white);
		plot.setDomainGridlinePaint(Color.lightGray);
		plot.setDomainGridlinesVisible(true);
		plot.setRangeGridlinePaint(Color.lightGray);
		plot.setForegroundAlpha(.85f);
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		rangeAxis.setUpperMargin(0.15);
		// Setting a fixed range turns auto-ranging off, so the axis always spans minimum to
		// maximum whatever the data, e.g. 39 to 161 for the index charts.
		rangeAxis.setRange(minimum, maximum);

		// Three adjacent bands follow: lowerbound1 to lowerbound2, lowerbound2 to upperbound1 and
		// upperbound1 to upperbound2. With the index bounds 70, 85, 115, 130 they cover 70–85,
		// 85–115 and 115–130. The outer bands use alpha 50 and the middle band alpha 100, so the
		// average band is the darkest. Values outside lowerbound1..upperbound2 get no band.
		IntervalMarker target = new IntervalMarker(lowerbound1, lowerbound2);
		target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
		target.setPaint(new Color(150, 150, 255, 50));
		target.setLabel("unterdurchschnittlich");
		// The background layer draws the band behind the bars instead of over them.
		plot.addRangeMarker(target, Layer.BACKGROUND);

		target = new IntervalMarker(lowerbound2, upperbound1);
		target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
		target.setPaint(new Color(150, 150, 255, 100));
		target.setLabel("durchschnittlich");
		plot.addRangeMarker(target, Layer.BACKGROUND);

		target = new IntervalMarker(upperbound1, upperbound2);
		target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
		target.setPaint(new Color(150, 150, 255, 50));
		target.setLabel("überdurchschnittlich");
		plot.addRangeMarker(target, Layer.BACKGROUND);

		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		renderer.setDrawBarOutline(false);
		renderer.setItemMargin(.1);
		renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		renderer.setShadowVisible(false);
		BarRenderer.setDefaultBarPainter(new StandardBarPainter());
		plot.setRenderer(renderer);

		CategoryAxis domainAxis = plot.getDomainAxis();
		// Category labels are tilted upward by π/6 (30 degrees) so that long scale names fit under
		// the bars.
		domainAxis.setCategoryLabelPositions(CategoryLabelPositions
				.createUpRotationLabelPositions(Math.PI / 6.0));
		LegendTitle legend = chart.getLegend();
		// getLegend returns null for a chart without a legend, so the check guards the position
		// change.
		if (null != legend) {
			legend.setPosition(RectangleEdge.RIGHT);
		}

		return chart;
	}
}

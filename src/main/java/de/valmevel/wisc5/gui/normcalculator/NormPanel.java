/*
 * Builds the calculator panel with five linked fields (the 10/3 scale, z, T, the 100/15 scale and
 * percentile rank), a slider for z, and eight charts, one density and one cumulative per scale,
 * shown one at a time in a ChartPanel. Pressing Enter in a field, or moving the slider, calls
 * Compute. Compute converts the input to z and calls back the setters here to refresh every field,
 * crosshair, the slider and the evaluation label. The slider's mapping to z depends on the current
 * domain axis of the z density chart.
 */
package de.valmevel.wisc5.gui.normcalculator;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.tools.misc.CDF;
import de.valmevel.wisc5.data.TestLabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.function.Function2D;
import org.jfree.data.function.NormalDistributionFunction2D;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.Layer;

public class NormPanel extends JPanel implements ChangeListener {

	private static final long serialVersionUID = 1L;

	/**
	 * The formats use the TestLabel.DFS symbols. The field listeners turn commas into dots before
	 * parsing, because Double.parseDouble accepts only a dot as the decimal separator.
	 */
	private final DecimalFormat df1 = new DecimalFormat("0.0", TestLabel.DFS);
	private final DecimalFormat df2 = new DecimalFormat("0.00", TestLabel.DFS);
	private final DecimalFormat df3 = new DecimalFormat("0.000", TestLabel.DFS);

	private final JLabel evaluationLabel = new JLabel();
	/**
	 * The row follows the "Anzeige" combo (0 Wertpunkte, 1 z, 2 T, 3 Indexwert) and the column
	 * follows the "Verteilung" combo (0 density, 1 cumulative). The combo listeners index this
	 * array directly, so both orders must match.
	 */
	private final JFreeChart[][] chart = new JFreeChart[4][2];

	private final ChartPanel chartPanel;

	/**
	 * Integer positions from 0 to 100000; the start value 50000 is the midpoint, which
	 * stateChanged and setSlider map to z = 0.
	 */
	private final JSlider slider = new JSlider(0, 100000, 50000);

	/**
	 * indexWert holds the scale with mean 10 and sd 3, and IQWert the scale with mean 100 and sd
	 * 15, as the Compute calls in their listeners show.
	 */
	private final JFormattedTextField indexWert = new JFormattedTextField(df1);
	private final JFormattedTextField zWert = new JFormattedTextField(df3);
	private final JFormattedTextField TWert = new JFormattedTextField(df2);
	private final JFormattedTextField PRWert = new JFormattedTextField(df2);
	private final JFormattedTextField IQWert = new JFormattedTextField(df2);

	/**
	 * Compute only stores this reference during field initialisation and calls back into the panel
	 * once a value changes.
	 */
	private final Compute compute = new Compute(this);
	
	private Evaluation evaluation = new Evaluation();
	private final double[] normalRange = new double[2];

	public NormPanel(Evaluation evaluation, String id, String helpset, String title, double lowerNormalRange, double upperNormalRange) {
		this.evaluation = evaluation;
		// These must be set before the createChart calls below, which read normalRange; NaN in
		// either bound leaves every chart without a band.
		this.normalRange[0] = lowerNormalRange;
		this.normalRange[1] = upperNormalRange;
		setLayout(new FormLayout("8dlu, pref, 8dlu",
				"3dlu, pref, 10dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 10dlu, pref, 8dlu"));
		
		CellConstraints cc = new CellConstraints();
		JLabel logolabel = new JLabel("Normwertrechner");
		logolabel.setFont(new Font("Dialog", Font.BOLD, 24));
		setPreferredSize(new Dimension(625, 530));
		setBackground(Color.white);
		indexWert.setText(df1.format(10));
		indexWert.setToolTipText("Skala der WISC5-Untertests mit m = 10 und sd = 3");
		zWert.setText(df3.format(0));
		zWert.setToolTipText("z-Wert-Skala mit m = 0 und sd = 1");
		TWert.setText(df2.format(50));
		TWert.setToolTipText("T-Wert-Skala mit m = 50 und sd = 10");
		IQWert.setText(df2.format(100));
		IQWert.setToolTipText("Indexwert-Skala mit m = 100 und sd = 15");
		PRWert.setText(df2.format(50) + "%");
		PRWert
				.setToolTipText("Prozentränge geben den Anteil an Kindern und Jugendlichen an, die einen gleich hohen oder niedrigeren Wert erreichten.");

		// The order of these entries is the row order of chart.
		String[] comboBoxAuswahl = new String[] {
				"Wertpunkte", "z-Wert",
				"T-Wert", "Indexwert" };
		final JComboBox anzeige = new JComboBox(comboBoxAuswahl);
		
		String[] comboBoxVerteilung  = new String[] {
				"Dichte", "kumulativ" };
		final JComboBox verteilung = new JComboBox(comboBoxVerteilung);
		// Both combo listeners dereference chartPanel, which is assigned further down, so no
		// selection may be changed before that assignment.
		anzeige.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				chartPanel.setChart(chart[anzeige.getSelectedIndex()][verteilung.getSelectedIndex()]);
			}
			
		});
		verteilung.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				chartPanel.setChart(chart[anzeige.getSelectedIndex()][verteilung.getSelectedIndex()]);
			}
			
		});
		JPanel anzeigenauswahl = new JPanel(new FormLayout("12dlu, pref, 3dlu, pref, 6dlu, pref, 3dlu, pref, pref:grow", "1dlu, pref, 1dlu"));
		anzeigenauswahl.setPreferredSize(new Dimension(550, 25));
		anzeigenauswahl.setBackground(Color.white);
		anzeigenauswahl.add(new JLabel("Anzeige"), cc.xy(2, 2));
		anzeigenauswahl.add(anzeige, cc.xy(4, 2));
		anzeigenauswahl.add(new JLabel("Verteilung"), cc.xy(6, 2));
		anzeigenauswahl.add(verteilung, cc.xy(8, 2));
		slider.addChangeListener(this);
		slider.setBackground(Color.white);
		slider.setFocusable(false);
		slider.setPreferredSize(new Dimension(540, 50));
		JPanel wertepanel = new JPanel(new FormLayout(
				"pref:grow, 5dlu, pref:grow, 5dlu, pref:grow, 5dlu, pref:grow, 5dlu, pref:grow, 5dlu, pref:grow, 3dlu",
				"pref, 5dlu, pref, 1dlu, pref, 3dlu, pref"));
		wertepanel.setBackground(Color.white);
		wertepanel.add(slider, cc.xyw(3, 1, 9, "fill, center"));
		wertepanel.add(new JLabel("Wertpunkte"), cc.xy(3, 3, cc.CENTER,
				cc.CENTER));
		wertepanel.add(new JLabel("z-Wert"), cc.xy(5, 3, cc.CENTER, cc.CENTER));
		wertepanel.add(new JLabel("T-Wert"), cc.xy(7, 3, cc.CENTER, cc.CENTER));
		wertepanel.add(new JLabel("Indexwert"), cc.xy(9, 3, cc.CENTER, cc.CENTER));
		wertepanel.add(new JLabel("Prozentrang"), cc.xy(11, 3, cc.CENTER, cc.CENTER));
		wertepanel.add(indexWert, cc.xy(3, 5));
		wertepanel.add(zWert, cc.xy(5, 5));
		wertepanel.add(TWert, cc.xy(7, 5));
		wertepanel.add(IQWert, cc.xy(9, 5));
		wertepanel.add(PRWert, cc.xy(11, 5));
		wertepanel.add(evaluationLabel, cc.xyw(3, 7, 9, "fill, center"));
		indexWert.setColumns(5);
		zWert.setColumns(5);
		TWert.setColumns(5);
		IQWert.setColumns(5);
		PRWert.setColumns(5);
		indexWert.setHorizontalAlignment(SwingConstants.CENTER);
		zWert.setHorizontalAlignment(SwingConstants.CENTER);
		TWert.setHorizontalAlignment(SwingConstants.CENTER);
		IQWert.setHorizontalAlignment(SwingConstants.CENTER);
		PRWert.setHorizontalAlignment(SwingConstants.CENTER);
		indexWert.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String input = indexWert.getText().replaceAll(",", "\\.");
				// Double.parseDouble throws NumberFormatException on text that is not a number,
				// such as an empty field; in that case nothing is recomputed.
				double value = Double.parseDouble(input);
				compute.inverserIndexWert(value);
			}

		});

		zWert.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String input = zWert.getText().replaceAll(",", "\\.");
				double value = Double.parseDouble(input);
				compute.zWert(value);
			}

		});

		TWert.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String input = TWert.getText().replaceAll(",", "\\.");
				double value = Double.parseDouble(input);
				compute.inverserTWert(value);
			}

		});

		IQWert.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String input = IQWert.getText().replaceAll(",", "\\.");
				double value = Double.parseDouble(input);
				compute.inverserIQWert(value);
			}

		});

		PRWert.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String input = PRWert.getText().replaceAll(",", "\\.");
				// After the comma swap, every character except digits and dots is removed, so
				// "50,00%" becomes "50.00"; a minus sign is removed as well.
				input = input.replaceAll("[^0-9\\.]", "");
				double value = Double.parseDouble(input);
				compute.inverserPRWert(value);

			}

		});
		add(logolabel, cc.xy(2, 2, cc.CENTER, cc.CENTER));
		add(anzeigenauswahl, cc.xy(2, 4, cc.LEFT, cc.BOTTOM));
		add(wertepanel, cc.xy(2, 10, "fill, center"));

		// The three-argument overload builds density charts; the four-argument one builds the
		// cumulative percentile-rank curve.
		chart[0][0] = createChart(10, 3, "Wertpunkt");
		chart[1][0] = createChart(0, 1, "z-Wert");
		chart[2][0] = createChart(50, 10, "T-Wert");
		chart[3][0] = createChart(100, 15, "Indexwert");
		chart[0][1] = createChart(10, 3, "Wertpunkte", "Prozentrang");
		chart[1][1] = createChart(0, 1, "z-Wert", "Prozentrang");
		chart[2][1] = createChart(50, 10, "T-Wert", "Prozentrang");
		chart[3][1] = createChart(100, 15, "Indexwert", "Prozentrang");
		
		for(int m = 0; m<chart.length; m++)
		{
			for(int n = 0; n<chart[m].length; n++)
			{
				chart[m][n].setAntiAlias(true);
			}
		}

		// The panel starts on the Wertpunkte density chart, which matches index 0 in both combos.
		chartPanel = new ChartPanel(chart[0][0]);
		anzeige.setSelectedIndex(0);
		verteilung.setSelectedIndex(0);
		chartPanel.setPreferredSize(new Dimension(600, 300));
		chartPanel.setDomainZoomable(true);
		chartPanel.setRangeZoomable(true);
		add(chartPanel, cc.xy(2, 6, cc.CENTER, cc.CENTER));
	}

	/**
	 * Builds a cumulative chart whose y values are percentile ranks from 0 to 100, with its
	 * crosshair locked onto the data. The normal range becomes a horizontal band between 100 ·
	 * CDF.cdf of its two z bounds.
	 */
	private JFreeChart createChart(double m, double sd, String xAchse, String yAchse) {
		JFreeChart chart = ChartFactory.createXYLineChart(null, xAchse, yAchse,
				createCumulativeDataset(m, sd),
				PlotOrientation.VERTICAL, false, true, false);
		chart.setAntiAlias(true);
		chart.setBackgroundPaint(Color.white);
		XYPlot plot = (XYPlot) chart.getPlot();
		plot.setOrientation(PlotOrientation.VERTICAL);
		plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
		plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
		plot.setBackgroundPaint(Color.WHITE);
		plot.setDomainCrosshairValue(m);
		plot.setDomainCrosshairVisible(true);
		plot.setDomainCrosshairLockedOnData(true);
		plot.setRangeCrosshairVisible(true);
		if (!Double.isNaN(normalRange[0]) && !Double.isNaN(normalRange[1])) {
			double lowerRange = CDF.cdf(normalRange[0]) * 100;
			double upperRange = CDF.cdf(normalRange[1]) * 100;
			IntervalMarker target = new IntervalMarker(lowerRange, upperRange);
			target.setPaint(new Color(150, 150, 255, 100));
			plot.addRangeMarker(target, Layer.BACKGROUND);
		} 
		return chart;
	}

	private XYDataset createCumulativeDataset(double m, double sd) {
		XYSeries series = new XYSeries("kumulative Normal-Verteilung");
		// Steps by 6 · sd / 1000 from m − 3 sd to m + 3 sd. For m = 10 and sd = 3 that is 1 to 19
		// in steps of 0.018, and each x is mapped to 100 · CDF.cdf of its z.
		for (double d = m - 3 * sd; d <= m + 3 * sd; d += (m + 3 * sd - (m - 3 * sd)) / 1000) {
			series.add(d, CDF.cdf((d - m) / sd) * 100);
		}
		return new XYSeriesCollection(series);
	}

	/**
	 * Builds a density chart whose domain crosshair moves freely and which has no range crosshair.
	 * The normal range is shaded as a vertical band in the scale's own units.
	 */
	private JFreeChart createChart(double m, double sd, String xAchse) {
		JFreeChart chart = ChartFactory.createXYLineChart(null, xAchse,
				"Wahrscheinlichkeitsdichte", createDataset(m, sd),
				PlotOrientation.VERTICAL, false, true, false);
		chart.setAntiAlias(true);
		chart.setBackgroundPaint(Color.white);
		XYPlot plot = (XYPlot) chart.getPlot();
		plot.setOrientation(PlotOrientation.VERTICAL);
		plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
		plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
		plot.setBackgroundPaint(Color.WHITE);
		plot.setDomainCrosshairValue(m);
		plot.setDomainCrosshairVisible(true);
		plot.setDomainCrosshairLockedOnData(false);
		plot.setRangeCrosshairVisible(false);
		if (!Double.isNaN(normalRange[0]) && !Double.isNaN(normalRange[1])) {
			// Converts the z bounds to this scale: with bounds ±0.675 on the T scale (m 50, sd
			// 10), the band runs from 43.25 to 56.75.
			double lowerRange = normalRange[0] * sd + m;
			double upperRange = normalRange[1] * sd + m;
			IntervalMarker target = new IntervalMarker(lowerRange, upperRange);
			target.setPaint(new Color(150, 150, 255, 100));
			plot.addDomainMarker(target, Layer.BACKGROUND);
		} 
		return chart;
	}

	/**
	 * Each setDomainCrosshairValue method moves the x crosshair on both charts of one scale and
	 * sets the y crosshair of the cumulative chart to the percentile rank pr.
	 */
	public void setDomainCrosshairValueZ(double z, double pr) {
		XYPlot plot = (XYPlot) chart[1][0].getPlot();
		plot.setDomainCrosshairValue(z);
		plot = (XYPlot) chart[1][1].getPlot();
		plot.setDomainCrosshairValue(z);
		plot.setRangeCrosshairValue(pr);
	}

	public void setDomainCrosshairValueIndex(double index, double pr) {
		XYPlot plot = (XYPlot) chart[0][0].getPlot();
		plot.setDomainCrosshairValue(index);
		plot = (XYPlot) chart[0][1].getPlot();
		plot.setDomainCrosshairValue(index);
		plot.setRangeCrosshairValue(pr);
	}

	public void setDomainCrosshairValueT(double t, double pr) {
		XYPlot plot = (XYPlot) chart[2][0].getPlot();
		plot.setDomainCrosshairValue(t);
		plot = (XYPlot) chart[2][1].getPlot();
		plot.setDomainCrosshairValue(t);
		plot.setRangeCrosshairValue(pr);
	}

	public void setDomainCrosshairValueIQ(double iq, double pr) {
		XYPlot plot = (XYPlot) chart[3][0].getPlot();
		plot.setDomainCrosshairValue(iq);
		plot = (XYPlot) chart[3][1].getPlot();
		plot.setDomainCrosshairValue(iq);
		plot.setRangeCrosshairValue(pr);
	}

	/**
	 * The subtest scaled scores (Wertpunkte) are drawn in the first row of the chart grid.
	 */
	public void setDomainCrosshairValueSW(double sw, double pr) {
		XYPlot plot = (XYPlot) chart[0][0].getPlot();
		plot.setDomainCrosshairValue(sw);
		plot = (XYPlot) chart[0][1].getPlot();
		plot.setDomainCrosshairValue(sw);
		plot.setRangeCrosshairValue(pr);
	}

	public void setIndexWert(double index) {
		// Rounds half up to one decimal before formatting, so 12.36 becomes 123.6, then 124, then
		// 12.4; the other setters round the same way to the digits of their format.
		index = Math.round(index * 10) / 10d;
		indexWert.setText(df1.format(index));
	}

	public void setZWert(double z) {
		z = Math.round(z * 1000) / 1000d;
		zWert.setText(df3.format(z));
	}

	public void setTWert(double t) {
		t = Math.round(t * 100) / 100d;
		TWert.setText(df2.format(t));
	}

	public void setPRWert(double pr) {
		pr = Math.round(pr * 100) / 100d;
		// Appends "%", which the PRWert listener strips again before parsing.
		PRWert.setText(df2.format(pr) + "%");
	}

	public void setIQWert(double iq) {
		iq = Math.round(iq * 100) / 100d;
		IQWert.setText(df2.format(iq));
	}

	public void setSlider(double z) {
		XYPlot plot = (XYPlot) chart[1][0].getPlot();
		ValueAxis domainAxis = plot.getDomainAxis();
		double c = domainAxis.getUpperBound();
		// Inverse of stateChanged, treating the z axis as running from −c to c. With c = 3, a z of
		// 1.5 gives (1.5 + 3) / 6 · 100000 = 75000.
		double slide = (z + c) / (2 * c) * slider.getMaximum();
		// Only a slider moved by hand computes z anew; the computed z keeps its exact value.
		slider.removeChangeListener(this);
		// The cast truncates toward zero. A z outside ±c gives a position outside 0..100000, which
		// the slider's model clamps to the nearest end.
		slider.setValue((int) slide);
		slider.addChangeListener(this);
	}

	public void setInterpretation(double zValue) {
		// Shows the label of the highest threshold z reaches, or an empty label if z reaches none.
		this.evaluationLabel.setText(evaluation.getEvaluation(zValue));
	}

	private XYDataset createDataset(double m, double sd) {
		final Function2D normal = new NormalDistributionFunction2D(m, sd);
		// Samples the normal density at 1000 points over mean ± 3 sd.
		return DatasetUtilities.sampleFunction2D(normal, m - 3 * sd, m + 3 * sd, 1000, "Normalverteilung");
	}


	public void stateChanged(ChangeEvent e) {
		double slidervalue = slider.getValue();
		double min = 0;
		double range = slider.getMaximum() - min;
		XYPlot plot = (XYPlot) chart[1][0].getPlot();
		ValueAxis domainAxis = plot.getDomainAxis();
		double c = domainAxis.getUpperBound();
		// Maps the position linearly onto −c..c, where c is the current upper bound of the z
		// density chart's domain axis, so zooming that chart changes the mapping. With c = 3,
		// position 25000 gives 0.25 · 6 − 3 = −1.5.
		double z = (slidervalue / range) * 2 * c - c;
		compute.zWert(z);
	}

}

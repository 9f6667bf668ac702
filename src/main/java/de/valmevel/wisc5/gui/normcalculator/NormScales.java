/*
 * Builds a Swing panel for a quick norm lookup: the user picks an age in two combo boxes and
 * enters up to 15 subtest raw scores, either by typing or with a paired slider. Each text field
 * and its slider mirror each other through listeners guarded by the shared change flag, and every
 * path ends in calculateNorms. calculateNorms loads the raw scores into a fresh TestSession, runs
 * NormCalculator.normalizeQuick and writes the 15 subtest values, the 6 scale values, two bar
 * charts and the remarks text. Age and raw scores persist in user Preferences and are restored
 * when the object is built, and getPanel only arranges the components the constructor prepared.
 */
package de.valmevel.wisc5.gui.normcalculator;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.tools.gui.documents.IntegerDocument;
import de.valmevel.wisc5.WISC5;
import de.valmevel.wisc5.computation.NormCalculator;
import de.valmevel.wisc5.data.IndexValue;
import de.valmevel.wisc5.data.TestLabel;
import de.valmevel.wisc5.data.TestSession;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;

/**
 * Quick calculation of IndexScaleValues and IndexValues ("Normkalkulator")
 * 
 */
public class NormScales {

	/* JComponents */
	private final JComboBox<String> yearBox = new JComboBox<String>(new String[] { "6 Jahre",
			"7 Jahre", "8 Jahre", "9 Jahre", "10 Jahre", "11 Jahre",
			"12 Jahre", "13 Jahre", "14 Jahre", "15 Jahre", "16 Jahre", });
	/**
	 * The month index equals the month count 0 to 11, while year index 0 stands for 6 years, so
	 * the index is years minus 6; calculateNorms passes both raw indices, not the years.
	 */
	private final JComboBox<String> monthBox = new JComboBox<String>(new String[] { "0 Monate",
			"1 Monate", "2 Monate", "3 Monate", "4 Monate", "5 Monate",
			"6 Monate", "7 Monate", "8 Monate", "9 Monate", "10 Monate",
			"11 Monate", });
	/**
	 * subtestField, slider and indexField run in parallel, so entry i of each belongs to the same
	 * subtest; scaleField holds the 6 scale results.
	 */
	private final JTextField[] subtestField = new JTextField[15];
	private final JTextField[] indexField = new JTextField[15];
	private final JTextField[] scaleField = new JTextField[6];
	private final JSlider[] slider = new JSlider[15];
	/**
	 * chart[0] shows the subtest values and chart[1] the scale values; each recalculation swaps
	 * the JFreeChart inside these panels rather than the panels themselves.
	 */
	private final ChartPanel[] chart = new ChartPanel[2];
	private final Color color = UIManager.getColor("Panel.background");
	/**
	 * Keys used here are normscaleyear, normscalemonth and normscale_0 to normscale_14.
	 */
	private final Preferences prefs = Preferences
			.userNodeForPackage(WISC5.class);
	private final JTextPane pane = new JTextPane();
	/**
	 * A slider or document listener sets this before it updates its partner component, so the echo
	 * event from that partner returns early; only the end of calculateNorms clears it.
	 */
	private boolean change = false;
	private final JButton reset = new JButton("Zurücksetzen");

	/**
	 * Holds the remarks pane; calculateNorms scrolls it back to the top when remarks exist.
	 */
	JScrollPane scroll = new JScrollPane(pane);

	/**
	 * Create Norm GUI
	 * 
	 */
	public NormScales() {

		/* Create Text Fields and Labels for the IndexScaleValues */
		for (int i = 0; i < scaleField.length; i++) {
			scaleField[i] = new JTextField(4);
			scaleField[i].setEditable(false);
			scaleField[i].setToolTipText("Indexwert der Skala "
					+ TestLabel.SCALE[i]);
		}

		/* Create Text Fields and Labels for the IndexValues */
		for (int i = 0; i < indexField.length; i++) {
			indexField[i] = new JTextField(4);
			indexField[i].setEditable(false);
			indexField[i].setToolTipText("Wertpunkt des Untertest "
					+ TestLabel.SUBTEST[i]);
		}

		/* Create Text Fields and sliders for the Test Subtests */
		for (int i = 0; i < subtestField.length; i++) {

			subtestField[i] = new JTextField(3);
			subtestField[i]
					.setDocument(new IntegerDocument(subtestField[i], 3,
							TestLabel.SUBTEST_RANGE8_16[i]));
			subtestField[i].setToolTipText(TestLabel.SUBTEST[i]
					+ "; Wertebereich: 0 bis "
					+ TestLabel.SUBTEST_RANGE8_16[i]);
			// "-1" is the default for a missing key and is also what calculateNorms stores on a
			// parse failure; both it and "" end up as an empty field.
			String text = prefs.get("normscale_" + i, "-1");
			if (text.equals("-1"))
				text = "";
			subtestField[i].setText(text);

			// The range starts one below the lowest raw score, and -1 means no entry; a maximum of
			// 20, for example, gives 22 slider positions.
			slider[i] = new JSlider(-1, TestLabel.SUBTEST_RANGE8_16[i]);
			slider[i].setSnapToTicks(true);
			// The slider is set from the field text, not from the preference, so both start from
			// the same value.
			if (subtestField[i].getText().length() > 0)
				slider[i].setValue(Integer.parseInt(subtestField[i].getText()));
			else
				slider[i].setValue(-1);
		}

		/* Create ChartPanel for IndexValue and IndexScaleValue charts */
		chart[0] = new ChartPanel(null);
		chart[0].setBackground(color);
		chart[0].setPreferredSize(new Dimension(400, 600));
		chart[1] = new ChartPanel(null);
		chart[1].setBackground(color);
		chart[1].setPreferredSize(new Dimension(200, 600));

		/* Create a reset button */
		reset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reset();
			}
		});

		/* Save year and month selection in preferences */
		yearBox.setSelectedIndex(prefs.getInt("normscaleyear", 0));
		yearBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				prefs.put("normscaleyear", yearBox.getSelectedIndex() + "");
				calculateNorms();

			}
		});

		monthBox.setSelectedIndex(prefs.getInt("normscalemonth", 0));
		monthBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				prefs.put("normscalemonth", monthBox.getSelectedIndex() + "");
				calculateNorms();
			}
		});

		// Runs once before the slider and document listeners exist, so restoring the 15 saved
		// values above caused no per-field recalculation.
		calculateNorms();

		/* Add change listener to the slider and the text fields */
		for (int i = 0; i < subtestField.length; i++) {

			final int j = i;
			slider[j].addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {

					// Returns when the document listener moved this slider, so the value is not
					// written back into the field.
					if (change)
						return;
					change = true;

					int value = slider[j].getValue();
					String text = slider[j].getValue() + "";
					// -1 becomes empty text, so the field shows nothing and the preference stores
					// "".
					if (value == -1)
						text = "";

					// setText fires document events, which return early because change is already
					// set; any exception is printed and the preference and recalculation still
					// follow.
					try {
						subtestField[j].setText(text);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					prefs.put("normscale_" + j, text);

					calculateNorms();

				}
			});

			// Fires on every insert and removal, one per keystroke, and a text replacement can
			// fire a removal and then an insertion.
			subtestField[j].getDocument().addDocumentListener(
					new DocumentListener() {

						public void changedUpdate(DocumentEvent e) {
							change();
						}

						public void removeUpdate(DocumentEvent e) {
							change();
						}

						public void insertUpdate(DocumentEvent e) {
							change();
						}

						// Copies the field into the slider, with empty text giving -1; the slider
						// listener then returns early because change is set.
						public void change() {

							if (change)
								return;
							change = true;

							String text = subtestField[j].getText();
							int value = -1;
							if (text.length() > 0)
								value = Integer.parseInt(subtestField[j]
										.getText());

							slider[j].setValue(value);

							prefs.put("normscale_" + j, text);

							calculateNorms();

						}

					});

		}

	}

	/**
	 * Returns the JPanel with the Norm GUI
	 * 
	 * @return JPanel
	 */
	public JPanel getPanel() {

		// 19 columns and 59 rows: labels in column 2, raw fields in 4, the "0" label in 6, sliders
		// in the fixed 100px column 8, maxima in 10, the separator in 12, results in 14, and the
		// two charts in the growing columns 16 and 18.
		CellConstraints cc = new CellConstraints();
		PanelBuilder panel = new PanelBuilder(new FormLayout(
				"15dlu, pref, 3dlu, pref, 5dlu, pref, 1dlu, 100px, 1dlu, pref, 3dlu, pref, "
						+ "3dlu, pref, 3dlu, pref:grow, 3dlu, pref:grow, 15dlu",
				"10dlu, pref, 3dlu, pref, 10dlu, pref, 3dlu, pref, 3dlu, pref, 1dlu, pref, "
						+ "1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, "
						+ "1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, "
						+ "1dlu, pref, "
						+ "3dlu, 15dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, "
						+ "3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref:grow, 3dlu, 10dlu"));

		/* Labels on Top */
		JLabel title = new JLabel("Schnellabfrage Normen");
		title.setFont(new Font("Dialog", Font.BOLD, 28));
		title.setPreferredSize(new Dimension(350, 60));
		title.setHorizontalAlignment(SwingConstants.CENTER);
		panel.add(title, cc.xyw(2, 2, 17, "center, center"));

		JPanel boxPane = new JPanel();
		boxPane.setLayout(new BoxLayout(boxPane, BoxLayout.LINE_AXIS));
		boxPane.add(Box.createHorizontalGlue());
		boxPane.add(new JLabel("Alter: "));
		boxPane.add(yearBox);
		boxPane.add(monthBox);
		panel.add(boxPane, cc.xyw(2, 4, 17, "center, center"));
		// Shares row 4 with the age boxes; the boxes are centred and the button is right-aligned
		// in the same span.
		panel.add(reset, cc.xyw(2, 4, 17, "right, center"));

		panel.addLabel("Untertest", cc.xy(2, 6, "center, center"));
		panel.addLabel("Rohwert", cc.xy(4, 6, "center, center"));
		panel.addLabel("Bereich", cc.xyw(6, 6, 5, "center, center"));
		panel.addLabel("Wertpunkte", cc.xy(14, 6, "center, center"));
		panel.addSeparator("", cc.xyw(2, 8, 14, "fill, center"));
		JSeparator sep = new JSeparator();
		sep.setOrientation(JSeparator.VERTICAL);
		// Spans rows 6 to 39, covering the heading and all 15 subtest rows.
		panel.add(sep, cc.xywh(12, 6, 1, 34, "center, fill"));

		/* Subtest Labels and Fields */
		for (int i = 0; i < subtestField.length; i++) {

			// Subtest i sits on row 10 + 2i, skipping the 1dlu gap rows; i = 14 lands on row 38.
			panel.addLabel(TestLabel.SUBTEST_SHORT[i], cc.xy(2, 10 + i * 2,
					"right, center"));
			panel.add(subtestField[i], cc.xy(4, 10 + i * 2, "center, center"));
			panel.addLabel("0", cc.xy(6, 10 + i * 2, "right, center"));
			panel.add(slider[i], cc.xy(8, 10 + i * 2, "fill, center"));
			panel.addLabel(TestLabel.SUBTEST_RANGE8_16[i] + "", cc.xy(10,
					10 + i * 2, "left, center"));
			panel.add(indexField[i], cc.xy(14, 10 + i * 2, "center, center"));
		}

		/* IndexScaleValues */
		panel.addLabel("Index", cc.xy(2, 41, "center, center"));
		panel.addLabel("Indexwert", cc.xy(14, 41, "center, center"));
		panel.addSeparator("", cc.xyw(2, 43, 14, "fill, center"));
		JSeparator sep2 = new JSeparator();
		sep2.setOrientation(JSeparator.VERTICAL);
		// Spans rows 41 to 55, the heading and the six scale rows.
		panel.add(sep2, cc.xywh(12, 41, 1, 15, "center, fill"));

		for (int i = 0; i < scaleField.length; i++) {

			// Scale i sits on row 45 + 2i, so rows 45 to 55, with its label stretched over columns
			// 2 to 10.
			panel.addLabel(TestLabel.SCALE_LONG[i], cc.xyw(2, 45 + i * 2, 9,
					"right, center"));
			panel
					.add(scaleField[i], cc.xy(14, 45 + i * 2, "center, center"));
		}

		scroll.setPreferredSize(new Dimension(200, 50));
		// Row 57 is the only growing row on the left, so the remarks area takes the leftover
		// height.
		panel.add(scroll, cc.xyw(2, 57, 13, "fill, fill"));

		/* Charts */
		panel.add(chart[0], cc.xywh(16, 6, 1, 54, "fill, fill"));
		panel.add(chart[1], cc.xywh(18, 6, 1, 54, "fill, fill"));

		return panel.getPanel();
	}

	/**
	 * Calculate the IndexValues and IndexScaleValue on the basis of the IQ
	 * subtests.
	 * 
	 */
	private void calculateNorms() {

		/* Get Age */
		int[] age = new int[] { yearBox.getSelectedIndex(),
				monthBox.getSelectedIndex(), };

		// Saves the age on every recalculation, including those started by reset.
		prefs.put("normscaleyear", age[0] + "");
		prefs.put("normscalemonth", age[1] + "");

		// A new session per call, so no results carry over from the previous input.
		TestSession session = new TestSession();

		for (int i = 0; i < subtestField.length; i++) {
			int value = -1;
			// Empty text keeps -1 as the missing marker; a parse failure also gives -1 and stores
			// "-1", which the constructor turns back into an empty field.
			if (subtestField[i].getText().length() > 0)
				try {
					value = Integer.parseInt(subtestField[i].getText());
					/* Save in Prefs */
					prefs.put("normscale_" + i, subtestField[i].getText());
				} catch (NumberFormatException e) {
					value = -1;
					prefs.put("normscale_" + i, "-1");
				}
			session.setRawData(i, value);
		}

		// normalizeQuick gets the two combo indices; the results are read back through
		// getIndexData and getIndexScale.
		NormCalculator.normalizeQuick(session, age);

		for (int i = 0; i < indexField.length; i++) {
			// Only values above 0 are shown, while the charts plot anything above -1, so a 0 shows
			// an empty field but a zero-height bar.
			if (session.getIndexData(i) > 0)
				indexField[i].setText(session.getIndexData(i) + "");
			else
				indexField[i].setText("");

		}

		for (int i = 0; i < scaleField.length; i++) {
			if (session.getIndexScale(i).getIndex() > 0)
				scaleField[i]
						.setText(session.getIndexScale(i).getIndex() + "");
			else
				scaleField[i].setText("");

		}

		setIndexChart(session.getIndexData());
		IndexValue[] iv = new IndexValue[6];
		for (int i = 0; i < iv.length; i++) {
			iv[i] = session.getIndexScale(i);
		}
		setScaleChart(iv);

		String text = session.getRemarks();
		// Both branches go through getHTML; only the non-empty branch resets the scroll position.
		if (text.length() > 0) {
			pane.setText(getHTML(text));
			pane.setVisible(true);
			// Queued on the event thread so the reset to the top runs after the updates set off by
			// setText.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					scroll.getVerticalScrollBar().setValue(0);
				}
			});
		} else {
			pane.setText(getHTML(text));
			pane.setVisible(true);
		}

		// Cleared last, so listeners react to the next user edit.
		change = false;
	}

	/**
	 * Set the IndexValues BarChart
	 * <p>
	 * 
	 * @param indexValues
	 *            Array with the 15 IndexValues
	 */
	private void setIndexChart(int[] indexValues) {

		// One category per subtest short label, all in the single series "".
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();

		for (int nr = 0; nr < 15; nr++) {
			try {
				// -1 scores are added as null so the category keeps its slot without a bar; an
				// array shorter than 15 is caught and handled the same way.
				if (indexValues[nr] > -1)
					dataset.addValue(indexValues[nr], "",
							TestLabel.SUBTEST_SHORT[nr]);
				else
					dataset.addValue(null, "", TestLabel.SUBTEST_SHORT[nr]);
			} catch (ArrayIndexOutOfBoundsException e) {
				dataset.addValue(null, "", TestLabel.SUBTEST_SHORT[nr]);
			}
		}

		// The three booleans turn the legend off, tooltips on and URLs off.
		JFreeChart chart = ChartFactory.createBarChart("", "Untertest",
				"Wertpunkte", dataset, PlotOrientation.VERTICAL, false, true,
				false);
		/* Settings for the plot */
		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		plot.setBackgroundPaint(Color.white);
		plot.setDomainGridlinePaint(Color.lightGray);
		plot.setDomainGridlinesVisible(true);
		plot.setRangeGridlinePaint(Color.lightGray);
		plot.setForegroundAlpha(0.85f);
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		rangeAxis.setUpperMargin(0.15);
		// A fixed 0 to 19 range keeps the axis stable whatever the values; the upper margin only
		// affects automatic ranging, which setRange turns off.
		rangeAxis.setRange(0, 19);

		// Bands are drawn behind the bars: 7 to 13 darker, then 13 to 16 and 4 to 7 lighter.
		IntervalMarker target = new IntervalMarker(7, 13);
		target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
		target.setPaint(new Color(150, 150, 255, 100));
		target.setLabel("durchschnittlich");
		plot.addRangeMarker(target, Layer.BACKGROUND);

		target = new IntervalMarker(13, 16);
		target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
		target.setPaint(new Color(150, 150, 255, 50));
		target.setLabel("überdurchschnittlich");
		plot.addRangeMarker(target, Layer.BACKGROUND);

		target = new IntervalMarker(4, 7);
		target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
		target.setPaint(new Color(150, 150, 255, 50));
		target.setLabel("unterdurchschnittlich");
		plot.addRangeMarker(target, Layer.BACKGROUND);

		/* Settings for the renderer */
		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		renderer.setSeriesPaint(0, new Color(0.2f, 0.6f, 0.7f));
		renderer.setDrawBarOutline(false);
		renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		renderer.setShadowVisible(false);
		plot.setRenderer(renderer);

		// A null background lets the ChartPanel colour, taken from Panel.background, show through.
		chart.setBackgroundPaint(null);

		// Replaces the chart inside the existing panel, so the layout is untouched.
		this.chart[0].setChart(chart);
	}

	/**
	 * Set the IndexScaleValues BarChart
	 * <p>
	 * 
	 * @param indexValues
	 *            Array with the 6 IndexScaleValues
	 */
	private void setScaleChart(IndexValue[] indexValues) {

		DefaultCategoryDataset dataset = new DefaultCategoryDataset();

		// Indices above -1 are plotted; -1 adds null and leaves a gap.
		for (int i = 0; i < 6; i++) {
			if (indexValues[i].getIndex() > -1)
				dataset.addValue(indexValues[i].getIndex(), "",
						TestLabel.SCALE[i]);
			else
				dataset.addValue(null, "", TestLabel.SCALE[i]);
		}

		JFreeChart chart = ChartFactory.createBarChart("", "Index",
				"Indexwert", dataset, PlotOrientation.VERTICAL, false, true,
				false);
		/* Settings for the plot */
		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		plot.setBackgroundPaint(Color.white);
		plot.setDomainGridlinePaint(Color.lightGray);
		plot.setDomainGridlinesVisible(true);
		plot.setRangeGridlinePaint(Color.lightGray);
		plot.setForegroundAlpha(0.85f);
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		rangeAxis.setUpperMargin(0.15);
		// A fixed 35 to 165 range, with darker bands from 85 to 115 and lighter ones from 70 to 85
		// and 115 to 130.
		rangeAxis.setRange(35, 165);

		IntervalMarker target = new IntervalMarker(85, 115);
		target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
		target.setPaint(new Color(150, 150, 255, 100));
		target.setLabel("durchschnittlich");
		plot.addRangeMarker(target, Layer.BACKGROUND);

		target = new IntervalMarker(115, 130);
		target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
		target.setPaint(new Color(150, 150, 255, 50));
		target.setLabel("überdurchschnittlich");
		plot.addRangeMarker(target, Layer.BACKGROUND);

		target = new IntervalMarker(70, 85);
		target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
		target.setPaint(new Color(150, 150, 255, 50));
		target.setLabel("unterdurchschnittlich");
		plot.addRangeMarker(target, Layer.BACKGROUND);

		/* Settings for the renderer */
		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		renderer.setSeriesPaint(0, new Color(0.2f, 0.7f, 0.6f));
		renderer.setDrawBarOutline(false);
		renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		renderer.setShadowVisible(false);
		plot.setRenderer(renderer);

		chart.setBackgroundPaint(null);

		this.chart[1].setChart(chart);
	}

	/**
	 * Reset all values
	 */
	private void reset() {

		// Clearing a field fires its document listener, which moves the slider to -1 and
		// recalculates; the combo reset, calculateNorms and the pane clear repeat on every pass,
		// so the pane ends empty rather than showing the no-remarks text.
		for (int i = 0; i < subtestField.length; i++) {
			subtestField[i].setText("");
			slider[i].setValue(-1);
			yearBox.setSelectedIndex(0);
			monthBox.setSelectedIndex(0);
			calculateNorms();
			pane.setText("");
		}
	}

	/**
	 * Format the evaluation remarks as plain text for display
	 * 
	 * @param text
	 * @return formatted remarks
	 */
	private String getHTML(String text) {
		// Empty remarks give a header and a no-remarks line; otherwise the trimmed text has each
		// newline doubled, so "A\nB" becomes "Hinweise zur Auswertung\n\nA\n\nB", plain text with
		// no tags.
		if (text.length() == 0)
			return "Hinweise zur Auswertung:\n\n"
					+ "Es liegen keine Hinweise vor.";

		return "Hinweise zur Auswertung\n\n"
				+ text.trim().replaceAll("\n", "\n\n");
	}

}

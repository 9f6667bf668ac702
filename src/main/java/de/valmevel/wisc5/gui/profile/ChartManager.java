/*
 * Assembles the profile view: a person box filled from the database, a scale box and a chart-type
 * box whose choices depend on the scale, all above a ChartPanel showing the result. Every change
 * in any box calls createChartPanel. That method maps the three selected indices to a person id,
 * one of the three chart builders and a scale number, then swaps the new chart into the same
 * ChartPanel. Index 0 of each box is a placeholder, and any placeholder or empty selection shows
 * no chart. getPanel only lays out the components the constructor has already created.
 */
package de.valmevel.wisc5.gui.profile;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.wisc5.computation.DatabaseConnector;
import de.valmevel.wisc5.data.PersonLabel;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

public class ChartManager {

	/**
	 * Box allows the selection of a person from the database
	 */
	private final JComboBox personBox;

	/**
	 * Box allows the selection of chart types
	 */
	private final String[][] chartLabels = {
			{ "--- Bitte auswählen ---" },
			{ "--- Bitte auswählen ---", "Wertpunkte",
					"T-Wert", "Prozentrang" },
			{ "--- Bitte auswählen ---", "Indexwert", "T-Wert",
					"Prozentrang" },
			{ "--- Bitte auswählen ---", "Indexwert", "T-Wert",
					"Prozentrang" } };
	/**
	 * Rows of chartLabels are picked by the scale box index, so row 0 belongs to the scale
	 * placeholder and offers no chart type. In every other row, entries 1 to 3 map to chart[0] to
	 * chart[2].
	 */
	private final JComboBox chartBox = new JComboBox(chartLabels[0]);

	/**
	 * The selected index minus one is the scale number passed to getChart: Untertests 0, Primäre
	 * Indexwerte 1, Sekundäre Indexwerte 2.
	 */
	private final JComboBox scaleBox = new JComboBox(new String[] {
			"--- Bitte auswählen ---", "Untertests", "Primäre Indexwerte",
			"Sekundäre Indexwerte" });

	/**
	 * The chart that should be drawn
	 */
	private final AbstractChart[] chart = { new IndexChart(), new TValueChart(),
			new PRChart() };

	/**
	 * The title
	 */
	private final JLabel title = new JLabel("Profildiagramm");

	/**
	 * Contains the resulting chart
	 */
	private final ChartPanel panel = new ChartPanel(null);

	/**
	 * Kept in the same order as the person box, offset by one for the placeholder: box entry k
	 * belongs to names.get(k - 1).
	 */
	ArrayList<PersonLabel> names;

	/**
	 * Default Constructor
	 */
	public ChartManager() {

		names = DatabaseConnector.getInstance().getPersonLabels();
		// The array is one slot longer than the person list; with no persons the box holds only
		// the placeholder.
		String[] persons = new String[names.size() + 1];
		persons[0] = "--- Bitte auswählen ---";
		for (int i = 0; i < names.size(); i++) {
			persons[(i + 1)] = names.get(i).getLastname() + ", "
					+ names.get(i).getFirstname();
		}
		personBox = new JComboBox(persons);
		personBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				createChartPanel();
			}
		});
		chartBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				createChartPanel();
			}
		});

		// the available chart types depend on the selected scale
		scaleBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// This value is never used; the chart selection is lost because the items are
				// cleared below.
				// removeAllItems and each addItem fire chartBox's listener, so createChartPanel
				// runs several times while refilling.
				chartBox.removeAllItems();
				// Here getSelectedIndex is 0 to 3, matching the four rows of chartLabels.
				for (int i = 0; i < chartLabels[scaleBox.getSelectedIndex()].length; i++) {
					chartBox.addItem(chartLabels[scaleBox.getSelectedIndex()][i]);
				}
				createChartPanel();
			}
		});

		title.setFont(new Font("Dialog", Font.BOLD, 28));
		title.setHorizontalAlignment(SwingConstants.CENTER);
		title.setBackground(Color.WHITE);

		// At construction chartBox holds only the placeholder, so this sets an empty chart.
		createChartPanel();
		panel.setBorder(BorderFactory.createEtchedBorder());
		// ChartPanel draws at its real size up to 1680 by 1050 and scales the drawing beyond that;
		// createChartPanel applies the same limits after every chart swap.
		panel.setMaximumDrawHeight(1050);
		panel.setMaximumDrawWidth(1680);
	}

	/**
	 * Returns the Panel
	 * 
	 * @return
	 */
	public JPanel getPanel() {

		CellConstraints cc = new CellConstraints();

		FormLayout layout = new FormLayout("pref, 3dlu, pref, 20dlu, "
				+ "pref, 3dlu, pref, 20dlu, " + "pref, 3dlu, pref", "pref");
		// Column groups give the three label columns (1, 5, 9) equal widths, and the three box
		// columns (3, 7, 11) likewise.
		layout.setColumnGroups(new int[][] { { 1, 5, 9 }, { 3, 7, 11 } });
		PanelBuilder boxBuilder = new PanelBuilder(layout);
		boxBuilder.addLabel("Testperson", cc.xy(1, 1, "right, center"));
		boxBuilder.add(personBox, cc.xy(3, 1, "fill, center"));
		boxBuilder.addLabel("Skalen", cc.xy(5, 1, "right, center"));
		boxBuilder.add(scaleBox, cc.xy(7, 1, "fill, center"));
		boxBuilder.addLabel("Diagrammtyp", cc.xy(9, 1, "right, center"));
		boxBuilder.add(chartBox, cc.xy(11, 1, "fill, center"));

		// The main panel
		PanelBuilder pBuilder = new PanelBuilder(
				new FormLayout(
						"3dlu, pref:grow, 3dlu",
						"3dlu, pref, 15dlu, pref, 10dlu, fill:max(500px;p):grow, 3dlu"));
		pBuilder.add(title, cc.xy(2, 2, "center, center"));
		pBuilder.add(boxBuilder.getPanel(), cc.xy(2, 4, "center, center"));
		// Row 6 is at least 500 pixels tall and takes any extra height, so the chart grows with
		// the window.
		pBuilder.add(panel, cc.xy(2, 6, "fill, fill"));
		pBuilder.setDefaultDialogBorder();
		pBuilder.setAlignment(CellConstraints.CENTER, CellConstraints.CENTER);
		return pBuilder.getPanel();
	}

	/**
	 * (Re-)Creates the chart panel
	 */
	private void createChartPanel() {

		JFreeChart diagram = null;
		// getSelectedIndex is 0 for a placeholder and -1 while chartBox is emptied and refilled,
		// so both cases land here and clear the panel.
		if (personBox.getSelectedIndex() < 1 || chartBox.getSelectedIndex() < 1 || scaleBox.getSelectedIndex() < 1) {
			diagram = null;
		} else {
			// Example: the third person in the box (index 3) is names.get(2). Chart type T-Wert
			// (index 2) selects chart[1], the TValueChart, and scale Primäre Indexwerte (index 2)
			// becomes scale 1.
			long id = names.get(personBox.getSelectedIndex()-1).getId();
			int chartIndex = chartBox.getSelectedIndex()-1;
			// The chart objects are reused, so setData must run before getChart to replace the id
			// left from an earlier selection.
			chart[chartIndex].setData(id);
			diagram = chart[chartIndex].getChart(scaleBox.getSelectedIndex()-1);
		}

		// A null chart leaves the panel blank.
		panel.setChart(diagram);
		panel.setBorder(BorderFactory.createEtchedBorder());
		panel.setMaximumDrawHeight(1050);
		panel.setMaximumDrawWidth(1680);
		panel.repaint();
	}
}

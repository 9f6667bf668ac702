/*
 * Drives the running program through its menus to reach the quick norms, the norm calculator, the
 * profile charts and the help. Setup stores a person with Ui.store and adds one more session
 * before the program starts, so the screens open on that data. Widgets are found by item count,
 * tooltip, title or position in the content pane. Changes are made on the event dispatch thread
 * through Ui.edt, and the results are read back right after.
 */
package de.valmevel.wisc5.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.valmevel.wisc5.Ui;
import de.valmevel.wisc5.computation.DatabaseConnector;
import de.valmevel.wisc5.computation.NormCalculator;
import de.valmevel.wisc5.data.TestLabel;
import de.valmevel.wisc5.data.TestSession;

import java.awt.Frame;
import java.awt.Window;
import java.util.List;

import javax.help.JHelp;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jfree.chart.ChartPanel;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Quick norms, norm calculator, profile charts and help, reached through the program's menus.
 */
public class ResultScreensTest {

	/**
	 * The data must exist before Ui.start so that the program opens on it.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Ui.freshHome();
		TestLabel.init();
		long[] ids = Ui.store("Paul", "Profil");
		DatabaseConnector.getInstance().insertTestSession(Ui.session(ids[0], 2021, 6, 15, Ui.MEDIUM));
		Ui.start();
	}

	@Test
	public void quickNormsShowIndexesAndChartsForAgeAndRawScores() {
		Ui.menu("Ergebnisse", "Schnellabfrage Normen");
		// The quick-norms screen is recognized by its combo box with 11 items.
		Ui.waitFor(() -> Ui.find(Ui.frame().getContentPane(), JComboBox.class, b -> b.getItemCount() == 11) != null);
		JPanel panel = (JPanel) Ui.frame().getContentPane();
		Ui.edt(() -> {
			// Index 4 in that box matches the {4, 0} passed to normalizeQuick below.
			Ui.find(panel, JComboBox.class, b -> b.getItemCount() == 11).setSelectedIndex(4);
			for (int i = 0; i < 15; i++) {
				int subtest = i;
				// Raw-score fields are found by a tooltip that starts with the subtest name and
				// ';'; "" + turns a missing tooltip into "null" instead of failing.
				Ui.find(panel, JTextField.class, f -> f.isEditable() && ("" + f.getToolTipText()).startsWith(
						TestLabel.SUBTEST[subtest] + ";")).setText("" + Ui.MEDIUM[i]);
			}
		});
		TestSession expected = new TestSession();
		for (int i = 0; i < 15; i++) {
			expected.setRawData(i, Ui.MEDIUM[i]);
		}
		// The expected G-IQ comes from the same calculator, so this checks how the screen is
		// wired, not the norms.
		NormCalculator.normalizeQuick(expected, new int[]{4, 0});
		JTextField giq = Ui.find(panel, JTextField.class, f -> "Indexwert der Skala G-IQ".equals(f.getToolTipText()));
		assertEquals("" + expected.getIndexScale(5).getIndex(), giq.getText());
		List<ChartPanel> charts = Ui.findAll(panel, ChartPanel.class, c -> c.getChart() != null);
		assertEquals(2, charts.size());
		// The first chart has one column for each of the 15 subtests.
		assertEquals(15, charts.get(0).getChart().getCategoryPlot().getDataset().getColumnCount());
	}

	@Test
	public void normCalculatorFillsEveryScaleFromOne() {
		Ui.menu("Hilfe", "Normwertrechner");
		Ui.waitFor(() -> window("Normwertrechner") != null);
		JFrame calc = (JFrame) window("Normwertrechner");
		// The calculator's five fields in pane order: 0 = mean 10/SD 3, 1 = z, 2 = T, 3 = mean
		// 100/SD 15, 4 = percentile.
		List<JFormattedTextField> f = Ui.findAll(calc.getContentPane(), JFormattedTextField.class, x -> true);
		Ui.edt(() -> {
			f.get(3).setText("139");
			f.get(3).postActionEvent();
		});
		// 139 gives z = (139 - 100) / 15 = 2.6, T = 50 + 10 * 2.6 = 76, 10 + 3 * 2.6 = 17.8, and
		// percentile 99.53.
		assertEquals(2.6, number(f.get(1)), 0.001);
		assertEquals(76.0, number(f.get(2)), 0.01);
		assertEquals(17.8, number(f.get(0)), 0.01);
		assertEquals(99.53, number(f.get(4)), 0.01);
		assertNotNull(Ui.find(calc.getContentPane(), JLabel.class, l -> ("" + l.getText()).contains("weit überdurchschnittlich")));
		Ui.edt(() -> {
			f.get(4).setText("84.13");
			f.get(4).postActionEvent();
		});
		// Percentile 84.13 maps back to z = 1.0, which is 100 + 15 = 115.
		assertEquals(1.0, number(f.get(1)), 0.001);
		assertEquals(115.0, number(f.get(3)), 0.05);
		// a band's lower limit belongs to the band
		Ui.edt(() -> {
			f.get(3).setText("85");
			f.get(3).postActionEvent();
		});
		// 85 is z = -1, percentile 15.87, and falls in the average band.
		assertEquals(15.87, number(f.get(4)), 0.001);
		assertNotNull(Ui.find(calc.getContentPane(), JLabel.class, l -> "<html><b>Bewertung:</b> durchschnittlich".equals(l.getText())));
		Ui.edt(calc::dispose);
	}

	@Test
	public void profileChartsShowOneBarPerSession() {
		Ui.menu("Ergebnisse", "Profildiagramme");
		Ui.waitFor(() -> Ui.find(Ui.frame().getContentPane(), ChartPanel.class, x -> true) != null);
		JPanel panel = (JPanel) Ui.frame().getContentPane();
		List<JComboBox> boxes = Ui.findAll(panel, JComboBox.class, x -> true);
		// Box 0 is set to 1, and each of the nine combinations of boxes 1 and 2 must still chart
		// two rows, one per session.
		for (int scale = 1; scale <= 3; scale++) {
			for (int type = 1; type <= 3; type++) {
				int s = scale, t = type;
				Ui.edt(() -> {
					boxes.get(0).setSelectedIndex(1);
					boxes.get(1).setSelectedIndex(s);
					boxes.get(2).setSelectedIndex(t);
				});
				ChartPanel chart = Ui.find(panel, ChartPanel.class, x -> true);
				assertEquals(2, chart.getChart().getCategoryPlot().getDataset().getRowCount());
			}
		}
	}

	@Test
	public void helpOpensAtTheIntroduction() {
		Ui.menu("Hilfe", "Produkthilfe");
		Ui.waitFor(() -> window("WISC5-Auswertungsprogramm") != null);
		JFrame help = (JFrame) window("WISC5-Auswertungsprogramm");
		JHelp viewer = Ui.find(help.getContentPane(), JHelp.class, x -> true);
		// The help viewer starts at the id "einleitung".
		assertEquals("einleitung", viewer.getModel().getCurrentID().id);
		assertTrue(viewer.getModel().getCurrentURL().toString().endsWith("einleitung.html"));
		Ui.edt(help::dispose);
	}

	private static double number(JFormattedTextField f) {
		// The fields show German numbers, so the decimal comma and the percent sign are changed
		// before parsing.
		return Double.parseDouble(f.getText().replace(",", ".").replace("%", "").trim());
	}

	private static Window window(String title) {
		for (Frame f : Frame.getFrames()) {
			// Frame.getFrames also returns frames that are hidden or disposed, so only showing
			// ones count.
			if (f.isShowing() && title.equals(f.getTitle())) {
				return f;
			}
		}
		return null;
	}
}

/*
 * Checks the protocol PDF and its internal and external viewers, as well as the report draft on
 * the clipboard and the aggregation into text and Excel files. Setup stores Paula through Ui.store
 * and Otto with an extra session, then starts the program. The program calls run on the event
 * dispatch thread through invokeLater. The test thread answers the dialogs they open. The
 * preferences analysis3 and viewer are changed for single cases and set back, since all tests
 * share them.
 */
package de.valmevel.wisc5.gui.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import de.valmevel.wisc5.Ui;
import de.valmevel.wisc5.WISC5;
import de.valmevel.wisc5.computation.DatabaseConnector;
import de.valmevel.wisc5.computation.NormCalculator;
import de.valmevel.wisc5.data.TestLabel;
import de.valmevel.wisc5.data.TestSession;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jxl.Workbook;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The protocol (PDF, internal and external viewer), the report draft and the aggregation.
 */
public class ProtocolTest {

	/**
	 * The running program, whose actions the tests call.
	 */
	private static WISC5 program;
	private static long[] ids;
	private static long other;

	@BeforeClass
	public static void start() throws Exception {
		Ui.freshHome();
		TestLabel.init();
		// ids[0] is the person id and ids[1] is the session id passed to normalize.
		ids = Ui.store("Paula", "Protokoll");
		other = Ui.store("Otto", "Other")[0];
		DatabaseConnector.getInstance().insertTestSession(Ui.session(other, 2021, 6, 15, Ui.MEDIUM));
		program = Ui.start();
	}

	/**
	 * Joins the text of all pages; PdfReader counts pages from 1.
	 */
	private static String text(File pdf) throws Exception {
		PdfReader reader = new PdfReader(pdf.getPath());
		PdfTextExtractor extractor = new PdfTextExtractor(reader);
		StringBuilder text = new StringBuilder();
		for (int p = 1; p <= reader.getNumberOfPages(); p++) {
			text.append(extractor.getTextFromPage(p)).append('\n');
		}
		return text.toString();
	}

	private static File protocol() throws Exception {
		TestSession session = NormCalculator.normalize(ids[1]);
		File file = File.createTempFile("protokoll", ".pdf");
		// The constructor writes the PDF into the file.
		new ReportGenerator(DatabaseConnector.getInstance().getPerson(ids[0]), session, file);
		return file;
	}

	@Test
	public void theProtocolHoldsThePersonTheScoresAndTheChosenSections() throws Exception {
		// analysis3 controls the Sekundäranalyse section; Prozessanalyse appears either way.
		Ui.PREFS.putBoolean("analysis3", true);
		String all = text(protocol());
		TestSession session = NormCalculator.normalize(ids[1]);
		assertTrue(all.contains("Paula Protokoll"));
		assertTrue(all.contains("" + session.getIndexScale(5).getIndex()));
		assertTrue(all.contains("Sekundäranalyse"));
		assertTrue(all.contains("Prozessanalyse"));
		Ui.PREFS.putBoolean("analysis3", false);
		String without = text(protocol());
		// Set back before the assertions, so a failure does not leave it off for the other tests.
		Ui.PREFS.putBoolean("analysis3", true);
		assertFalse(without.contains("Sekundäranalyse"));
		assertTrue(without.contains("Prozessanalyse"));
	}

	@Test
	public void theInternalViewerShowsAndPagesTheProtocol() {
		Ui.PREFS.putInt("viewer", 0);
		SwingUtilities.invokeLater(() -> program.displayProtocol(ids[1]));
		Ui.waitFor(() -> Ui.content("report") != null);
		JPanel frame = (JPanel) Ui.frame().getContentPane();
		JLabel page = Ui.find(frame, JLabel.class, l -> ("" + l.getText()).startsWith(" Seite"));
		assertTrue(page.getText().startsWith(" Seite 1 von "));
		Ui.click(frame, "Nächste Seite");
		Ui.waitFor(() -> page.getText().startsWith(" Seite 2 von "));
		Ui.click(frame, "Letzte Seite");
		// The backreference \1 matches only when the current page equals the page count, that is,
		// on the last page.
		Ui.waitFor(() -> page.getText().matches(" Seite (\\d+) von \\1 "));
		JLabel view = Ui.find(Ui.content("report"), JLabel.class, l -> l.getIcon() != null);
		int width = view.getIcon().getIconWidth();
		Ui.click(frame, "Vergrößern");
		// Zooming in renders a wider page icon.
		Ui.waitFor(() -> view.getIcon().getIconWidth() > width);
		Ui.click(frame, "Zurück zur Datenverwaltung");
		Ui.waitFor(() -> Ui.content("personadministration") != null);
	}

	@Test
	public void theExternalViewerGetsTheWrittenProtocol() {
		Ui.PREFS.putInt("viewer", 1);
		// Only files written after this time, with 1000 ms of slack for file-time rounding, count
		// as written by this call.
		long before = System.currentTimeMillis();
		SwingUtilities.invokeLater(() -> program.displayProtocol(ids[1]));
		// no desktop viewer on the test machine: the program says so
		Ui.answer("Fehler", 0);
		// Set back to the internal viewer before asserting.
		Ui.PREFS.putInt("viewer", 0);
		File[] written = new File(System.getProperty("java.io.tmpdir")).listFiles(
				f -> f.getName().startsWith("WISC5_Protokoll") && f.lastModified() >= before - 1000 && f.length() > 0);
		assertTrue(written.length > 0);
	}

	@Test
	public void theReportDraftReachesTheClipboard() throws Exception {
		SwingUtilities.invokeLater(() -> program.copyDraft(ids[1]));
		// Waits until the dialog shows, by which time the draft is on the clipboard; it is
		// answered only after reading.
		Ui.dialog("in die Zwischenablage kopiert");
		String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		Ui.answer("in die Zwischenablage kopiert", 0);
		assertTrue(text.contains("Paula"));
		assertTrue(text.contains("" + NormCalculator.normalize(ids[1]).getIndexScale(5).getIndex()));
	}

	@Test
	public void aggregationWritesOneRowPerSession() throws Exception {
		File txt = new File(System.getProperty("user.home"), "daten.txt");
		File xls = new File(System.getProperty("user.home"), "daten.xls");
		// Deleted first, so the content read below comes from this run.
		txt.delete();
		xls.delete();
		SwingUtilities.invokeLater(() -> program.aggregate(new long[]{ids[0], other}));
		Ui.chooseFile(txt, "TAB-getrennte Text-Datei");
		Ui.answer("Aggregieren beendet", 0);
		// The text file is read as windows-1252.
		List<String> lines = Files.readAllLines(txt.toPath(), Charset.forName("windows-1252"));
		// A header and three session rows; Paula's row comes right after the header and Otto's is
		// last.
		assertEquals(4, lines.size());
		assertTrue(lines.get(0).startsWith("Vorname\tNachname"));
		assertTrue(lines.get(1).startsWith("Paula\tProtokoll"));
		assertTrue(lines.get(3).startsWith("Otto\tOther"));

		SwingUtilities.invokeLater(() -> program.aggregate(new long[]{ids[0], other}));
		Ui.chooseFile(xls, "Excel-Datei");
		Ui.answer("Aggregieren beendet", 0);
		Workbook book = Workbook.getWorkbook(xls);
		assertNotNull(book.getSheet("WISC5"));
		assertEquals(4, book.getSheet(0).getRows());
		// Column 0, row 3 is the last row, as in the text file.
		assertEquals("Otto", book.getSheet(0).getCell(0, 3).getContents());
	}
}

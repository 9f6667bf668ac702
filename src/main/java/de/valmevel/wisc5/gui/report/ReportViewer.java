/*
 * Computes the norms of a session, writes its protocol through ReportGenerator to a temporary PDF,
 * and reads that file with com.sun.pdfview to render one page image at a time into a label. The
 * tool bar buttons change the page number or zoom and render again through showPage, print the
 * same PDFFile, copy the temporary file to a place the user picks, or hand the session or person
 * back to the MainCallback. The page and zoom fields are the viewer's changing state, and showPage
 * keeps page between 1 and the page count.
 */
package de.valmevel.wisc5.gui.report;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;
import com.sun.pdfview.PDFPrintPage;

import de.valmevel.icons.IconManager;
import de.valmevel.tools.file.FileDialog;
import de.valmevel.tools.file.FileUtil;
import de.valmevel.wisc5.computation.DatabaseConnector;
import de.valmevel.wisc5.computation.NormCalculator;
import de.valmevel.wisc5.data.Person;
import de.valmevel.wisc5.data.TestLabel;
import de.valmevel.wisc5.data.TestSession;
import de.valmevel.wisc5.interfaces.MainCallback;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Shows the protocol of a session inside the main window, one page at a time, with a tool bar for
 * paging, zoom, printing, saving, the report draft and editing the session.
 */
public class ReportViewer {

	private final MainCallback callback;
	private final long sessionid;
	private final Person person;
	private final File file;
	private final PDFFile pdf;
	private final JPanel panel = new JPanel(new BorderLayout());
	private final JLabel pageView = new JLabel();
	private final JLabel pageLabel = new JLabel();
	private final JToolBar toolBar = new JToolBar();
	private int page = 1;
	/**
	 * Zoom 1.5 renders each page at one and a half times its size in points, so a page 595 points
	 * wide becomes 892 pixels.
	 */
	private float zoom = 1.5f;

	/**
	 * Computes the session, writes its protocol and shows the first page.
	 * 
	 * @throws IOException if the protocol could not be written or read
	 */
	public ReportViewer(long sessionid, MainCallback callback) throws IOException {
		this.callback = callback;
		this.sessionid = sessionid;
		TestSession session = NormCalculator.normalize(sessionid);
		person = DatabaseConnector.getInstance().getPerson(session.getPersonID());
		// The temporary file is deleted when the JVM exits, and it stays in place until then so
		// that save can copy it.
		file = File.createTempFile("WISC5_Protokoll", ".pdf");
		file.deleteOnExit();
		// The generator writes the file from its constructor. If the file is still empty
		// afterwards, nothing was written, and the constructor fails instead of showing a blank
		// viewer.
		new ReportGenerator(person, session, file);
		if (file.length() == 0) {
			throw new IOException("Das Protokoll konnte nicht erstellt werden.");
		}
		// The whole file is read into memory, and pages are rendered only from this buffer.
		pdf = new PDFFile(ByteBuffer.wrap(Files.readAllBytes(file.toPath())));
		initToolBar();
		pageView.setHorizontalAlignment(JLabel.CENTER);
		pageView.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(pageView, BorderLayout.CENTER);
		panel.setName("report");
		showPage(1);
	}

	private void initToolBar() {
		add(IconManager.BEGIN_SMALL, "Erste Seite", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showPage(1);
			}
		});
		add(IconManager.BACK_SMALL, "Vorherige Seite", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A number out of range, such as 0 on the first page, is clamped by showPage, so
				// the buttons need no checks of their own.
				showPage(page - 1);
			}
		});
		add(IconManager.NEXT_SMALL, "Nächste Seite", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showPage(page + 1);
			}
		});
		add(IconManager.END_SMALL, "Letzte Seite", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showPage(pdf.getNumPages());
			}
		});
		toolBar.add(pageLabel);
		toolBar.addSeparator();
		add(IconManager.ZOOM_IN_SMALL, "Vergrößern", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Each step multiplies the zoom by 1.25, up to a limit of 4. From 1.5, the first
				// step gives 1.875.
				zoom = Math.min(4f, zoom * 1.25f);
				showPage(page);
			}
		});
		add(IconManager.ZOOM_OUT_SMALL, "Verkleinern", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Each step divides the zoom by 1.25, down to a floor of 0.5, so zooming in and
				// out cancel each other until a limit is reached.
				zoom = Math.max(0.5f, zoom / 1.25f);
				showPage(page);
			}
		});
		toolBar.addSeparator();
		add(IconManager.PRINT_SMALL, "Drucken", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				print();
			}
		});
		add(IconManager.PDF_SMALL, "Als PDF speichern", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		add(IconManager.COPY_SMALL, "Kurzreport in die Zwischenablage kopieren", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				callback.copyDraft(sessionid);
			}
		});
		add(IconManager.EDIT_SMALL, "Testergebnisse bearbeiten", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				callback.administrateSession(sessionid);
			}
		});
		toolBar.addSeparator();
		add(IconManager.LEAVE_SMALL, "Zurück zur Datenverwaltung", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				callback.administratePerson(person.getId());
			}
		});
		toolBar.setFloatable(false);
		toolBar.setBorder(BorderFactory.createEtchedBorder());
	}

	private void add(String icon, String tip, ActionListener listener) {
		JButton b = new JButton(IconManager.getImageIcon(icon));
		b.setToolTipText(tip);
		b.addActionListener(listener);
		toolBar.add(b);
	}

	/**
	 * Shows the page with the given number (1 is the first).
	 */
	private void showPage(int number) {
		// The number is clamped to the range from 1 to the page count. For example, 7 with 4 pages
		// shows page 4, and the arrow buttons rely on this.
		page = Math.max(1, Math.min(pdf.getNumPages(), number));
		// Passing true waits until the page is fully read before it is rendered.
		PDFPage p = pdf.getPage(page, true);
		// The image size in pixels is the page size in points times the zoom, truncated.
		Image image = p.getImage((int) (p.getWidth() * zoom), (int) (p.getHeight() * zoom), null, null, true, true);
		pageView.setIcon(new ImageIcon(image));
		pageLabel.setText(" Seite " + page + " von " + pdf.getNumPages() + " ");
		// Revalidating is needed because the icon size changes with the zoom.
		panel.revalidate();
		panel.repaint();
	}

	private void print() {
		PrinterJob job = PrinterJob.getPrinterJob();
		PageFormat format = job.defaultPage();
		Book book = new Book();
		// A single printable covers all pages, and PDFPrintPage renders each page index the Book
		// asks for.
		book.append(new PDFPrintPage(pdf), format, pdf.getNumPages());
		job.setPageable(book);
		try {
			// If printDialog returns false, the user cancelled and nothing is printed.
			if (job.printDialog()) {
				job.print();
			}
		} catch (Exception e) {
			// A failure in the dialog or in printing is shown to the user instead of being thrown.
			JOptionPane.showMessageDialog(panel, "Das Protokoll konnte nicht gedruckt werden.\n" + e.getLocalizedMessage(),
					"Fehler beim Drucken", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void save() {
		// The proposed name uses the last folder in TestLabel.path and the person's last name.
		String name = TestLabel.path + File.separator + "WISC5_Protokoll_" + person.getLastName() + ".pdf";
		String target = FileDialog.showFileSaveDialog(callback.getFrame(), name, new FileNameExtensionFilter("PDF-Datei", "pdf"));
		// An empty string from the dialog means the user cancelled.
		if (target.equals("")) {
			return;
		}
		// The extension is added only when it is missing. The check ignores case, so a name ending
		// in ".PDF" is kept as it is.
		if (!target.toLowerCase().endsWith(".pdf")) {
			target += ".pdf";
		}
		try {
			FileUtil.copyFile(file, new File(target));
			// The folder is remembered for the next save only after the copy has succeeded.
			TestLabel.path = new File(target).getParent();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(panel, "Die Datei " + target + " konnte nicht geschrieben werden.",
					"Fehler beim Schreibzugriff!", JOptionPane.ERROR_MESSAGE);
		}
	}

	public JPanel getPanel() {
		return panel;
	}

	public JToolBar getToolBar() {
		return toolBar;
	}
}

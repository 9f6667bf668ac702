/*
 * Builds a multi-page PDF test protocol for one person and one test session with iText and writes
 * it to the given file; the three-argument constructor does all the work before it returns.
 * generateReport lays out page 1 by placing sections B to E at fixed coordinates through a
 * ColumnText on the writer's direct content, then adds optional pages that flow through
 * document.add, each switched on by a user preference. A second ReportGenerator, built from the
 * person alone, is registered as the page-event listener: onOpenDocument creates a footer template
 * and font, onEndPage writes "Seite x von" and the person's name, and onCloseDocument fills the
 * template with the page count. The static boolean tables at the end of the class decide which
 * cells of sections B and H show a score and which are shaded dark blue.
 */
package de.valmevel.wisc5.gui.report;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Image;
import com.lowagie.text.List;
import com.lowagie.text.ListItem;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import de.valmevel.icons.IconManager;
import de.valmevel.wisc5.WISC5;
import de.valmevel.wisc5.data.IndexValue;
import de.valmevel.wisc5.data.Person;
import de.valmevel.wisc5.data.TestLabel;
import de.valmevel.wisc5.data.TestSession;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

/*
 * <p>
 * Here the report is generated.
 * </p>
 */
public class ReportGenerator extends PdfPageEventHelper {

    /** Final field which includes the information about the person which completed the test */
    private final Person  person;
    
    /** The test session object */
    private TestSession   session;
    
    /** The file on which the report is printed */
    private File          file;
    
    /** This class provides route to the construction of section on the report */
    private final Formats formats = new Formats();
    
    /** A decimal format with only one digit after comma */
    private final static DecimalFormat df1 = new DecimalFormat("0.0", TestLabel.DFS);
    
    /** A decimal format with no digits after comma */
    private final static DecimalFormat df0 = new DecimalFormat("0", TestLabel.DFS);

    /**
     * The template with a total number of pages.
     */
    protected PdfTemplate total;

    /**
     * Preferences for the WISC-V application
     */
    private final Preferences prefs = Preferences.userNodeForPackage(WISC5.class);

    /**
     * The font that will be used.
     */
    protected BaseFont helv;
    
    /**
     * Constructor to generate a report
     * 
     * @param person person
     * @param session  test session
     * @param file file on which the report is printed 
     */
    public ReportGenerator(Person person, TestSession session, File file) {
        // All three fields must be set before generateReport runs, because the section builders
        // read session and person directly and generateReport opens a stream on file.
        this.file = file;
        this.person = person;
        this.session = session;
        // The PDF is written as a side effect of construction, so a caller only needs the
        // constructor. Failures are reported in a modal dialog inside generateReport and are not
        // thrown, so the constructor returns normally either way.
        generateReport();
    }

    /**
     * Builds the instance used only as the page-event listener in generateReport. It sets only
     * person, which is the one field onEndPage reads besides the total template and helv font that
     * onOpenDocument fills in, so session and file stay null here.
     */
    public ReportGenerator(Person person) {
        this.person = person;
    }

    
    /**
     * Protocol generation
     */
    private void generateReport() {

        // A4 with 30-point margins on every side. document.left() and document.top() are derived
        // from these margins, so on a 595 by 842 point A4 page left() is 30 and top() is 812. The
        // section B column below therefore has its top at 812 - 170 = 642, the same y that section
        // D uses as a fixed number.
        Document document = new Document(PageSize.A4, 30, 30, 30, 30);
        
        try {
            // Binds the writer to the document and opens the output file. If the file cannot be
            // created, FileNotFoundException goes to the first catch block below.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            // A separate listener instance keeps the footer state, meaning the total template and
            // the font, apart from this generator. It is registered before document.open() so that
            // its onOpenDocument runs when the document opens and the template exists before the
            // first onEndPage needs it.
            ReportGenerator eventGen = new ReportGenerator(person);
            writer.setPageEvent(eventGen);
            
            // Meta-data of the PDF
            document.addAuthor("Beispielverlag AG");
            // Test date is printed as day.month.year from getTestDay(2), (1) and (0). That matches
            // section A, which puts index 0 under "Jahr" and index 2 under "Tag".
            document.addTitle("WISC-V Testergebnisse von " + person.getName() + 
                              ", Testergebnis vom " + session.getTestDay(2)  + "." + session.getTestDay(1)+ "." +session.getTestDay(0));
            document.addCreationDate();
         
            // Opening the document triggers onOpenDocument on the registered listener. Content can
            // be added only after this point.
            document.open();
            
            // Header for subtests and IQ
            document.add(personaldata());
            // These blank paragraphs only move the flowing cursor down. Sections B to E are drawn
            // by ColumnText at absolute positions, and the flowing content must not run into them.
            document.add(formats.getText("\n"));
            document.add(formats.getText("Übersicht\n",formats.HEADLINE[1]));
            document.add(formats.getText(" \n ",formats.HEADLINE[1]));

            document.add(formats.getText("\n"));
            document.add(formats.getText("\n"));

            // Table for subtest value sum, and IQ and confidence intervals.
            PdfContentByte cb = writer.getDirectContent();
            ColumnText ct = new ColumnText(cb);
            // Leading is 0 fixed plus 1.5 times the font size, so a 10-point line takes 15 points
            // of column height.
            ct.setLeading(0, 1.5f);

            // Section B
            ct.setSimpleColumn(document.left(), 0f, 310f, document.top() - 170);
            ct.go();

            ct.addElement(formats.getText("B. Umrechnung der Rohwerte in Wertpunkte", formats.HEADLINE[2]));
            ct.go();
            ct.addElement(formats.getText("\n", Element.ALIGN_LEFT));
            ct.go();

            // Section B and the section C heading share the same column, so section C starts
            // directly below wherever section B's table ended.
            ct.addElement(getSectionB());
            ct.go();
            
            // Section C
            ct.addElement(formats.getText("\nC. Umrechnung der Wertpunktsummen in primäre\nIndexwerte und Gesamt-IQ", formats.HEADLINE[2]));
            ct.go();
            ct.addElement(formats.getText("\n", Element.ALIGN_LEFT));
            ct.go();
            
            // Section C's table continues in the same left column, below its heading and the blank
            // paragraph added just before it.
            ct.addElement(getSectionC());
            ct.go();
            
            // Section D
            ct.setSimpleColumn(320f, 0f, 560f, 642);
            ct.addElement(formats.getText("D. Profil der Untertest-Wertpunkte", formats.HEADLINE[2]));
            ct.go();
            // The subtest profile graphic is drawn by SubtestProfile through the writer at its own
            // coordinates, not through this ColumnText. The column only carries the heading above
            // it.
            drawSubtestProfile(writer,session);
            ct.go();

            // Section E
            ct.setSimpleColumn(320f, 0f, 560f, 358);
            ct.addElement(formats.getText("E. Profil der Indexwerte und des Gesamt-IQ", formats.HEADLINE[2]));
            ct.go();
            // IndexProfile draws the index and full-scale profile graphic directly through the
            // writer, the same way as the section D profile.
            IndexProfile.draw(writer,session);
            ct.go();

            // Page 2, primary analysis 

            if (prefs.getBoolean("analysis2",true)){
                // newPage() ends the ColumnText page, so the flowing content of this block starts
                // at the top of a fresh page. The flowing cursor on page 1 was only advanced by
                // the blank paragraphs above.
                document.newPage(); 
                document.add(formats.getText("Primäranalyse",formats.HEADLINE[1]));
                document.add(formats.getText("\n",formats.TEXT[1]));
                document.add(formats.getText("F. Stärken und Schwächen", formats.HEADLINE[2]));
                document.add(formats.getText("\n",formats.TEXT[2]));
                document.add(getSectionF());
                document.add(formats.getText("\nG. Primäre Diskrepanzvergleiche",formats.HEADLINE[2]));
                document.add(formats.getText("\n",formats.TEXT[1]));
                document.add(getSectionG());
            }   
            
            // Page 3, "Sekundäranalyse"

            if (prefs.getBoolean("analysis3",true)){
                document.newPage(); 
                document.add(formats.getText("Sekundäranalyse",formats.HEADLINE[1]));      
                document.add(formats.getText("\n",formats.TEXT[2]));

                // Sections H, J and K take their heading as a parameter and put it into their
                // table's first row, so the heading and the table are laid out as one element.
                document.add(getSectionH("H. Wertpunktsummen"));
                document.add(formats.getText("\n",formats.TEXT[2]));
                document.add(formats.getText("\n",formats.TEXT[2]));
                
                document.add(getSectionJ("J. Umrechnung der Wertpunktsummen in sekundäre Indexwerte"));
                document.add(formats.getText("\n",formats.TEXT[2]));
                document.add(formats.getText("\n",formats.TEXT[2]));
                
                document.add(getSectionK("K. Sekundäre Diskrepanzvergleiche"));
            }
                
            // Page 4, "Prozessanalyse"

            if (prefs.getBoolean("analysis4",true)){
                document.newPage(); 
                
                // Page 4 repeats the identifying data in its own header table, because it may be
                // printed without page 1 directly before it.
                document.add(page4Header());
                document.add(formats.getText("\n",formats.TEXT[2]));
                document.add(formats.getText("Prozessanalyse",formats.HEADLINE[1]));      
                document.add(formats.getText("\n",formats.TEXT[2]));
                document.add(getSectionL("L. Umrechnung von Rohwerten in Wertpunktäquivalente für die Prozesswerte"));
                document.add(formats.getText("\n",formats.TEXT[2]));
                document.add(formats.getText("\n",formats.TEXT[2]));
                
                document.add(getSectionM("M. Diskrepanzvergleiche für Prozesswerte"));
                document.add(formats.getText("\n",formats.TEXT[2]));
                document.add(formats.getText("\n",formats.TEXT[2]));
                
                document.add(getSectionN("N. Umrechnung der Rohwerte in Grundraten"));
                document.add(formats.getText("\n",formats.TEXT[2]));
                // addRemarks adds nothing when the session's remarks are blank, so in that case
                // section N is the last item on page 4.
                addRemarks(document);
            }

            // Page 5, "Verhaltensbeobachtungen"

            if (prefs.getBoolean("analysis5",true)){
                document.newPage();
                addComments(document);
            }

            // Page 6, schriftlicher Kurzreport

            if (prefs.getBoolean("analysis6",true)){                
                document.newPage();
                addReport(document);
            }

            // Closing the document runs onCloseDocument on the listener, which writes the final
            // page count into the footer template shared by every page.
            document.close();
        }
        catch (FileNotFoundException e) {
            // Both catch blocks log the stack trace and show the same German error dialog. The
            // exception is not rethrown, so the caller cannot tell that the report failed.
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "Bei der Erstellung des Protokolls ist ein Fehler aufgetretene. Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n"+e.getLocalizedMessage(), "Fehler bei der Protokoll-Generierung", JOptionPane.ERROR_MESSAGE);
        }
        catch (DocumentException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "Bei der Erstellung des Protokolls ist ein Fehler aufgetretene. Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n"+e.getLocalizedMessage(), "Fehler bei der Protokoll-Generierung", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Nested PdfPTable containing personal data
     * 
     * @return table with personal data and section A
     */
    private PdfPTable personaldata(){
        
        // Outer header table with relative widths 15:1:10. The left cell holds the logo and name
        // fields, the narrow middle cell is a spacer, and the right cell holds section A.
        PdfPTable table = new PdfPTable(new float[]{15f, 1f, 10f});
        table.setWidthPercentage(100);
        PdfPCell cell = formats.getBorderlessCell();
        // Inner table with relative widths 2:4 for label and value pairs, nested inside the left
        // cell of the outer table.
        PdfPTable innerTable = new PdfPTable(new float[] { 2, 4 });
        try {
            // Logo image from IconManager at 80% of the cell width. If the image cannot be read,
            // the catch block puts a blue "WISC-V" heading in the cell instead, so the header
            // still shows a title.
            Image image = Image.getInstance(IconManager.getBigLogo(), null);
            image.setWidthPercentage(80);
            image.setAlignment(Image.ALIGN_LEFT);
            cell.addElement(image);
        } catch (BadElementException | IOException e) {
            cell.addElement(formats.getText("WISC-V", formats.HEADLINE[0], Element.ALIGN_LEFT, formats.BLUE));
        }
        // Colspan 2 lets the logo or fallback heading span both the label and value columns of the
        // inner table.
        cell.setColspan(2);
        innerTable.addCell(cell);
        // A second full-width cell holding a line break leaves a blank row between the logo and
        // the name fields.
        cell = formats.getBorderlessCell();
        cell.addElement(formats.getText("\n"));
        cell.setColspan(2);
        innerTable.addCell(cell);

        innerTable.setWidthPercentage(100);

        innerTable.addCell(formats.getBorderlessCell(formats.getTextLeft("Name der Testperson:")));

        // First and last name are joined with a single space. This value cell gets a bottom
        // border, which acts as an underline.
        PdfPCell cell1 = formats.getBottomBorderCell(person.getFirstName()+" "+person.getLastName());  
        innerTable.addCell(cell1);

        innerTable.addCell(formats.getBorderlessCell(formats.getTextLeft("Name des Testleiters:")));

        cell1 = formats.getBottomBorderCell(session.getTester());  
        innerTable.addCell(cell1);

        // The finished inner table is wrapped in a borderless cell so it can occupy one column of
        // the outer table.
        cell = formats.getBorderlessCell();
        cell.addElement(innerTable);
        table.addCell(cell);
        // Empty borderless cell filling the narrow 1-part spacer column between the two halves.
        cell = formats.getBorderlessCell();
        table.addCell(cell);
        cell = formats.getBorderlessCell();
        cell.addElement(getSectionA());
        // Bottom alignment keeps section A level with the bottom of the taller left cell instead
        // of at the top of the row.
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        table.addCell(cell);
        return table;
    }

    
    /** 
     * This is for the information of the age
     * 
     * @return part of the report
     */
    private PdfPTable getSectionA() {

        // Four columns with relative widths 2:1:1:1. The label column takes 2/5 of the width and
        // each of Jahr, Monat and Tag takes 1/5.
        float[] colsWidth = { 2, 1, 1, 1 };
        PdfPTable table = new PdfPTable(colsWidth);

        // Define a table with 4 columns; the first column holds the row labels.
        table.setWidthPercentage(100f);
        // Empty first cell, so the "A." badge and the title start to the right of the label
        // column.
        PdfPCell cell = formats.getBorderlessCell();
        table.addCell(cell);
        cell = formats.getBorderCell("A.", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,Color.WHITE);
        table.addCell(cell);
        cell = formats.getBorderCell("Berechnung des Lebensalters", formats.TEXT[1],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,Color.WHITE);
        cell.setBorderColorLeft(formats.DARK_BLUE);
        cell.setColspan(3);
        table.addCell(cell);
        cell = formats.getBorderlessCell();
        table.addCell(cell);
        cell = formats.getBorderCell("Jahr", formats.TEXT[1],Element.ALIGN_CENTER,Color.BLACK,formats.LIGHT_BLUE,Color.WHITE);
        table.addCell(cell);
        cell = formats.getBorderCell("Monat", formats.TEXT[1],Element.ALIGN_CENTER,Color.BLACK,formats.LIGHT_BLUE,Color.WHITE);
        table.addCell(cell);
        cell = formats.getBorderCell("Tag", formats.TEXT[1],Element.ALIGN_CENTER,Color.BLACK,formats.LIGHT_BLUE,Color.WHITE);
        table.addCell(cell);
        
        // Each array is printed in the order of the Jahr, Monat and Tag headers, so index 0 is the
        // year, 1 the month and 2 the day. The age array is read the same way.
        int[] testday = session.getTestDay();
        int[] age = session.getAge();
        int[] birthday = person.getBirthDay();
        
        // First row
        cell = formats.getBorderCell("Testdatum:", formats.TEXT[1],Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,Color.WHITE);
        // Blue bottom borders on the first two rows separate them visually. The third row
        // (Lebensalter) keeps the default border colours.
        cell.setBorderColorBottom(formats.BLUE);
        table.addCell(cell);
        cell = formats.getBorderCell(testday[0]+"", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.BLACK,formats.VERY_LIGHT_BLUE,Color.WHITE);
        cell.setBorderColorBottom(formats.BLUE);
        table.addCell(cell);
        cell = formats.getBorderCell(testday[1]+"", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.BLACK,formats.VERY_LIGHT_BLUE,Color.WHITE);
        cell.setBorderColorBottom(formats.BLUE);
        table.addCell(cell);
        cell = formats.getBorderCell(testday[2]+"", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.BLACK,formats.VERY_LIGHT_BLUE,Color.WHITE);
        cell.setBorderColorBottom(formats.BLUE);
        table.addCell(cell);

        // Second row
        cell = formats.getBorderCell("Geburtsdatum:", formats.TEXT[1],Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,Color.WHITE);
        cell.setBorderColorBottom(formats.BLUE);
        table.addCell(cell);
        cell = formats.getBorderCell(birthday[0]+"", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.BLACK,formats.VERY_LIGHT_BLUE,Color.WHITE);
        cell.setBorderColorBottom(formats.BLUE);
        table.addCell(cell);
        cell = formats.getBorderCell(birthday[1]+"", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.BLACK,formats.VERY_LIGHT_BLUE,Color.WHITE);
        cell.setBorderColorBottom(formats.BLUE);
        table.addCell(cell);
        cell = formats.getBorderCell(birthday[2]+"", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.BLACK,formats.VERY_LIGHT_BLUE,Color.WHITE);
        cell.setBorderColorBottom(formats.BLUE);
        table.addCell(cell);

        // Third row
        cell = formats.getBorderCell("Lebensalter:", formats.TEXT[1],Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,Color.WHITE);
        table.addCell(cell);
        cell = formats.getBorderCell(age[0]+"", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.BLACK,formats.VERY_LIGHT_BLUE,Color.WHITE);
        table.addCell(cell);
        cell = formats.getBorderCell(age[1]+"", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.BLACK,formats.VERY_LIGHT_BLUE,Color.WHITE);
        table.addCell(cell);
        cell = formats.getBorderCell(age[2]+"", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.BLACK,formats.VERY_LIGHT_BLUE,Color.WHITE);
        table.addCell(cell);

        // Fourth row, a broad blue border
        for (int i = 0;i<4;i++){
            cell = formats.getBorderCell("", formats.TEXT[2],Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,Color.WHITE);
            cell.setBorderColorTop(formats.DARK_BLUE);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthBottom(1.5f);
            cell.setFixedHeight(2f);
            table.addCell(cell);
        }
        return table;
    }

    
    /**
     * Table for section B: raw scores and scaled scores of the subtests
     * 
     * @return table for section B
     */
    private PdfPTable getSectionB(){
        // Eight columns: subtest name, raw sum, five scaled-score columns (one per scale) and a
        // final column holding the subtest's scaled score.
        float[] colsWidth = { 4.5F, 1.5f, 1, 1, 1, 1, 1, 1.2F };
        PdfPTable table = new PdfPTable(colsWidth);

        table.setWidthPercentage(100);

        // First row
        PdfPCell cell = formats.getBorderCell("Untertest", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);
        cell = formats.getBorderCell("Roh-\nwert-\nsumme", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);
        cell = formats.getBorderCell("Wertpunkte", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,Color.WHITE);
        cell.setBorderColorRight(formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setColspan(6);
        table.addCell(cell);
        
        // Second row: subtests
        for (int i = 0; i < 15; i++) {
            // Subtest name
            cell = formats.getBorderCell(TestLabel.SUBTEST[i], formats.TEXT[1],Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,formats.LIGHT_BLUE);
            cell.setBorderColorLeft(Color.WHITE);
            cell.setFixedHeight(19);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            // Only the last subtest row (i == 14) gets a dark blue bottom edge, which closes the
            // block above the sum row. This check is repeated for every cell of that row.
            if (i==14) cell.setBorderColorBottom(formats.DARK_BLUE);
            table.addCell(cell);

            // Subtest raw sum
            String raw = "";
            String index = "";
            
            // Note: If not rated the string is empty
            if (session.getRawData(i)>-1) raw = session.getRawData(i)+"";
            if (session.getIndexData(i)>-1) index = session.getIndexData(i)+"";
            cell = formats.getBorderCell(raw, formats.TEXT[0],Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.LIGHT_BLUE);
            cell.setFixedHeight(19);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            if (i==14) cell.setBorderColorBottom(formats.DARK_BLUE);
            table.addCell(cell);
            
            // activeCell[i][j] decides, for each of the five scale columns, whether this subtest's
            // scaled score appears there on a white cell or whether the cell is shaded dark blue.
            // For subtest 0 the row begins false, true, so its score shows only in the second
            // scale column. Subtests 10 to 14 have no true entries here, so all five cells are
            // shaded.
            for (int j = 0; j < 5; j++) {
                if (activeCell[i][j]){
                    cell = formats.getBorderCell(index, formats.TEXT[0],Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,Color.WHITE);
                } else {
                    cell = formats.getBorderCell("", formats.TEXT[0],Element.ALIGN_CENTER,Color.BLACK,formats.DARK_BLUE,Color.WHITE);
                }
                if (i==14) cell.setBorderColorBottom(formats.DARK_BLUE);
                cell.setFixedHeight(19);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                table.addCell(cell);
            }
            // Index of the subtest
            if (optionalTest[i]) {
                index="( "+index+" )";
            }
            cell = formats.getBorderCell(index, formats.TEXT[0],Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.LIGHT_BLUE);
            if (i==14) cell.setBorderColorBottom(formats.DARK_BLUE);
            cell.setFixedHeight(19);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);
        }

        // Third row: Wertpunktsumme
        cell = formats.getBorderCell("Wertpunktsumme", formats.BOLD_TEXT[0],Element.ALIGN_RIGHT,formats.DARK_BLUE,Color.WHITE,Color.WHITE);
        cell.setColspan(2);
        cell.setBorderColorTop(formats.DARK_BLUE);
        table.addCell(cell);
        
        for (int i=0;i<TestLabel.SCALE.length;i++){
            // A sum below 0 marks a scale that could not be summed. It prints as an empty cell so
            // the row keeps its column count.
            if (session.getIndexScale(i).getSumm()>-1) {
                cell = formats.getBorderCell(session.getIndexScale(i).getSumm()+"", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.LIGHT_BLUE);
            } else {
                cell = formats.getBorderCell("", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.LIGHT_BLUE);
            }
            table.addCell(cell);
        }

        // Fourth row: Headlines for primary index
        cell = formats.getBorderCell("", formats.BOLD_TEXT[1],Element.ALIGN_RIGHT,formats.DARK_BLUE,Color.WHITE,Color.WHITE);
        cell.setColspan(2);
        cell.setBorderColorBottom(formats.DARK_BLUE);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthBottom(1.5f);
        table.addCell(cell);

        for (int i=0;i<TestLabel.SCALE.length;i++){
            cell = formats.getBorderCell(TestLabel.SCALE[i], formats.BOLD_TEXT[1],Element.ALIGN_CENTER,formats.DARK_BLUE,Color.WHITE,Color.WHITE);
            cell.setBorderColorBottom(formats.DARK_BLUE);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthBottom(1.5f);
            table.addCell(cell);
        }

        return table;
    }

    
    /**
     * A table containing Indexen and IQ in section C
     * 
     * @return table with Indexen and IQ, percentage rank and confidence interval
     */
    private PdfPTable getSectionC(){
        // Six columns with relative widths 2:1:1:1:1:2. "Indexwert" spans two of them: one holds
        // the scale abbreviation (right aligned) and one holds the value.
        float[] colsWidth = { 2, 1, 1, 1, 1, 2 };
        PdfPTable table = new PdfPTable(colsWidth);

        table.setWidthPercentage(100);

        // First row
        PdfPCell cell = formats.getBorderCell("Index", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);
        cell = formats.getBorderCell("Wert-\npunkt-\nsumme", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);
        cell = formats.getBorderCell("Indexwert", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setColspan(2);
        table.addCell(cell);
        cell = formats.getBorderCell("Pro-\nzent-\nrang", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);
        // session.getConfidence() selects both the level name shown in this header and, through
        // getConfidenceLabel, the interval printed in each row, so the two always refer to the
        // same level.
        cell = formats.getBorderCell("Konfidenz-\nintervall:\n"+TestLabel.CONFIDENCE[session.getConfidence()], formats.BOLD_TEXT[1],
            Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);
        
        // Rows with index and scale names.
        String[] scales = { "Sprach-\nverständnis", "Visuell-Räumli-\nche Verarbeitung", "Fluides Schluss-\nfolgern",
                "Arbeits-\ngedächtnis", "Verarbeitungs-\ngeschwindigkeit", "Gesamt-IQ" };
        // The six labels must stay in the order of session.getIndexScale(i) and
        // TestLabel.SCALE[i]. Index 5 is the "Gesamt-IQ" row, the same entry that addReport reads
        // as iv[5].
        for (int i = 0; i < scales.length; i++) {
            // Rows with scale test score, rating, percent rank and confidence interval
            cell = formats.getBorderCell(scales[i], formats.TEXT[1],Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,Color.WHITE);
            cell.setFixedHeight(19);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);
            // The cells use ready-made labels from IndexValue, so missing values are formatted
            // there and not here. Alternating very light blue backgrounds separate the sum and
            // percent-rank columns from their neighbours.
            cell = formats.getBorderCell(session.getIndexScale(i).getSummLabel(), formats.BOLD_TEXT[0],Element.ALIGN_CENTER,
                Color.BLACK,formats.VERY_LIGHT_BLUE,formats.DARK_BLUE);
            cell.setFixedHeight(19);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);
            cell = formats.getBorderCell(TestLabel.SCALE[i], formats.TEXT[0],Element.ALIGN_RIGHT,Color.BLACK,Color.WHITE,Color.WHITE);
            cell.setFixedHeight(19);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);
            cell = formats.getBorderCell(session.getIndexScale(i).getIndexLabel(), formats.BOLD_TEXT[0],Element.ALIGN_CENTER,
                Color.BLACK,Color.WHITE,formats.DARK_BLUE);
            cell.setFixedHeight(19);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);
            cell = formats.getBorderCell(session.getIndexScale(i).getPercentRankLabel(), formats.BOLD_TEXT[0],Element.ALIGN_CENTER,
                Color.BLACK,formats.VERY_LIGHT_BLUE,formats.DARK_BLUE);
            cell.setFixedHeight(19);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);
            cell = formats.getBorderCell(session.getIndexScale(i).getConfidenceLabel(session.getConfidence()), formats.BOLD_TEXT[0],
                Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.DARK_BLUE);
            cell.setFixedHeight(19);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);
        }

        // Last row: Final blue line
        cell = formats.getBorderCell("", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.DARK_BLUE);
        cell.setBorderWidthBottom(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(1.5f);
        cell.setColspan(6);
        table.addCell(cell);
        return table;
    }

    
    /**
     * Nested PdfPTable for section F: starke un schwächen
     * 
     * @return nested table for section F
     */
    private PdfPTable getSectionF() {
        
        // Nine-column grid shared by sections F, G, K and M: comparison name, value 1, "—", value
        // 2, "=", difference, critical value, result text and base rate. The 0.3 widths keep the
        // operator columns narrow, so out of 11 width units each operator takes about 3%.
        float[] colsWidth = { 4F, 1f, .3f, 1f, .3f, 1f, 1f, 1.2F, 1.2F };
        // nestedTable0 holds only the header row. The data rows go into nestedTable[0] (index
        // level) and nestedTable[1] (subtest level), so that each block can get its own rotated
        // side label later.
        PdfPTable nestedTable0 = new PdfPTable(colsWidth);

        nestedTable0.setWidthPercentage(100);
        // First row Punkte
        PdfPCell cell = formats.getBorderCell("", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorRight(Color.WHITE);
        nestedTable0.addCell(cell);          
        cell = formats.getBorderCell("Wert-\npunkte", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorLeft(Color.WHITE);
        cell.setColspan(1);
        nestedTable0.addCell(cell);    
        cell = formats.getBorderCell("", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setColspan(1);
        nestedTable0.addCell(cell);
        cell = formats.getBorderCell("Ver-\ngleichs-\nwert", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setColspan(1);
        nestedTable0.addCell(cell);
        cell = formats.getBorderCell("", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setColspan(1);
        nestedTable0.addCell(cell);
        cell = formats.getBorderCell("Diffe-\nrenz", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorRight(Color.WHITE);
        nestedTable0.addCell(cell);
        cell = formats.getBorderCell("Kriti-\nscher\nWert", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setBorderColorLeft(Color.WHITE);
        cell.setBorderColorRight(Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        nestedTable0.addCell(cell);
        cell = formats.getBorderCell("Stärke/\nSchwäche", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setBorderColorLeft(Color.WHITE);
        cell.setBorderColorRight(Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        nestedTable0.addCell(cell);
        cell = formats.getBorderCell("Grund-\nrate", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setBorderColorLeft(Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        nestedTable0.addCell(cell);

        // The first scale-strength entry decides the format for every index-level row. When the
        // comparison value is "G-IQ", value 2 and the difference are requested with 0 digits,
        // otherwise with 2. This reads element [0], so the method needs at least one
        // scale-strength entry.
        boolean iq = session.getScaleStrength()[0].getScale2().equals("G-IQ");
        int digits = 2;
        if (iq) digits=0;

        PdfPTable[] nestedTable = { new PdfPTable(colsWidth), new PdfPTable(colsWidth)};
        // Each index-level row shows value 1 with 0 digits and the critical value with 2. value2
        // and the difference use the digits chosen above.
        for (int i = 0; i < session.getScaleStrength().length; i++) {
            cell = formats.getBorderCell(session.getScaleStrength()[i].getScale1(), formats.TEXT[0],
                Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,Color.WHITE);
            cell.setBorderColorBottom(formats.LIGHT_BLUE);
            cell.setFixedHeight(17);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            nestedTable[0].addCell(cell);
            cell = formats.getBorderCell(session.getScaleStrength()[i].getValue1Text(0), formats.TEXT[0],Element.ALIGN_CENTER,
                Color.BLACK,Color.WHITE,formats.DARK_BLUE);
            nestedTable[0].addCell(cell);
            cell = formats.getBorderCell("—", formats.TEXT[0],Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.LIGHT_BLUE);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            nestedTable[0].addCell(cell);
            cell = formats.getBorderCell(session.getScaleStrength()[i].getValue2Text(digits), formats.TEXT[0],
                Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.DARK_BLUE);
            nestedTable[0].addCell(cell);
            cell = formats.getBorderCell("=", formats.TEXT[0],Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.LIGHT_BLUE);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            nestedTable[0].addCell(cell);
            cell = formats.getBorderCell(session.getScaleStrength()[i].getDifferenceText(digits), formats.TEXT[0],
                Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.DARK_BLUE);
            nestedTable[0].addCell(cell);

            cell = formats.getBorderCell(session.getScaleStrength()[i].getCriticalValueText(2)+"", formats.TEXT[0],
                Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.BLUE);
            nestedTable[0].addCell(cell);
            cell = formats.getBorderCell(session.getScaleStrength()[i].getStrengthText(), formats.TEXT[0],Element.ALIGN_CENTER,
                Color.BLACK,Color.WHITE,Color.WHITE);
            cell.setBorderColorBottom(formats.LIGHT_BLUE);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            nestedTable[0].addCell(cell);
            String text="";
            // The base-rate cell is left empty unless the entry reports a valid base rate, so the
            // text is only requested for valid entries.
            if (session.getScaleStrength()[i].isBaserateValid()){
                text = session.getScaleStrength()[i].forceBaserateStrengthText();
            }
            cell = formats.getBorderCell(text, formats.TEXT[0],Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.BLUE);
            nestedTable[0].addCell(cell);
        }
        // The subtest level repeats the index-level row layout but always asks for 2 digits for
        // value 2 and the difference, whatever the index-level choice was.
        for (int i = 0; i < session.getSubtestStrength().length; i++) {
            cell = formats.getBorderCell(session.getSubtestStrength()[i].getScale1(), formats.TEXT[0],
                    Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,Color.WHITE);
            cell.setBorderColorBottom(formats.LIGHT_BLUE);
            cell.setFixedHeight(17);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            nestedTable[1].addCell(cell);

            cell = formats.getBorderCell(session.getSubtestStrength()[i].getValue1Text(0), formats.TEXT[0],Element.ALIGN_CENTER,
                    Color.BLACK,Color.WHITE,formats.DARK_BLUE);
            nestedTable[1].addCell(cell);
            cell = formats.getBorderCell("—", formats.TEXT[0],Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.LIGHT_BLUE);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            nestedTable[1].addCell(cell);
            cell = formats.getBorderCell(session.getSubtestStrength()[i].getValue2Text(2), formats.TEXT[0],Element.ALIGN_CENTER,
                    Color.BLACK,Color.WHITE,formats.DARK_BLUE);
            nestedTable[1].addCell(cell);
            cell = formats.getBorderCell("=", formats.TEXT[0],Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.LIGHT_BLUE);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            nestedTable[1].addCell(cell);
            cell = formats.getBorderCell(session.getSubtestStrength()[i].getDifferenceText(2), formats.TEXT[0],Element.ALIGN_CENTER,
                    Color.BLACK,Color.WHITE,formats.DARK_BLUE);
            nestedTable[1].addCell(cell);
            cell = formats.getBorderCell(session.getSubtestStrength()[i].getCriticalValueText(2)+"", formats.TEXT[0],Element.ALIGN_CENTER,
                    Color.BLACK,Color.WHITE,formats.BLUE);
            nestedTable[1].addCell(cell);
            cell = formats.getBorderCell(session.getSubtestStrength()[i].getStrengthText(), formats.TEXT[0],Element.ALIGN_CENTER,
                    Color.BLACK,Color.WHITE,Color.WHITE);
            cell.setBorderColorBottom(formats.LIGHT_BLUE);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);            
            nestedTable[1].addCell(cell);
            String text = "";
            if (session.getSubtestStrength()[i].isBaserateValid()){
                text = session.getSubtestStrength()[i].forceBaserateStrengthText();
            }
            cell = formats.getBorderCell(text, formats.TEXT[0],Element.ALIGN_CENTER,
                    Color.BLACK,Color.WHITE,formats.BLUE);
            nestedTable[1].addCell(cell);
        }
        // Wrapper table with relative widths 0.5:8. The narrow left column carries a dark or
        // rotated label cell beside each of the three nested tables: header, index level and
        // subtest level.
        PdfPTable borderTable = new PdfPTable(new float[]{ .5f, 8f });
        borderTable.setWidthPercentage(100);
        // White default borders hide the grid lines of the cells that wrap the nested tables.
        borderTable.getDefaultCell().setBorderColor(Color.WHITE);
        Paragraph p = formats.getText("",formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE);
        // Blank dark blue cell beside the header row. Its white 2-point top and bottom borders
        // leave a small gap above and below the dark fill.
        cell = formats.getBorderCell("", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,Color.WHITE);
        cell.addElement(p);  
        cell.setBorderColorTop(Color.WHITE);
        cell.setBorderColorBottom(Color.WHITE);
        cell.setBorderWidthTop(2);
        cell.setBorderWidthBottom(2);
        borderTable.addCell(cell);
        borderTable.addCell(nestedTable0);

        p = formats.getText("Indexebene",formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE);
        cell = formats.getBorderCell("", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,formats.BLUE,Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.addElement(p);          
        // Rotation of 90 degrees turns "Indexebene" so that it runs vertically along the side of
        // the index-level rows.
        cell.setRotation(90);
        borderTable.addCell(cell);
        borderTable.addCell(nestedTable[0]);

        p = formats.getText("Untertestebene",formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE);
        cell = formats.getBorderCell("", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,formats.BLUE,Color.WHITE);
        String text="";

        // The footnote for the index level depends on the comparison basis of the first entry:
        // "MIW" (mean of index values) or "G-IQ". Any other value leaves text empty and leads to
        // the "cannot be performed" notice below.
        if (session.getScaleStrength()[0].getScale2().equals("MIW")){
            text = "Indexebene: Der Vergleichswert basiert auf dem Mittelwert der Indexwerte (MIW). ";
        } else if (session.getScaleStrength()[0].getScale2().equals("G-IQ")){
            text = "Indexebene: Der Vergleichswert basiert auf dem Gesamt-IQ. ";
        }
        // When the basis is known, the footnote also names the significance level from
        // getSignificance(0) and the base-rate sample from getComparison(0). Section F uses
        // setting 0 for both the index-level significance and the comparison, and setting 1 for
        // the subtest-level significance.
        if (text.length()>0){
            text += "Kritische Werte auf einem Signifikanzniveau von "+
                    TestLabel.SIGNIFICANCE[session.getSignificance(0)]+". ";

            text += "Die Grundraten basieren auf "+ TestLabel.BASE_RATE_FLECTED2[session.getComparison(0)]+". ";
        } else {
            text+="Der Vergleich auf Indexebene kann nicht durchgeführt werden.";
        }
        
        String text2 = "";
        // "WMW-P" means the ten primary subtests. For "WMW-G" the wording follows the size of the
        // full-scale index's test list: 7 or 6 subtests. Any other size, or any other basis,
        // leaves text2 empty.
        if (session.getSubtestStrength()[0].getScale2().equals("WMW-P")){
            text2 = "\nUntertestebene: Der Vergleichswert basiert auf den zehn primären Untertests (WMW-P). ";
        } else if (session.getSubtestStrength()[0].getScale2().equals("WMW-G")){
            if (session.getIndexScale(5).getTestList().size()==7){
                text2 = "\nUntertestebene: Der Vergleichswert basiert auf den sieben Untertests des Gesamt-IQ (WMW-G). ";
            } else if (session.getIndexScale(5).getTestList().size()==6){
                text2 = "\nUntertestebene: Der Vergleichswert basiert auf den sechs Untertests, die in diesem Fall zur Berechnung des Gesamt-IQ herangezogen werden (WMW-G). ";
            }
        }

        if (text2.length()>0){
            text2 += "Kritische Werte auf einem Signifikanzniveau von "+
                    TestLabel.SIGNIFICANCE[session.getSignificance(1)]+". (Die Grundraten basieren hier grundsätzlich auf der Gesamtstichprobe.)";
        } else {
            text+="\nDer Vergleich auf Untertestebene kann nicht durchgeführt werden.";
        }

        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.addElement(p); 
        cell.setRotation(90);
        borderTable.addCell(cell);
        borderTable.addCell(nestedTable[1]);
        // Footnote spanning both wrapper columns, with a 1.5-point dark rule on top that separates
        // it from the subtest rows.
        cell = formats.getBorderCell(text+text2, formats.TEXT[2],Element.ALIGN_BASELINE,Color.BLACK,Color.WHITE,Color.WHITE);
        cell.setBorderColorTop(formats.DARK_BLUE);
        cell.setBorderWidthTop(1.5f);
        cell.setColspan(2);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        borderTable.addCell(cell);
        return borderTable;
    }

    
    /**
     * Diskrepanzvergleiche (primäre Indexwerte) in Section G
     * 
     * @return Section G
     */
    private PdfPTable getSectionG() {
        
        // Same nine-column grid as section F, but the seventh column holds the significance text
        // instead of strength or weakness, and every value is requested with 0 digits.
        float[] colsWidth = { 4F, 1f, .3f, 1f, .3f, 1f, 1f, 1.2F, 1.2F };
        PdfPTable nestedTable0 = new PdfPTable(colsWidth);

        nestedTable0.setWidthPercentage(100);
        // First row Punkte
        PdfPCell cell = formats.getBorderCell("Vergleich", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorRight(Color.WHITE);
        nestedTable0.addCell(cell);          
        cell = formats.getBorderCell("Wert 1", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorLeft(Color.WHITE);
        cell.setColspan(1);
        nestedTable0.addCell(cell);    
        cell = formats.getBorderCell("", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setColspan(1);
        nestedTable0.addCell(cell);
        cell = formats.getBorderCell("Wert 2", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setColspan(1);
        nestedTable0.addCell(cell);
        cell = formats.getBorderCell("", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setColspan(1);
        nestedTable0.addCell(cell);
        cell = formats.getBorderCell("Diffe-\nrenz", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorRight(Color.WHITE);
        nestedTable0.addCell(cell);
        cell = formats.getBorderCell("Kriti-\nscher\nWert", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setBorderColorLeft(Color.WHITE);
        cell.setBorderColorRight(Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        nestedTable0.addCell(cell);
        cell = formats.getBorderCell("Signi-\nfikante\nDifferenz", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setBorderColorLeft(Color.WHITE);
        cell.setBorderColorRight(Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        nestedTable0.addCell(cell);
        cell = formats.getBorderCell("Grund-\nrate", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setBorderColorLeft(Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        nestedTable0.addCell(cell);

        PdfPTable[] nestedTable = { new PdfPTable(colsWidth), new PdfPTable(colsWidth)};
        // Each row's name is built as "Scale1 — Scale2". The base rate is always requested through
        // forceBaserateText(1), without a validity check as in section F.
        for (int i = 0; i < session.getScaleDiscrepance().length; i++) {
            cell = formats.getBorderCell(session.getScaleDiscrepance()[i].getScale1()+" — "+session.getScaleDiscrepance()[i].getScale2(), formats.TEXT[0],
                Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,Color.WHITE);
            cell.setBorderColorBottom(formats.LIGHT_BLUE);
            cell.setFixedHeight(17);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            nestedTable[0].addCell(cell);
            
            cell = formats.getBorderCell(session.getScaleDiscrepance()[i].getValue1Text(0), formats.TEXT[0],Element.ALIGN_CENTER,
                Color.BLACK,Color.WHITE,formats.DARK_BLUE);
            nestedTable[0].addCell(cell);
            cell = formats.getBorderCell("—", formats.TEXT[0],Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.LIGHT_BLUE);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            nestedTable[0].addCell(cell);
            cell = formats.getBorderCell(session.getScaleDiscrepance()[i].getValue2Text(0), formats.TEXT[0],
                Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.DARK_BLUE);
            nestedTable[0].addCell(cell);
            cell = formats.getBorderCell("=", formats.TEXT[0],Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.LIGHT_BLUE);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            nestedTable[0].addCell(cell);
            cell = formats.getBorderCell(session.getScaleDiscrepance()[i].getDifferenceText(0), formats.TEXT[0],
                Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.DARK_BLUE);
            nestedTable[0].addCell(cell);      
            
            cell = formats.getBorderCell(session.getScaleDiscrepance()[i].getCriticalValueText(2)+"", formats.TEXT[0],
                Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.BLUE);
            nestedTable[0].addCell(cell);
            cell = formats.getBorderCell(session.getScaleDiscrepance()[i].significanceText(), formats.TEXT[0],Element.ALIGN_CENTER,
                Color.BLACK,Color.WHITE,Color.WHITE);
            cell.setBorderColorBottom(formats.LIGHT_BLUE);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            nestedTable[0].addCell(cell);
            cell = formats.getBorderCell(session.getScaleDiscrepance()[i].forceBaserateText(1), formats.TEXT[0],Element.ALIGN_CENTER,
                Color.BLACK,Color.WHITE,formats.BLUE);
            nestedTable[0].addCell(cell);            
        }
        for (int i = 0; i < session.getSubtestDiscrepance().length; i++) {

            // Subtest-level names use TEXT[1] while every other cell in the row uses TEXT[0]. Both
            // are fixed at 17 points high.
            cell = formats.getBorderCell(session.getSubtestDiscrepance()[i].getScale1()+" — "+session.getSubtestDiscrepance()[i].getScale2(), formats.TEXT[1],
                    Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,Color.WHITE);
            cell.setBorderColorBottom(formats.LIGHT_BLUE);
            cell.setFixedHeight(17);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            nestedTable[1].addCell(cell);
            cell = formats.getBorderCell(session.getSubtestDiscrepance()[i].getValue1Text(0), formats.TEXT[0],Element.ALIGN_CENTER,
                    Color.BLACK,Color.WHITE,formats.DARK_BLUE);
            nestedTable[1].addCell(cell);
            cell = formats.getBorderCell("—", formats.TEXT[0],Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.LIGHT_BLUE);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            nestedTable[1].addCell(cell);
            cell = formats.getBorderCell(session.getSubtestDiscrepance()[i].getValue2Text(0), formats.TEXT[0],Element.ALIGN_CENTER,
                    Color.BLACK,Color.WHITE,formats.DARK_BLUE);
            nestedTable[1].addCell(cell);
            cell = formats.getBorderCell("=", formats.TEXT[0],Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.LIGHT_BLUE);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            nestedTable[1].addCell(cell);
            cell = formats.getBorderCell(session.getSubtestDiscrepance()[i].getDifferenceText(0), formats.TEXT[0],Element.ALIGN_CENTER,
                    Color.BLACK,Color.WHITE,formats.DARK_BLUE);
            nestedTable[1].addCell(cell);        
            cell = formats.getBorderCell(session.getSubtestDiscrepance()[i].getCriticalValueText(2)+"", formats.TEXT[0],Element.ALIGN_CENTER,
                    Color.BLACK,Color.WHITE,formats.BLUE);
            nestedTable[1].addCell(cell);
            cell = formats.getBorderCell(session.getSubtestDiscrepance()[i].significanceText(), formats.TEXT[0],Element.ALIGN_CENTER,
                    Color.BLACK,Color.WHITE,Color.WHITE);
            cell.setBorderColorBottom(formats.LIGHT_BLUE);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);            
            nestedTable[1].addCell(cell);            
            cell = formats.getBorderCell(session.getSubtestDiscrepance()[i].forceBaserateText(1), formats.TEXT[0],Element.ALIGN_CENTER,
                    Color.BLACK,Color.WHITE,formats.BLUE);
            nestedTable[1].addCell(cell);
        }
        // Wrapper layout matches section F: a 0.5:8 table with a dark blank cell beside the header
        // and rotated "Indexebene" and "Untertestebene" labels beside the two data blocks.
        PdfPTable borderTable = new PdfPTable(new float[]{ .5f, 8f });
        borderTable.setWidthPercentage(100);
        borderTable.getDefaultCell().setBorderColor(Color.WHITE);
        Paragraph p = formats.getText("",formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE);
        cell = formats.getBorderCell("", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,Color.WHITE);
        cell.addElement(p);  
        cell.setBorderColorTop(Color.WHITE);
        cell.setBorderColorBottom(Color.WHITE);
        cell.setBorderWidthTop(2);
        cell.setBorderWidthBottom(2);
        borderTable.addCell(cell);
        borderTable.addCell(nestedTable0);

        p = formats.getText("Indexebene",formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE);
        cell = formats.getBorderCell("", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,formats.BLUE,Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.addElement(p);          
        cell.setRotation(90);
        borderTable.addCell(cell);
        borderTable.addCell(nestedTable[0]);

        p = formats.getText("Untertestebene",formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE);
        cell = formats.getBorderCell("", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,formats.BLUE,Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.addElement(p); 
        cell.setRotation(90);
        borderTable.addCell(cell);
        borderTable.addCell(nestedTable[1]);
        // Section G reads significance settings 2 (index level) and 3 (subtest level) and
        // comparison setting 1. Keep these indices in step with the settings that produce the
        // values in the rows.
        String sign = "Indexebene: Kritische Werte auf einem Signifikanzniveau von "+
                TestLabel.SIGNIFICANCE[session.getSignificance(2)]+". Die Grundraten basieren auf "+
                TestLabel.BASE_RATE_FLECTED2[session.getComparison(1)]+". \nUntertestebene: Kritische Werte auf einem Signifikanzniveau von "+
                TestLabel.SIGNIFICANCE[session.getSignificance(3)]+". (Die Grundraten basieren hier grundsätzlich auf der Gesamtstichprobe.)";

        cell = formats.getBorderCell(sign, formats.TEXT[2],Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,Color.WHITE);
        cell.setColspan(2);
        // A fixed height of 20 points leaves room for the two footnote lines split by the embedded
        // line break. Longer text would be cut at this height.
        cell.setFixedHeight(20);
        cell.setBorderColorTop(formats.DARK_BLUE);
        cell.setBorderWidthTop(1.5f);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        borderTable.addCell(cell);
        return borderTable;
    }    
    

    /**
     * Nested PdfPTable tabelle mit wertpunktsummen in Section H
     * 
     * @param headline
     * 
     * @return table for sum of raw data
     */
    private PdfPTable getSectionH(String headline){
        
        // Six columns with relative widths 2:1:1:1:1:1: subtest name plus five secondary-index
        // columns, the same count as each row of indexsum.
        PdfPTable table = new PdfPTable(new float[]{ 2, 1, 1 ,1 ,1 ,1});
        table.setWidthPercentage(100);
        // The headline is the first table row, spanning all six columns, so it is never separated
        // from the table.
        PdfPCell cell = formats.getBorderCell(headline, formats.HEADLINE[2],Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,Color.WHITE);
        cell.setColspan(6);
        cell.setFixedHeight(20);
        cell.setVerticalAlignment(Element.ALIGN_TOP);
        table.addCell(cell);
        
        // First row
        cell = formats.getBorderCell("\nUntertest\n ", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,Color.WHITE);
        table.addCell(cell);
        cell = formats.getBorderCell("\nWertpunkte\n ", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,Color.WHITE);
        cell.setColspan(5);
        table.addCell(cell);
        
        // indexsum has one row per printed subtest. indexsumindex maps row i to a subtest index,
        // so rows 0 to 9 are subtests 0 to 9, row 10 is subtest 11 and row 11 is subtest 14.
        for (int i = 0;i<indexsum.length;i++){
            
            cell = formats.getBorderCell(TestLabel.SUBTEST[indexsumindex[i]], formats.TEXT[0],Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,Color.WHITE);
            cell.setBorderColorBottom(formats.LIGHT_BLUE);
            // Row 11 is the last of the twelve rows, so its name cell and its score cells get the
            // dark blue bottom edge that closes the block.
            if (i==11){
                cell.setBorderColorBottom(formats.DARK_BLUE);
            }
            table.addCell(cell);
            
            for (int j = 0;j<indexsum[i].length;j++){
                // A true entry prints the subtest's scaled-score label in that secondary-index
                // column, and a false entry shades the cell dark blue. Row 6 is true, false, true,
                // true, false, so subtest 6's score appears three times: in columns 1, 3 and 4.
                if (indexsum[i][j]){
                    cell = formats.getBorderCell(session.getIndexDataLabel(indexsumindex[i]), formats.TEXT[0],Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.LIGHT_BLUE);  
                } else {
                    cell = formats.getBorderCell("", formats.TEXT[0],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,Color.WHITE);  
                }
                if (i==11){
                    cell.setBorderColorBottom(formats.DARK_BLUE);
                }                
                table.addCell(cell);
            }
        }
        // schriftzug wertpunktsumme
        cell = formats.getBorderCell("Wertpunktsumme", formats.BOLD_TEXT[0],Element.ALIGN_RIGHT,formats.DARK_BLUE,Color.WHITE,Color.WHITE);
        cell.setBorderColorTop(formats.DARK_BLUE);
        table.addCell(cell);
        // row topmost 
        for (int i=0;i<TestLabel.SCALE2_LONG.length;i++){
            // Negative sums print as empty cells, the same convention as the primary sums in
            // section B.
            if (session.getIndexScale2(i).getSumm()>-1) {
                cell = formats.getBorderCell(session.getIndexScale2(i).getSumm()+"", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.LIGHT_BLUE);
            } else {
                cell = formats.getBorderCell("", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.LIGHT_BLUE);
            }
            table.addCell(cell);
        }
        //Top line
        cell = formats.getBorderCell("", formats.BOLD_TEXT[1],Element.ALIGN_RIGHT,formats.DARK_BLUE,Color.WHITE,Color.WHITE);
        cell.setBorderColorBottom(formats.DARK_BLUE);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthBottom(1.5f);
        cell.setFixedHeight(22);
        table.addCell(cell);
        // names of the index
        for (int i=0;i<TestLabel.SCALE2_LONG.length;i++){
            // Spaces in the long index names become line breaks, so each word gets its own line
            // inside the narrow 22-point-high column.
            cell = formats.getBorderCell(TestLabel.SCALE2_LONG[i].replaceAll(" ","\n"), formats.BOLD_TEXT[1],Element.ALIGN_CENTER,formats.DARK_BLUE,Color.WHITE,Color.WHITE);
            cell.setBorderColorBottom(formats.DARK_BLUE);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthBottom(1.5f);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setFixedHeight(22);
            table.addCell(cell);
        }
        return table;
    }    
    
        
    /**
     * Nested PdfPTable für section J  
     * 
     * @param headline
     * @return nested table
     */
    private PdfPTable getSectionJ(String headline){
        // Five columns with relative widths 4:2:3:1:2: index name, scaled-score sum, index value,
        // percent rank and confidence interval.
        PdfPTable table = new PdfPTable(new float[]{4f, 2f, 3f, 1f, 2f});
        table.setWidthPercentage(100);
        PdfPCell cell = formats.getBorderCell(headline, formats.HEADLINE[2],Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,Color.WHITE);
        cell.setColspan(5);
        cell.setFixedHeight(20);
        cell.setVerticalAlignment(Element.ALIGN_TOP);
        table.addCell(cell);
        
        cell = formats.getBorderCell("Index", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);
        cell = formats.getBorderCell("Wertpunkt-\nsumme", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);
        cell = formats.getBorderCell("Indexwert", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);
        cell = formats.getBorderCell("Prozent-\nrang", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);
        // The header shows only the percentage: confidence setting 0 gives "90%" and any other
        // value gives "95%". The row cells use the same setting for their intervals.
        cell = formats.getBorderCell("Konfidenz-\nintervall "+addCoefficient(session.getConfidence()), formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);
        
        // One row per secondary index. Every cell of the last row gets a 1.5-point dark bottom
        // border, so the row ends the table with a rule.
        for (int i=0;i<TestLabel.SCALE2_LONG.length;i++){
            cell = formats.getBorderCell(TestLabel.SCALE2_LONG[i], formats.TEXT[0],Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,Color.WHITE);
            cell.setFixedHeight(20);
            if (i==TestLabel.SCALE2_LONG.length-1){
                cell.setBorderColorBottom(formats.DARK_BLUE);
                cell.setBorderWidthBottom(1.5f);
            }
            table.addCell(cell);
            cell = formats.getBorderCell(session.getIndexScale2(i).getSummLabel(), formats.TEXT[0],Element.ALIGN_CENTER,Color.BLACK,formats.LIGHT_BLUE,formats.DARK_BLUE);
            if (i==TestLabel.SCALE2_LONG.length-1){
                cell.setBorderColorBottom(formats.DARK_BLUE);
                cell.setBorderWidthBottom(1.5f);
            }
            table.addCell(cell);
            cell = formats.getBorderCell(session.getIndexScale2(i).getIndexLabel(), formats.TEXT[0],Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.DARK_BLUE);
            if (i==TestLabel.SCALE2_LONG.length-1){
                cell.setBorderColorBottom(formats.DARK_BLUE);
                cell.setBorderWidthBottom(1.5f);
            }
            table.addCell(cell);
            cell = formats.getBorderCell(session.getIndexScale2(i).getPercentRankLabel(), formats.TEXT[0],Element.ALIGN_CENTER,Color.BLACK,formats.LIGHT_BLUE,formats.DARK_BLUE);
            if (i==TestLabel.SCALE2_LONG.length-1){
                cell.setBorderColorBottom(formats.DARK_BLUE);
                cell.setBorderWidthBottom(1.5f);
            }
            table.addCell(cell);
            cell = formats.getBorderCell(session.getIndexScale2(i).getConfidenceLabel(session.getConfidence()), formats.TEXT[0],
                    Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.DARK_BLUE);
            if (i==TestLabel.SCALE2_LONG.length-1){
                cell.setBorderColorBottom(formats.DARK_BLUE);
                cell.setBorderWidthBottom(1.5f);
            }
            table.addCell(cell);            
        }
        return table;    
    }
    

    /**
     * Nested PdfPTable in Section K (Sekundäre Diskrepanzvergleiche)
     * @param headline
     * @return nested table 
     */
    private PdfPTable getSectionK(String headline) {
        
        // Same grid and header as section G. The rows come from the secondary discrepancy arrays
        // instead of the primary ones.
        float[] colsWidth = { 4F, 1f, .3f, 1f, .3f, 1f, 1f, 1.2F, 1.2F };
        PdfPTable nestedTable0 = new PdfPTable(colsWidth);

        nestedTable0.setWidthPercentage(100);
        // First row Punkte
        PdfPCell cell = formats.getBorderCell("Vergleich", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorRight(Color.WHITE);
        nestedTable0.addCell(cell);          
        cell = formats.getBorderCell("Wert 1", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorLeft(Color.WHITE);
        cell.setColspan(1);
        nestedTable0.addCell(cell);    
        cell = formats.getBorderCell("", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setColspan(1);
        nestedTable0.addCell(cell);
        cell = formats.getBorderCell("Wert 2", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setColspan(1);
        nestedTable0.addCell(cell);
        cell = formats.getBorderCell("", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setColspan(1);
        nestedTable0.addCell(cell);
        cell = formats.getBorderCell("Diffe-\nrenz", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorRight(Color.WHITE);
        nestedTable0.addCell(cell);
        cell = formats.getBorderCell("Kriti-\nscher\nWert", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setBorderColorLeft(Color.WHITE);
        cell.setBorderColorRight(Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        nestedTable0.addCell(cell);
        cell = formats.getBorderCell("Signi-\nfikante\nDifferenz", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setBorderColorLeft(Color.WHITE);
        cell.setBorderColorRight(Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        nestedTable0.addCell(cell);
        cell = formats.getBorderCell("Grund-\nrate", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setBorderColorLeft(Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        nestedTable0.addCell(cell);

        PdfPTable[] nestedTable = { new PdfPTable(colsWidth), new PdfPTable(colsWidth)};
        for (int i = 0; i < session.getSecondaryScaleDiscrepance().length; i++) {
            cell = formats.getBorderCell(session.getSecondaryScaleDiscrepance()[i].getScale1()+" — "+session.getSecondaryScaleDiscrepance()[i].getScale2(), formats.TEXT[0],
                Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,Color.WHITE);
            cell.setBorderColorBottom(formats.LIGHT_BLUE);
            cell.setFixedHeight(17);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            nestedTable[0].addCell(cell);
            
            cell = formats.getBorderCell(session.getSecondaryScaleDiscrepance()[i].getValue1Text(0), formats.TEXT[0],Element.ALIGN_CENTER,
                Color.BLACK,Color.WHITE,formats.DARK_BLUE);
            nestedTable[0].addCell(cell);
            cell = formats.getBorderCell("—", formats.TEXT[0],Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.LIGHT_BLUE);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            nestedTable[0].addCell(cell);
            cell = formats.getBorderCell(session.getSecondaryScaleDiscrepance()[i].getValue2Text(0), formats.TEXT[0],
                Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.DARK_BLUE);
            nestedTable[0].addCell(cell);
            cell = formats.getBorderCell("=", formats.TEXT[0],Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.LIGHT_BLUE);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            nestedTable[0].addCell(cell);
            cell = formats.getBorderCell(session.getSecondaryScaleDiscrepance()[i].getDifferenceText(0), formats.TEXT[0],
                Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.DARK_BLUE);
            nestedTable[0].addCell(cell);      
            
            cell = formats.getBorderCell(session.getSecondaryScaleDiscrepance()[i].getCriticalValueText(2)+"", formats.TEXT[0],
                Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.BLUE);
            nestedTable[0].addCell(cell);
            cell = formats.getBorderCell(session.getSecondaryScaleDiscrepance()[i].significanceText(), formats.TEXT[0],Element.ALIGN_CENTER,
                Color.BLACK,Color.WHITE,Color.WHITE);
            cell.setBorderColorBottom(formats.LIGHT_BLUE);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            nestedTable[0].addCell(cell);
            cell = formats.getBorderCell(session.getSecondaryScaleDiscrepance()[i].forceBaserateText(1), formats.TEXT[0],Element.ALIGN_CENTER,
                Color.BLACK,Color.WHITE,formats.BLUE);
            nestedTable[0].addCell(cell);            
        }
        for (int i = 0; i < session.getSecondarySubtestDiscrepance().length; i++) {

            cell = formats.getBorderCell(session.getSecondarySubtestDiscrepance()[i].getScale1()+" — "+session.getSecondarySubtestDiscrepance()[i].getScale2(), formats.TEXT[1],
                    Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,Color.WHITE);
            cell.setBorderColorBottom(formats.LIGHT_BLUE);
            cell.setFixedHeight(17);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            nestedTable[1].addCell(cell);
            cell = formats.getBorderCell(session.getSecondarySubtestDiscrepance()[i].getValue1Text(0), formats.TEXT[0],Element.ALIGN_CENTER,
                    Color.BLACK,Color.WHITE,formats.DARK_BLUE);
            nestedTable[1].addCell(cell);
            cell = formats.getBorderCell("—", formats.TEXT[0],Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.LIGHT_BLUE);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            nestedTable[1].addCell(cell);
            cell = formats.getBorderCell(session.getSecondarySubtestDiscrepance()[i].getValue2Text(0), formats.TEXT[0],Element.ALIGN_CENTER,
                    Color.BLACK,Color.WHITE,formats.DARK_BLUE);
            nestedTable[1].addCell(cell);
            cell = formats.getBorderCell("=", formats.TEXT[0],Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.LIGHT_BLUE);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            nestedTable[1].addCell(cell);
            cell = formats.getBorderCell(session.getSecondarySubtestDiscrepance()[i].getDifferenceText(0), formats.TEXT[0],Element.ALIGN_CENTER,
                    Color.BLACK,Color.WHITE,formats.DARK_BLUE);
            nestedTable[1].addCell(cell);
            cell = formats.getBorderCell(session.getSecondarySubtestDiscrepance()[i].getCriticalValueText(2)+"", formats.TEXT[0],Element.ALIGN_CENTER,
                    Color.BLACK,Color.WHITE,formats.BLUE);
            nestedTable[1].addCell(cell);
            cell = formats.getBorderCell(session.getSecondarySubtestDiscrepance()[i].significanceText(), formats.TEXT[0],Element.ALIGN_CENTER,
                    Color.BLACK,Color.WHITE,Color.WHITE);
            cell.setBorderColorBottom(formats.LIGHT_BLUE);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);            
            nestedTable[1].addCell(cell);            
            cell = formats.getBorderCell(session.getSecondarySubtestDiscrepance()[i].forceBaserateText(1), formats.TEXT[0],Element.ALIGN_CENTER,
                    Color.BLACK,Color.WHITE,formats.BLUE);
            nestedTable[1].addCell(cell);
        }
        // Wrapper with relative widths 0.5:7. Unlike F and G, the headline is the wrapper's first
        // row, spanning both columns, so the heading stays on top of the side labels.
        PdfPTable borderTable = new PdfPTable(new float[]{ .5f, 7f });
        borderTable.setWidthPercentage(100);
        borderTable.getDefaultCell().setBorderColor(Color.WHITE);

        cell = formats.getBorderCell(headline, formats.HEADLINE[2], Element.ALIGN_LEFT, Color.BLACK, Color.WHITE, Color.WHITE);
        cell.setColspan(2);
        cell.setFixedHeight(20);
        cell.setVerticalAlignment(Element.ALIGN_TOP);
        borderTable.addCell(cell);
        Paragraph p = formats.getText("", formats.BOLD_TEXT[0], Element.ALIGN_CENTER, Color.WHITE);
        cell = formats.getBorderCell("", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,Color.WHITE);
        cell.addElement(p);  
        cell.setBorderColorTop(Color.WHITE);
        cell.setBorderColorBottom(Color.WHITE);
        cell.setBorderWidthTop(2);
        cell.setBorderWidthBottom(2);
        borderTable.addCell(cell);
        borderTable.addCell(nestedTable0);

        // The side labels are hyphenated over several lines with 9-point leading, which keeps them
        // compact once rotated beside the rows.
        p = formats.getText("Index-\nebene",formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE);
        p.setLeading(9f);
        cell = formats.getBorderCell("", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,formats.BLUE,Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.addElement(p);          
        cell.setRotation(90);
        borderTable.addCell(cell);
        borderTable.addCell(nestedTable[0]);

        p = formats.getText("Unter-\ntest-\nebene",formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE);
        p.setLeading(9f);
        cell = formats.getBorderCell("", formats.BOLD_TEXT[0],Element.ALIGN_CENTER,Color.WHITE,formats.BLUE,Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.addElement(p); 
        cell.setRotation(90);
        borderTable.addCell(cell);
        borderTable.addCell(nestedTable[1]);
        
        // Section K reads significance settings 4 and 5 and comparison setting 2, continuing the
        // numbering used by sections F (0, 1) and G (2, 3).
        String sign = "Indexebene: Kritische Werte auf einem Signifikanzniveau von "+
                TestLabel.SIGNIFICANCE[session.getSignificance(4)]+". Die Grundraten basieren auf "+
                TestLabel.BASE_RATE_FLECTED2[session.getComparison(2)]+". \nUntertestebene: Kritische Werte auf einem Signifikanzniveau von "+
                TestLabel.SIGNIFICANCE[session.getSignificance(5)]+". (Die Grundraten basieren hier grundsätzlich auf der Gesamtstichprobe.)";
        cell = formats.getBorderCell(sign, formats.TEXT[2],Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,Color.WHITE);
        cell.setColspan(2);
        cell.setFixedHeight(20);
        cell.setVerticalAlignment(Element.ALIGN_TOP);
        cell.setBorderColorTop(formats.DARK_BLUE);
        cell.setBorderWidthTop(1.5f);
        borderTable.addCell(cell);
        return borderTable;
    }

    
    /**
     * Adds the header the page 4 to an exisiting document
     * @return page 4 prefilled header
     */
    private PdfPTable page4Header() {
        // Three columns with relative widths 7:0.5:16: logo, a narrow spacer, and a grid of
        // identifying data.
        PdfPTable table = new PdfPTable(new float[]{7, .5f, 16});
        table.setWidthPercentage(100);
        PdfPCell cell = formats.getBorderlessCell();
        try {
            // The logo fills its whole cell here (100% width). If it cannot be loaded, a smaller
            // blue "WISC-V" heading is used, just as in personaldata.
            Image image = Image.getInstance(IconManager.getBigLogo(), null);
            image.setWidthPercentage(100);
            image.setAlignment(Image.ALIGN_LEFT);
            cell.addElement(image);
            cell.setBorderWidth(0);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        } catch (BadElementException | IOException e) {
            cell.addElement(formats.getText("WISC-V", formats.HEADLINE[2], Element.ALIGN_LEFT, formats.BLUE));
        }
        table.addCell(cell);
        table.addCell(formats.getBorderlessCell());
        
        // Four columns in the order label, value, label, value. The eight pairs below therefore
        // form four rows, two pairs per row.
        PdfPTable innertable2 = new PdfPTable(new float[]{2, 3, 2, 3});
        innertable2.setWidthPercentage(100);
        innertable2.addCell(formats.getBottomBorderCell("Name d. Testperson:",7));
        innertable2.addCell(formats.getBottomBorderCell(person.getName(),7));
        
        innertable2.addCell(formats.getBottomBorderCell("Alter:",7));
        innertable2.addCell(formats.getBottomBorderCell(session.getAgeLabel(),7));
        
        innertable2.addCell(formats.getBottomBorderCell("Geschlecht:",7));
        innertable2.addCell(formats.getBottomBorderCell(person.getSexLabel(),7));
        
        innertable2.addCell(formats.getBottomBorderCell("Händigkeit:",7));
        innertable2.addCell(formats.getBottomBorderCell(person.getHandednessLabel(),7));
        
        innertable2.addCell(formats.getBottomBorderCell("Testperson-ID:",7));
        innertable2.addCell(formats.getBottomBorderCell(person.getTestPersonID(),7));
        
        innertable2.addCell(formats.getBottomBorderCell("Klassenstufe:",7));
        innertable2.addCell(formats.getBottomBorderCell(session.getGradeLabel(),7));
        
        innertable2.addCell(formats.getBottomBorderCell("Name d. Testleiters:",7));
        innertable2.addCell(formats.getBottomBorderCell(session.getTester(),7));
        
        innertable2.addCell(formats.getBottomBorderCell("Testort:",7));
        innertable2.addCell(formats.getBottomBorderCell(session.getLocation(),7));
        
        cell = formats.getBorderlessCell();
        cell.addElement(innertable2);
        cell.setVerticalAlignment(Element.ALIGN_TOP);
        table.addCell(cell);
        return table;
    }

    
    /**
     * Section L with raw scores and scaled score equivalents of the process values
     * @param headline
     * @return table for section L
     */
    private PdfPTable getSectionL(String headline){
        // Six columns: two side-by-side groups of process value, raw value and scaled-score
        // equivalent, each group with relative widths 3:1:1.
        float[] colsWidth = { 3, 1f ,1, 3, 1, 1};
        PdfPTable table = new PdfPTable(colsWidth);
        table.setWidthPercentage(100);

        PdfPCell cell = formats.getBorderCell(headline, formats.HEADLINE[2],Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,Color.WHITE);
        cell.setColspan(9);
        cell.setFixedHeight(20);
        cell.setVerticalAlignment(Element.ALIGN_TOP);
        table.addCell(cell);
        
        cell = formats.getBorderCell("Prozesswert", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorRight(Color.WHITE);
        table.addCell(cell);
        cell = formats.getBorderCell("Rohwert", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorRight(Color.WHITE);        
        table.addCell(cell);
        cell = formats.getBorderCell("Wertpunkt-\näquivalent", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorRight(Color.WHITE);
        table.addCell(cell);
        cell = formats.getBorderCell("Prozesswert", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorRight(Color.WHITE);        
        table.addCell(cell);
        cell = formats.getBorderCell("Rohwert", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorRight(Color.WHITE);        
        table.addCell(cell);
        cell = formats.getBorderCell("Wertpunkt-\näquivalent", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorRight(Color.WHITE);
        table.addCell(cell);

        // Row i shows iv[i] on the left and iv[i + 5] on the right, with the loop running to half
        // the array length. This layout assumes ten entries: with ten, row 2 shows iv[2] and
        // iv[7], and the last row shows iv[4] and iv[9].
        IndexValue[] iv = session.getProcessIndex();
        for (int i = 0;i<iv.length/2;i++){
            cell = formats.getBorderCell(iv[i].getName(), formats.TEXT[1],Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,Color.WHITE);
            cell.setBorderColorRight(formats.LIGHT_BLUE);
            table.addCell(cell);
            cell = formats.getBorderCell(iv[i].getSummLabel(), formats.TEXT[1],Element.ALIGN_CENTER,Color.BLACK,formats.LIGHT_BLUE,formats.LIGHT_BLUE);     
            cell.setBorderColorRight(Color.WHITE);
            table.addCell(cell);
            cell = formats.getBorderCell(iv[i].getIndexLabel(), formats.TEXT[1],Element.ALIGN_CENTER,Color.BLACK,formats.LIGHT_BLUE,formats.LIGHT_BLUE);
            cell.setBorderColorLeft(Color.WHITE);
            cell.setBorderWidthRight(0);            
            table.addCell(cell);   
            cell = formats.getBorderCell(iv[i+5].getName(), formats.TEXT[1],Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,Color.WHITE);
            cell.setBorderColorRight(formats.LIGHT_BLUE);
            cell.setBorderColorLeft(formats.LIGHT_BLUE);
            table.addCell(cell);
            cell = formats.getBorderCell(iv[i+5].getSummLabel(), formats.TEXT[1],Element.ALIGN_CENTER,Color.BLACK,formats.LIGHT_BLUE,formats.LIGHT_BLUE);     
            cell.setBorderColorRight(Color.WHITE);
            table.addCell(cell);
            cell = formats.getBorderCell(iv[i+5].getIndexLabel(), formats.TEXT[1],Element.ALIGN_CENTER,Color.BLACK,formats.LIGHT_BLUE,formats.LIGHT_BLUE);
            cell.setBorderColorLeft(Color.WHITE);
            table.addCell(cell);            
        }
        // blue table line
        cell = formats.getBorderCell("", formats.TEXT[2],Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,Color.WHITE);
        cell.setColspan(6);
        cell.setFixedHeight(2f);
        cell.setVerticalAlignment(Element.ALIGN_TOP);
        cell.setBorderColorBottom(formats.DARK_BLUE);
        cell.setBorderWidthBottom(1.5f);
        table.addCell(cell);
        table.setWidthPercentage(100);
        return table;
    }

    
    /**
     * Section M with tables of discrepancy analysis
     * @param headline
     * @return table of discrepancy analysis
     */
    private PdfPTable getSectionM(String headline) {
        
        // One table with the same nine-column grid as section F, with the headline as the first
        // row spanning all nine columns.
        float[] colsWidth = { 4F, 1f, .3f, 1f, .3f, 1f, 1f, 1.2F, 1.2F };
        PdfPTable table = new PdfPTable(colsWidth);
        table.setWidthPercentage(100);
        
        PdfPCell cell = formats.getBorderCell(headline, formats.HEADLINE[2],Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,Color.WHITE);
        cell.setColspan(9);
        cell.setFixedHeight(20);
        cell.setVerticalAlignment(Element.ALIGN_TOP);
        table.addCell(cell);
        
        cell = formats.getBorderCell("Vergleich", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorRight(Color.WHITE);
        table.addCell(cell);          
        cell = formats.getBorderCell("Wert 1", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorLeft(Color.WHITE);
        cell.setColspan(1);
        table.addCell(cell);    
        cell = formats.getBorderCell("", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorLeft(Color.WHITE);
        cell.setColspan(1);
        table.addCell(cell);
        cell = formats.getBorderCell("Wert 2", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setColspan(1);
        table.addCell(cell);
        cell = formats.getBorderCell("", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorLeft(Color.WHITE);             
        cell.setColspan(1);
        table.addCell(cell);
        cell = formats.getBorderCell("Diffe-\nrenz", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorRight(Color.WHITE);
        table.addCell(cell);
        cell = formats.getBorderCell("Kriti-\nscher\nWert", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setBorderColorLeft(Color.WHITE);
        cell.setBorderColorRight(Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);
        cell = formats.getBorderCell("Signi-\nfikante\nDifferenz", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setBorderColorLeft(Color.WHITE);
        cell.setBorderColorRight(Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);
        cell = formats.getBorderCell("Grund-\nrate", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setBorderColorLeft(Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);

        // Every process comparison row uses TEXT[1] throughout, and all values, the difference and
        // the base rate are requested with the same digits as in sections G and K.
        for (int i = 0; i < session.getProcessDiscrepance().length; i++) {
            cell = formats.getBorderCell(session.getProcessDiscrepance()[i].getScale1()+" — "+session.getProcessDiscrepance()[i].getScale2(), formats.TEXT[1],
                Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,Color.WHITE);
            cell.setBorderColorBottom(formats.LIGHT_BLUE);
            cell.setFixedHeight(17);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            table.addCell(cell);            
            cell = formats.getBorderCell(session.getProcessDiscrepance()[i].getValue1Text(0), formats.TEXT[1],Element.ALIGN_CENTER,
                Color.BLACK,Color.WHITE,formats.DARK_BLUE);
            table.addCell(cell);
            cell = formats.getBorderCell("—", formats.TEXT[1],Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.LIGHT_BLUE);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            table.addCell(cell);
            cell = formats.getBorderCell(session.getProcessDiscrepance()[i].getValue2Text(0), formats.TEXT[1],Element.ALIGN_CENTER,
                Color.BLACK,Color.WHITE,formats.DARK_BLUE);
            table.addCell(cell);
            cell = formats.getBorderCell("=", formats.TEXT[1],Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.LIGHT_BLUE);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            table.addCell(cell);
            cell = formats.getBorderCell(session.getProcessDiscrepance()[i].getDifferenceText(0), formats.TEXT[1],Element.ALIGN_CENTER,
                Color.BLACK,Color.WHITE,formats.DARK_BLUE);
            table.addCell(cell);      
            cell = formats.getBorderCell(session.getProcessDiscrepance()[i].getCriticalValueText(2)+"", formats.TEXT[1],Element.ALIGN_CENTER,
                Color.BLACK,Color.WHITE,formats.BLUE);
            table.addCell(cell);
            cell = formats.getBorderCell(session.getProcessDiscrepance()[i].significanceText(), formats.TEXT[1],Element.ALIGN_CENTER,
                Color.BLACK,Color.WHITE,Color.WHITE);
            cell.setBorderColorBottom(formats.LIGHT_BLUE);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            table.addCell(cell);
            cell = formats.getBorderCell(session.getProcessDiscrepance()[i].forceBaserateText(1), formats.TEXT[1],Element.ALIGN_CENTER,
                Color.BLACK,Color.WHITE,formats.BLUE);
            table.addCell(cell);            
        }
        table.setWidthPercentage(100);
        
        // Section M reads significance setting 6. Its base rates are always based on the whole
        // sample, so no comparison setting is read here.
        String sign = "Kritische Werte auf einem Signifikanzniveau von "+
                TestLabel.SIGNIFICANCE[session.getSignificance(6)]+". (Die Grundraten basieren hier grundsätzlich auf der Gesamtstichprobe.)";
        cell = formats.getBorderCell(sign, formats.TEXT[2],Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,Color.WHITE);
        cell.setColspan(9);
        cell.setFixedHeight(12);
        cell.setVerticalAlignment(Element.ALIGN_TOP);
        cell.setBorderColorTop(formats.DARK_BLUE);
        cell.setBorderWidthTop(1.5f);
        table.addCell(cell);
        return table;
    }

    
    /**
     * Final section with process baserates
     * @param headline
     * @return table for section N
     */
    private PdfPTable getSectionN(String headline){
        // Left table for base rates: process value, raw value and base rate, with relative widths
        // 4:1:1.
        float[] colsWidth = { 4, 1f ,1};
        PdfPTable table1 = new PdfPTable(colsWidth);
        table1.setWidthPercentage(100);

        PdfPCell cell = formats.getBorderCell("Prozesswert", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorRight(Color.WHITE);
        table1.addCell(cell);
        cell = formats.getBorderCell("Rohwert", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorRight(Color.WHITE);        
        table1.addCell(cell);
        cell = formats.getBorderCell("Grund-\nrate", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorRight(Color.WHITE);
        table1.addCell(cell);

        IndexValue[] iv = session.getProcessBaserate();
        for (int i = 0;i<iv.length;i++){
            cell = formats.getBorderCell(iv[i].getName(), formats.TEXT[1],Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,Color.WHITE);
            cell.setBorderColorRight(formats.LIGHT_BLUE);
            table1.addCell(cell);
            cell = formats.getBorderCell(iv[i].getSummLabel(), formats.TEXT[1],Element.ALIGN_CENTER,Color.BLACK,formats.LIGHT_BLUE,formats.LIGHT_BLUE);     
            cell.setBorderColorRight(Color.WHITE);
            table1.addCell(cell);
            // "%" is appended only to a non-empty label, so a missing base rate prints as an empty
            // cell instead of a bare "%".
            if (iv[i].getPercentRankLabel2().length()>0){
                cell = formats.getBorderCell(iv[i].getPercentRankLabel2()+"%", formats.TEXT[1],Element.ALIGN_CENTER,Color.BLACK,formats.LIGHT_BLUE,formats.LIGHT_BLUE);
            } else {
                cell = formats.getBorderCell("", formats.TEXT[1],Element.ALIGN_CENTER,Color.BLACK,formats.LIGHT_BLUE,formats.LIGHT_BLUE);
            }
            cell.setBorderColorLeft(Color.WHITE);
            cell.setBorderWidthRight(0);            
            table1.addCell(cell);   
        }
        
        // Right table with seven columns: comparison name, raw 1, "—", raw 2, "=", difference and
        // base rate. It has no critical-value column, unlike the nine-column grid.
        PdfPTable table2 = new PdfPTable(new float[] { 3, 1, 0.4f, 1, 0.4f, 1, 1.2f });
        table2.setWidthPercentage(100);
        // Title row spanning all seven columns, with a white bottom edge that sets it apart from
        // the column headers below.
        cell = formats.getBorderCell("Diskrepanzvergleiche für Prozesswerte", formats.BOLD_TEXT[1],Element.ALIGN_LEFT,Color.WHITE,formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setColspan(7);
        cell.setBorderColorBottom(Color.WHITE);
        table2.addCell(cell);
        cell = formats.getBorderCell("Prozesswert", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorRight(Color.WHITE);
        table2.addCell(cell);          
        cell = formats.getBorderCell("Roh-\nwert 1", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorLeft(Color.WHITE);
        cell.setColspan(1);
        table2.addCell(cell);    
        cell = formats.getBorderCell("", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setColspan(1);
        table2.addCell(cell);
        cell = formats.getBorderCell("Roh-\nwert 2", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setColspan(1);
        table2.addCell(cell);
        cell = formats.getBorderCell("", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setColspan(1);
        table2.addCell(cell);
        cell = formats.getBorderCell("Diffe-\nrenz", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderColorRight(Color.WHITE);
        table2.addCell(cell);
        cell = formats.getBorderCell("Grund-\nrate", formats.BOLD_TEXT[1],Element.ALIGN_CENTER,Color.WHITE,
            formats.DARK_BLUE,formats.DARK_BLUE);
        cell.setBorderColorLeft(Color.WHITE);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table2.addCell(cell);
        
        for (int i = 0; i < session.getProcessDiscrepance2().length; i++) {      
            cell = formats.getBorderCell(session.getProcessDiscrepance2()[i].getScale1()+" — "+session.getProcessDiscrepance2()[i].getScale2(), formats.TEXT[1],
                Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,Color.WHITE);
            cell.setBorderColorBottom(formats.LIGHT_BLUE);
            cell.setFixedHeight(17);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            table2.addCell(cell);      
            
            cell = formats.getBorderCell(session.getProcessDiscrepance2()[i].getValue1Text(0), formats.TEXT[1],Element.ALIGN_CENTER,
                Color.BLACK,Color.WHITE,formats.DARK_BLUE);
            table2.addCell(cell);
            cell = formats.getBorderCell("—", formats.TEXT[1],Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.LIGHT_BLUE);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            table2.addCell(cell);
            cell = formats.getBorderCell(session.getProcessDiscrepance2()[i].getValue2Text(0), formats.TEXT[1],Element.ALIGN_CENTER,
                Color.BLACK,Color.WHITE,formats.DARK_BLUE);
            table2.addCell(cell);
            cell = formats.getBorderCell("=", formats.TEXT[1],Element.ALIGN_CENTER,Color.BLACK,Color.WHITE,formats.LIGHT_BLUE);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            table2.addCell(cell);
            cell = formats.getBorderCell(session.getProcessDiscrepance2()[i].getDifferenceText(0), formats.TEXT[1],Element.ALIGN_CENTER,
                Color.BLACK,Color.WHITE,formats.DARK_BLUE);
            table2.addCell(cell);     
            cell = formats.getBorderCell(session.getProcessDiscrepance2()[i].forceBaserateText(1), formats.TEXT[1],Element.ALIGN_CENTER,
                Color.BLACK,Color.WHITE,formats.BLUE);
            table2.addCell(cell);
        }
        
        // The base-rate sample comes from comparison setting 3, through the BASE_RATE_PROCESS
        // labels instead of the BASE_RATE_FLECTED2 labels used by sections F, G and K.
        String sign = "Die Grundraten basieren auf der "+TestLabel.BASE_RATE_PROCESS[session.getComparison(3)]+".";
        cell = formats.getBorderCell(sign, formats.TEXT[2],Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,Color.WHITE);
        cell.setColspan(7);
        cell.setFixedHeight(12);
        cell.setVerticalAlignment(Element.ALIGN_TOP);
        cell.setBorderColorTop(formats.DARK_BLUE);
        cell.setBorderWidthTop(1);
        table2.addCell(cell);
        
        // Wrapper with relative widths 3:0.1:3 that puts the two tables side by side with a thin
        // empty gap column between them.
        PdfPTable borderTable = new PdfPTable(new float[] { 3,.1F,3 });

        cell = formats.getBorderCell(headline, formats.HEADLINE[2],Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,Color.WHITE);
        cell.setColspan(3);
        cell.setFixedHeight(20);
        cell.setVerticalAlignment(Element.ALIGN_TOP);
        borderTable.addCell(cell);
        cell = formats.getBorderlessCell();
        cell.addElement(table1);
        borderTable.addCell(cell);
        borderTable.addCell(formats.getBorderlessCell());
        cell = formats.getBorderlessCell();
        cell.addElement(table2);       
        borderTable.addCell(cell);
        
        // Final row spanning all three columns, 5 points high, whose 1.5-point top border draws
        // the closing rule under both tables.
        cell = formats.getBorderCell(headline, formats.TEXT[2],Element.ALIGN_LEFT,Color.BLACK,Color.WHITE,Color.WHITE);
        cell.setColspan(3);
        cell.setFixedHeight(5);
        cell.setVerticalAlignment(Element.ALIGN_TOP);  
        cell.setBorderColorTop(formats.DARK_BLUE);
        cell.setBorderWidthTop(1.5f);
        borderTable.addCell(cell);
        borderTable.setWidthPercentage(100);
        return borderTable;
    }    


    /**
     * Schreibt die Gesamtseitenzahl in das Template der Fusszeile
     */
    @Override
    public void onCloseDocument(PdfWriter writer, Document document) {
        // Writes the total page count once into the shared template, which every page footer
        // already references, so all pages show the same total. At close, getPageNumber() is
        // already one past the last page, so a five-page report reads 6 and prints 5.
        total.beginText();
        total.setFontAndSize(helv, 8);
        total.setTextMatrix(0, 0);
        total.showText(String.valueOf(writer.getPageNumber()-1));
        total.endText();
    }

    
    /**
     * Fuellt die Fusszeile (Seite x von y, Copyright, Name der Testperson)
     * 
     */
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        // saveState and restoreState around the footer keep the font and text settings out of the
        // page's own content.
        PdfContentByte cb = writer.getDirectContent();
        cb.saveState();
        // The text is right aligned by subtracting its width and the width of one "0" from
        // right(). That leaves room for the total, which is added later as a template at right() -
        // adjust. On A4, right() is 565 and the baseline is bottom() - 8 = 22.
        String text = "Seite " + writer.getPageNumber() + " von ";
        float textBase = document.bottom() - 8;
        float textSize = helv.getWidthPoint(text, 8);
        float adjust = helv.getWidthPoint("0", 8);
        cb.beginText();
        cb.setFontAndSize(helv, 8);
        cb.setTextMatrix(document.right() - textSize - adjust, textBase);
        cb.showText(text);
        // The left part of the footer, with the person's name, is drawn from the left margin on
        // the same baseline as the page count.
        cb.setTextMatrix(document.left(), textBase);
        cb.showText("© 2017 Beispielverlag AG; Musterstadt"+" - Protokollbogen von " + person.getFirstName()+" "+person.getLastName());
        cb.endText();
        // The template is still empty at this point. Its content is filled in when onCloseDocument
        // writes the total, and every page that used it then shows that number.
        cb.addTemplate(total, document.right() - adjust, textBase);
        cb.restoreState();
    }

    
    /**
     *  Setzt total template size for the footer
     */
    @Override
    public void onOpenDocument(PdfWriter writer, Document document) {
        // The template is 100 by 100 points, and its bounding box is widened to -20 so that text
        // drawn at the origin keeps its descenders. It must exist before the first onEndPage,
        // which adds it to every page.
        total = writer.getDirectContent().createTemplate(100, 100);
        total.setBoundingBox(new Rectangle(-20, -20, 100, 100));
        try {
            // Helvetica with the Cp1252 encoding, not embedded. The checked exception is wrapped
            // in ExceptionConverter because this callback cannot throw checked exceptions.
            helv = BaseFont.createFont("Helvetica", "Cp1252", false);
        }
        catch (Exception e) {
            throw new ExceptionConverter(e);
        }
    }
    
    
    /**
     * Prozentrangstring wird gebildet. <br>
     * mode: 0 = Wort (unter/über), 1 = Zeichen (&lt;/&gt;)<br>
     * modificator:&nbsp;&nbsp;&nbsp;&nbsp; -1 = unter/&lt;, 1 = über/&gt;
     * 
     * @param pr der Prozentrang
     * @param mode 0 -&gt; Wort <br>
     *        1 -&gt; Zeichen
     * @param modificator -1, 0 oder 1
     * @return string
     */
    private String getPRText(float pr, int mode, int modificator) {

        // Row 0 holds the "below" prefixes and row 1 the "above" prefixes. The column is chosen by
        // mode: 0 gives the word, 1 the symbol.
        String[][] mod = {{"unter","<"},{"über",">"}};
        
        String percent="";
        // Percent ranks from 0 to below 1, and above 99, keep one decimal place, and the range
        // from 1 to 99 is rounded to a whole number. Negative values leave the string empty. With
        // pr = 0.4, mode 0 and modificator -1 the result is "unter" followed by the one-decimal
        // value, and pr = 57.3 becomes "57".
        if (pr>=0 && pr<1){
            percent = df1.format(pr);
        } else if (pr>99){
            percent = df1.format(pr);
        } else if (pr>=0){
            percent = df0.format(pr);
        }
        // Only -1 and 1 add a prefix. Any other modificator, including 0, returns the bare number.
        if (modificator==-1){
            percent = mod[0][mode]+" "+percent;
        } else if (modificator==1){
            percent = mod[1][mode]+" "+percent;
        }
        return percent;
    }


    /**
     * Display subtest profile in section D
     * 
     * @param writer
     * @param session
     */
    private void drawSubtestProfile(PdfWriter writer, TestSession session){
        
        // Each inner array is one group of subtest indices, passed as it stands to
        // SubtestProfile.draw, which lays out the section D profile.
        int[][] index = { // Subtest indices grouped by scale
            { 1,5,10,13 },
            { 0,7 },
            { 2,6,14 }, 
            { 3,8,11 }, 
            { 4,9,12 }
        };

        // The session parameter, not the field, is what gets drawn. generateReport passes its own
        // session field, so both refer to the same object.
        SubtestProfile.draw(writer, index, session);
    }
    
    
    /** Returns an empty table of file names */
    public Hashtable<String, String> getFiletable() {
        // A new empty table is created on every call, so changes made by one caller are not seen
        // by the next.
        return new Hashtable<String, String>();
    }


    /**
     * Formatiere Coefficienten
     * 
     * @param coefficient
     */
    private String addCoefficient(int coefficient) {
        // Setting 0 maps to "90%" and every other value to "95%", so a caller cannot get any other
        // level from this method.
        if (coefficient==0) return "90%";
        else return "95%";
    }


    /**
     * Do the sheet containing comments exist?
     * return true if yes
     * @return true if yes
     */
    private boolean isComments(){
        
        // Returns true as soon as one session comment or the person's comment is non-empty. Each
        // array element and the person comment must be non-null, because length() is called on
        // them.
        boolean comments=false;
        
        String[] sessionComments = session.getComments();
        for (int i = 0;i<sessionComments.length;i++){
            if (sessionComments[i].length()>0) return true;
        }
        if (person.getComment().length()>0) return true;
        return comments;
    }
    
    
    /**
     * Adds the behavioural observations to the document.
     * 
     * @param document the document
     */
    private void addComments(Document document) {
        try {
        // Two-column heading table with relative widths 8:2. The empty right cell keeps the
        // heading to 80% of the width.
        PdfPTable table = new PdfPTable(new float[] { 8, 2 });
        table.addCell(formats.getBorderlessCell(formats.getText("Verhaltensbeobachtungen", formats.HEADLINE[1])));
        PdfPCell cell = formats.getBorderlessCell();        
        table.addCell(cell);
        table.setWidthPercentage(100);
        document.add(table);
        document.add(formats.getText("\n"));
            
            // Write comments of the subtests into the table
            String[] comments = session.getComments();
            // nr counts the comment blocks actually printed, so the fallback sentence appears only
            // when every session comment and the person comment are empty.
            int nr = 0;
            for (int i = 0; i < comments.length; i++) {
                if (comments[i].length() > 0) {

                    nr++;
                    // Comment i is labelled with TestLabel.BEHAVIORAL_COMMENTS[i], so the
                    // session's comment array must follow the same order as those labels and must
                    // not be longer.
                    document.add(formats.getText(TestLabel.BEHAVIORAL_COMMENTS[i]+"\n",formats.BOLD_TEXT[0]));
                    document.add(formats.getText(comments[i] + "\n\n\n", Element.ALIGN_LEFT));
                    document.add(formats.getText("\n", formats.TEXT[1]));
                }
            }
            
            // Finally: The comments on the person
            
            if (person.getComment().length() > 0){
                nr++;

                document.add(formats.getText("Anmerkungen zur Person\n",formats.BOLD_TEXT[0]));
                document.add(formats.getText(person.getComment() + "\n\n\n", Element.ALIGN_LEFT));
                document.add(formats.getText("\n", formats.TEXT[1]));
            }            

            // When no comments were made, write it. 
            if (nr==0){
               document.add(formats.getText("Es sind keine Beobachtungen vorhanden",formats.TEXT[0]));
            }
        } catch (DocumentException e) {
            // A DocumentException shows the error dialog and ends this page early. generateReport
            // then goes on to the next page and closes the document.
            JOptionPane.showMessageDialog(null, "Bei der Erstellung des Protokolls ist ein Fehler aufgetreten. Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n"+e.getLocalizedMessage(), "Fehler bei der Protokoll-Generierung", JOptionPane.ERROR_MESSAGE);
        }
    }    
    
    
    /**
     * Fuegt die Anmerkungen zur Testauswertung als Liste ein
     */
    private void addRemarks(Document document) {
        try {
            // Lines are split after trimming, so leading and trailing blank lines are dropped, but
            // empty lines inside the text still become empty list items. Blank remarks return
            // before any heading is added.
            String[] problems = session.getRemarks().trim().split("\n");
            if (session.getRemarks().trim().length()==0) return;
            document.add(formats.getText("Anmerkungen zur Testauswertung",formats.HEADLINE[2]));
            document.add(formats.getText("Bei der Testauswertung wurden folgende Aspekte berücksichtigt:",formats.TEXT[1],Element.ALIGN_LEFT,Color.BLACK));
            // Unnumbered list with a 10-point symbol indent, one item per remark line.
            List list = new List(false,10);
            for (int i=0;i<problems.length;i++){
                ListItem item = new ListItem(problems[i],formats.TEXT[1]);
                list.add(item);
            }
            document.add(list);
        } catch (DocumentException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "Bei der Erstellung des Protokolls ist ein Fehler aufgetreten. Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n"+e.getLocalizedMessage(), "Fehler bei der Protokoll-Generierung", JOptionPane.ERROR_MESSAGE);
        }
    }

    
    /**
     * This method will write the short written report.
     * @param document
     */
    private void addReport(Document document){
        
        try{
            document.add(formats.getText("Schriftlicher Kurzreport",formats.HEADLINE[1]));    
            document.add(formats.getText("\n", formats.TEXT[0]));
            
            IndexValue[] iv = session.getIndexScale();
            StringBuilder text = new StringBuilder();
            // Birth and test dates are printed as day.month.year from indices 2, 1 and 0. Only the
            // years and months of the age are used here, not the days.
            text.append(person.getFirstName()+" "+person.getLastName()+", geboren am "+person.getBirthDay(2)+"."+person.getBirthDay(1)+"."+person.getBirthDay(0)+", wurde am ");
            text.append(session.getTestDay(2)+"."+session.getTestDay(1)+"."+session.getTestDay(0)+" mit der Wechsler Intelligence Scale for Children - Fifth Edition (WISC-V; Deutsche Übersetzung und Adaptation) getestet. ");
            text.append("Das Testalter betrug zum Testzeitpunkt "+session.getAge(0)+" Jahre und "+session.getAge(1)+" Monat(e). Dabei wurden die folgenden Ergebnisse erzielt:\n");
            // das ist normaler Text
            Paragraph paragraph = formats.getText(text.toString(), Element.ALIGN_LEFT);
            document.add(paragraph);
            document.add(formats.getText("\n\n"));
            document.add(formats.getText("Gesamt-IQ", formats.HEADLINE[2],Element.ALIGN_LEFT,Color.BLACK));
            
            // Index 5 is the full-scale IQ, the same row as "Gesamt-IQ" in section C. A negative
            // percent rank replaces the whole paragraph with the notice that the IQ could not be
            // computed.
            String itemText = TestLabel.SHORT_SCALE_EXPLANATION[5] + " ";
            String pr="";
            if (iv[5].getPercentValue()>=0){
                pr = getPRText(iv[5].getPercentValue(),0,iv[5].getModificator());
                // When the IQ was extrapolated, the sentence about seven subtests in the
                // explanation text is replaced by one about six. This works only if the
                // explanation contains that sentence exactly as written here, otherwise replace()
                // changes nothing.
                if (iv[5].isInterpolated()) itemText = itemText.replace("Er wird aus den Wertpunktsummen von sieben Untertests abgeleitet", "Er wurde in diesem Fall wegen eines fehlenden Untertests aus den Wertpunktsummen von sechs Untertests hochgerechnet");
                itemText += person.getFirstName()+" "+person.getLastName()+" erzielte in dieser Skala einen Indexwert von "+iv[5].getIndex()+" ("+addCoefficient(session.getConfidence())+
                    "-Vertrauensintervall: "+iv[5].getConfidenceLabel(session.getConfidence())+"). Dieses Ergebnis entspricht einem Prozentrang von "+pr+". Dabei handelt es sich um ein "+
                    TestLabel.getFlectedInterpretation2(iv[5].getIndex())+" Ergebnis.";
            } else {
                itemText = "Der Gesamt-IQ konnte nicht berechnet werden.";
            }
            document.add(formats.getText(itemText,formats.TEXT[0],Element.ALIGN_JUSTIFIED,Color.BLACK));
            document.add(formats.getText("\n\n"));
            document.add(formats.getText("Primäre Indexwerte", formats.HEADLINE[2],Element.ALIGN_LEFT,Color.BLACK));
            // Numbered list with a 20-point indent, one item per primary index.
            List list = new List(true,20);
            // Loops over all but the last SCALE_LONG entry. With the six scales that section C
            // uses, that is indices 0 to 4, since index 5 was written above.
            for (int i=0;i<TestLabel.SCALE_LONG.length-1;i++){
                int index=-1;
                // Any exception from getIndex leaves index at -1, and the item then reads "Keine
                // Ergebnisse vorhanden" instead of stopping the report.
                try {
                    index = iv[i].getIndex();
                } catch (Exception e){
    
                }
                ListItem item;
                if (index<0) {
                    // replaceAll removes a hyphen directly followed by a line break, so a label
                    // like "A-\nB" prints as "AB". The result branch below uses the label
                    // unchanged.
                    item = new ListItem(TestLabel.SCALE_LONG[i].replaceAll("-\n", "")+": Keine Ergebnisse vorhanden.\n\n",formats.TEXT[0]);
                } else {
                    itemText = TestLabel.SCALE_LONG[i]+": ";
                    if (TestLabel.SHORT_SCALE_EXPLANATION[i].length()>0){
                        itemText += TestLabel.SHORT_SCALE_EXPLANATION[i]+" ";
                    }
                    pr="";
                    // A negative percent value leaves pr empty, so the sentence is still built but
                    // with no number after "Prozentrang von".
                    if (iv[i].getPercentValue()>=0){
                        pr = getPRText(iv[i].getPercentValue(),0,iv[i].getModificator());
                    }

                    itemText += person.getFirstName()+" "+person.getLastName()+" erzielte in dieser Skala einen Indexwert von "+iv[i].getIndex()+" ("+addCoefficient(session.getConfidence())+
                        "-Vertrauensintervall: "+iv[i].getConfidenceLabel(session.getConfidence())+"). Dieses Ergebnis entspricht einem Prozentrang von "+pr+". Dabei handelt es sich um ein "+
                        TestLabel.getFlectedInterpretation2(iv[i].getIndex())+" Ergebnis.";
                    itemText += "\n\n";
                    item = new ListItem(itemText,formats.TEXT[0]);
                    item.setAlignment(Element.ALIGN_JUSTIFIED);                    
                }
                list.add(item);
            }
            document.add(list);
        } catch (DocumentException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "Bei der Erstellung des Protokolls ist ein Fehler aufgetreten. Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n"+e.getLocalizedMessage(), "Fehler bei der Protokoll-Generierung", JOptionPane.ERROR_MESSAGE);
        }
    }

    
    /**
     * One row per subtest, in the order of section B. The entries at positions 0 to 4 match the
     * five scale columns that getSectionB fills: true prints the score on white, and false shades
     * the cell dark blue. Rows 10 to 14 have no true entry among those five, so those subtests
     * appear only in the final column.
     */
    private static final boolean[][] activeCell = { 
        { false, true, false, false, false, true },
        { true, false, false, false, false, true },
        { false, false, true, false, false, true },
        { false, false, false, true, false, true },
        { false, false, false, false, true, true }, 
        { true, false, false, false, false, true },
        { false, false, true, false, false, true },
        { false, true, false, false, false, true }, 
        { false, false, false, true, false, true },
        { false, false, false, false, true, true }, 
        { false, false, false, false, false, true },
        { false, false, false, false, false, true },
        { false, false, false, false, false, true },
        { false, false, false, false, false, true },
        { false, false, false, false, false, true }, };

    
    /**
     * Flags for the fifteen subtests of section B. Subtests 7 to 14 are true, so their scaled
     * scores are printed in parentheses in the last column.
     */
    private static final boolean[] optionalTest = { false, false, false, false, false, false, false, true, true, true, true,
            true, true, true, true };
    
    /**
     * Maps the twelve rows of section H to subtest indices. Subtests 10, 12 and 13 have no row.
     */
    private static final int[] indexsumindex = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 14};
    /**
     * Twelve rows that match indexsumindex, each with five entries, one per secondary-index column
     * of section H. true prints the subtest's scaled score in that column. Row 11 (subtest 14)
     * marks only the first column.
     */
    private static final boolean[][] indexsum = { 
        { false, false, true, true, false },
        { false, false, false, true, false }, 
        { false, false, true, true, false }, 
        { false, true, false, false, true },
        { false, false, true, false, true }, 
        { false, false, false, true, false },
        { true, false, true, true, false },
        { false, false, true, false, false }, 
        { false, false, true, false, true }, 
        { false, false, false, false, true },
        { false, true, false, false, false }, 
        { true, false, false, false, false } };
    
}

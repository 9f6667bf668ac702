/*
 * Exports the test sessions of a set of persons to a one-sheet Excel workbook with the jxl
 * library. write opens the workbook, lets createSheet fill the sheet "WISC5", then writes and
 * closes it, turning a failure into an error dialog and a false result. createSheet builds the
 * cell formats into shared static fields, writes a bold caption row, and then one row per non-null
 * session: person columns, session columns, raw scores, index data and both index scales. The add
 * helpers place single cells with the formats createSheet has just set.
 */
package de.valmevel.wisc5.computation;

import de.valmevel.wisc5.data.Person;
import de.valmevel.wisc5.data.TestLabel;
import de.valmevel.wisc5.data.TestSession;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import jxl.CellView;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class AggregateExcel {
	
	/**
	 * Cell formats shared by the add helpers; createSheet reassigns them on every call, so no
	 * helper may write a cell before createSheet has set them.
	 */
	private static WritableCellFormat timesBold;
	private static WritableCellFormat times;
	private static WritableCellFormat timesCenter;
	private static WritableCellFormat timesRight;
	
	
	/**
	 * Takes person indexes, not session indexes: every stored session of each person becomes its
	 * own row. Returns true only after the workbook has been written and closed; each caught
	 * failure shows a modal dialog parented to the first open frame and returns false.
	 */
	public static boolean write(long[] index, File file){
		WorkbookSettings wbSettings = new WorkbookSettings();
		wbSettings.setLocale(new Locale("de", "DE"));
		
		try {
			WritableWorkbook workbook = Workbook.createWorkbook(file, wbSettings);
			workbook.createSheet("WISC5", 0);
			WritableSheet excelSheet = workbook.getSheet(0);
			createSheet(excelSheet, index);
			// Cells live only in memory until write(); close() then finishes the file, so both
			// calls are needed, in this order.
			workbook.write();
			workbook.close();
			return true;
		} catch (IndexOutOfBoundsException e) {
			JOptionPane.showMessageDialog(JFrame.getFrames()[0], "Beim Aggregieren ist ein Fehler aufgetreten. Fehlermeldung:\n"+e.getLocalizedMessage(), "Fehler beim Schreibzugriff!", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			return false;
		} catch(WriteException e){
			JOptionPane.showMessageDialog(JFrame.getFrames()[0], "Beim Aggregieren ist ein Fehler aufgetreten. Fehlermeldung:\n"+e.getLocalizedMessage(), "Fehler beim Schreibzugriff!", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(JFrame.getFrames()[0], "Beim Versuch, in die Datei "+file.toString()+"\nzu schreiben ist ein Fehler aufgetreten.\n\n" +
					"Bitte überprüfen Sie, ob die Datei nicht bereits von einem anderen Programm geöffnet oder schreibgeschützt ist.", "Fehler beim Schreibzugriff!", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	
	private static void createSheet(WritableSheet sheet, long[] index) throws WriteException{
		WritableFont times10pt = new WritableFont(WritableFont.TIMES, 10);
		times = new WritableCellFormat(times10pt);
        times.setWrap(true);
        times.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK); 
        	
        timesCenter = new WritableCellFormat(times10pt);
        timesCenter.setWrap(true);
        timesCenter.setAlignment(Alignment.CENTRE);
        timesCenter.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK); 
        
        timesRight = new WritableCellFormat(times10pt);
        timesRight.setWrap(true);
        timesRight.setAlignment(Alignment.RIGHT);
        timesRight.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK); 
        
        // The caption font is Arial 10 pt bold, whatever the variable name says; only addCaption
        // uses it.
        WritableFont times10ptBold = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE);
        timesBold = new WritableCellFormat(times10ptBold);
        timesBold.setWrap(true);
        timesBold.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK); 
		   
		CellView cv = new CellView();
		cv.setFormat(times);
		cv.setFormat(timesBold);
		cv.setFormat(timesCenter);
		cv.setFormat(timesRight);
		cv.setAutosize(true);
	
		// 74 captions: 13 person and session fields in columns 0-12, then score columns from 13
		// on. The loops below take their counts from the session arrays, not from this list, so
		// captions and values line up only while those array lengths match it.
		String[] header = new String[]{
				"Vorname", "Nachname", "Geburtsdatum", "ID", "Straße", "Hausnummer",
				"PLZ", "Ort", "Geschlecht", "Sonstige_Anmerkungen", "Testdatum", "Testleitung", "Schule",
				"MT_Rohwert", "GF_Rohwert", "MZ_Rohwert", "ZN_Rohwert", "ZST_Rohwert",
				"WT_Rohwert", "FW_Rohwert", "VP_Rohwert", "BF_Rohwert", "SYS_Rohwert",
				"AW_Rohwert", "BZF_Rohwert", "DT_Rohwert", "AV_Rohwert", "RD_Rohwert",
				"MT-OZ_Rohwert", "MT-P_Rohwert", "ZN-V_Rohwert", "ZN-R_Rohwert", "ZN-S_Rohwert",
				"DT-U_Rohwert", "DT-S_Rohwert", "LZ-V_Rohwert", "LZ-R_Rohwert", "LZ-S_Rohwert", 
				"LBF-S_Rohwert", "LBF-A_Rohwert", "LBZF_Rohwert", 
				"MT_Wertpunkt", "GF_Wertpunkt", "MZ_Wertpunkt", "ZN_Wertpunkt", "ZST_Wertpunkt",
				"WT_Wertpunkt", "FW_Wertpunkt", "VP_Wertpunkt", "BF_Wertpunkt", "SYS_Wertpunkt",
				"AW_Wertpunkt", "BZF_Wertpunkt", "DT_Wertpunkt", "AV_Wertpunkt", "RD_Wertpunkt",
				"MT-OZ_Wertpunkt", "MT-P_Wertpunkt", "ZN-V_Wertpunkt", "ZN-R_Wertpunkt", "ZN-S_Wertpunkt",
				"DT-U_Wertpunkt", "DT-S_Wertpunkt",
				"SV", "VRV", "FS", "AGD", "VG", "G-IQ", "QS", "AAGD", "NVI", "AFI", "KLI"
		};
		
		// line is the sheet row and row is the column cursor. Row 0 holds the captions, and line
		// is raised before each written session, so the first session lands in row 1.
		int line = 0;
		int row = 0;
		
		for(int i = 0; i<header.length; i++)
			addCaption(sheet, i, 0, header[i]);
		
		for(int i = 0; i<index.length; i++){
			// Two lookups per person index through the DatabaseConnector singleton; the person is
			// fetched once and repeated on each of its session rows.
			Person person = DatabaseConnector.getInstance().getPerson(index[i]);
			TestSession[] session = DatabaseConnector.getInstance().getTestSessions(index[i]);
			for(int j = 0; j<session.length; j++){
				if(session[j] == null)
					continue;
				
				// start writing in the next line
				line ++;
				
				NormCalculator.normalize(session[j]);
				
				// write person information
				addLabel(sheet, 0, line, person.getFirstName());
				addLabel(sheet, 1, line, person.getLastName());
				addLabel(sheet, 2, line, person.getBirthDayString());
				addLabel(sheet, 3, line, person.getTestPersonID());
				addLabel(sheet, 4, line, person.getStreet());
				addLabel(sheet, 5, line, person.getStreetNumber());
				// PLZ goes in as a number cell, so a negative value comes out blank through
				// addNumber.
				addNumber(sheet, 6, line, person.getPlz());
				addLabel(sheet, 7, line, person.getDomicile());
				addLabel(sheet, 8, line, TestLabel.SEX_ADJECTIVE[person.getSex()]);
				addLabel(sheet, 9, line, person.getComment());
				
				// write test situation information
				addLabel(sheet, 10, line, session[j].getTestDayLabel());
				addLabel(sheet, 11, line, session[j].getTester());
				addLabel(sheet, 12, line, session[j].getLocation());
				
								
				// write subtests and indexes
				row = 12;
				for(int k = 0; k<session[j].getRawData().length; k++){
					row++;
					addNumber(sheet, row, line, session[j].getRawData(k));
				}
				
				// The last six index-data entries are not exported; for example, an array of 28
				// gives k = 0..21, that is 22 columns.
				for(int k = 0; k<session[j].getIndexData().length-6; k++){
					row++;
					addNumber(sheet, row, line, session[j].getIndexData(k));
				}
				
				for(int k = 0; k<session[j].getIndexScale().length; k++){
					row++;
					addNumber(sheet, row, line, session[j].getIndexScale(k).getIndex());
				}
				
				for(int k = 0; k<session[j].getIndexScale2().length; k++){
					row++;
					addNumber(sheet, row, line, session[j].getIndexScale2(k).getIndex());
				}
				
			}
		}
		
		
	}
	
	private static void addCaption(WritableSheet sheet, int column, int row, String s)
			throws RowsExceededException, WriteException {
		Label label;
		label = new Label(column, row, s, timesBold);
		sheet.addCell(label);
	}
	
	private static void addNumber(WritableSheet sheet, int column, int row,
			Integer integer) throws WriteException, RowsExceededException {
		// Negative values become an empty text cell instead of a number; for example, -1 gives a
		// blank cell while 0 stays 0.
		if(integer < 0){
			addLabel(sheet, column, row, "");
			return;
		}
		jxl.write.Number number;
		number = new jxl.write.Number(column, row, integer, times);
		sheet.addCell(number);
	}
	
	private static void addDouble(WritableSheet sheet, int column, int row, Double d) throws WriteException, RowsExceededException {
        if(d < 0)
        	return;
        jxl.write.Number number;
        number = new jxl.write.Number(column, row, d, times);
        sheet.addCell(number);
    }

	private static void addLabel(WritableSheet sheet, int column, int row, String s) throws WriteException, RowsExceededException {
		Label label;
		label = new Label(column, row, s, times);
		sheet.addCell(label);
	}
	
	private static void addLabel(WritableSheet sheet, int column, int row, String s, Alignment alignment) throws WriteException, RowsExceededException {
		Label label;
		
		if(alignment.equals(Alignment.CENTRE))
			label = new Label(column, row, s, timesCenter);
		else if(alignment.equals(Alignment.RIGHT))
			label = new Label(column, row, s, timesRight);
		else 
			label = new Label(column, row, s, times);
		sheet.addCell(label);
	}

}

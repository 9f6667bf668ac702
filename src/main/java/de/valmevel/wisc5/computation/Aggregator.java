/*
 * Builds the same export as tab-separated text: a caption line, then one CRLF-started line per
 * non-null test session of each given person, with the same column order and score loops as the
 * Excel export. Text fields pass through replaceNonLatin and negative numbers become empty fields,
 * so every value keeps its column.
 */
package de.valmevel.wisc5.computation;

import de.valmevel.wisc5.data.Person;
import de.valmevel.wisc5.data.TestLabel;
import de.valmevel.wisc5.data.TestSession;

public class Aggregator {
	
	public static String aggregate(long[] index){
		StringBuilder sheet = new StringBuilder();
		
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
		
		
		// Captions are tab-joined with no trailing tab, while each data field below appends its
		// own tab, so every data line ends with one extra tab. Lines are started with CRLF rather
		// than ended, so the text has no final line break.
		for(int i = 0; i<header.length-1; i++)
			sheet.append(header[i]+"\t");
		sheet.append(header[header.length-1]);
		
		for(int i = 0; i<index.length; i++){
			Person person = DatabaseConnector.getInstance().getPerson(index[i]);
			TestSession[] session = DatabaseConnector.getInstance().getTestSessions(index[i]);
			for(int j = 0; j<session.length; j++){
				if(session[j] == null)
					continue;
				
				// start writing in the next line
				sheet.append("\r\n");
				
				NormCalculator.normalize(session[j]);
				
				// write person information
				addLabel(sheet, person.getFirstName());
				addLabel(sheet, person.getLastName());
				addLabel(sheet, person.getBirthDayString());
				addLabel(sheet, person.getTestPersonID());
				addLabel(sheet, person.getStreet());
				addLabel(sheet, person.getStreetNumber());
				addNumber(sheet, person.getPlz());
				addLabel(sheet, person.getDomicile());
				addLabel(sheet, TestLabel.SEX_ADJECTIVE[person.getSex()]);
				addLabel(sheet, person.getComment());
				
				// write test situation information
				addLabel(sheet, session[j].getTestDayLabel());
				addLabel(sheet, session[j].getTester());
				addLabel(sheet, session[j].getLocation());
								
				// write subtests and indexes
				for(int k = 0; k<session[j].getRawData().length; k++)
					addNumber(sheet, session[j].getRawData(k));
				
				// As in the Excel export, the last six index-data entries are left out.
				for(int k = 0; k<session[j].getIndexData().length-6; k++)
					addNumber(sheet, session[j].getIndexData(k));
				
				for(int k = 0; k<session[j].getIndexScale().length; k++)
					addNumber(sheet, session[j].getIndexScale(k).getIndex());
				
				for(int k = 0; k<session[j].getIndexScale2().length; k++)
					addNumber(sheet, session[j].getIndexScale2(k).getIndex());
				
			}
		}
		
		
		return sheet.toString();
	}
	
	/**
	 * Each text field is filtered first and then closed with a tab.
	 */
	private static void addLabel(StringBuilder sheet, String s){
		sheet.append(replaceNonLatin(s)+"\t");
	}
	
	/**
	 * A negative number gives only the tab, that is an empty field, so the following columns do
	 * not shift.
	 */
	private static void addNumber(StringBuilder sheet, int integer){
		if(integer < 0)
			sheet.append("\t");
		else
			sheet.append(integer+"\t");
	}
	
	/**
	 * Deletes every character outside the listed letters, digits, space and punctuation. Tabs and
	 * line breaks are among the removed characters, so a field can never split a column or a line;
	 * for example, "Anna" followed by a tab and "B" becomes "AnnaB".
	 */
	public static String replaceNonLatin(String text) {
		return text.replaceAll("[^a-zA-Zäöü"+			// lower case special german chars
							 		  "ÄÖÜß"+			// upper case special german chars
							 		  "éèêëôÉÈÊË"+		// accented latin chars
							 		  "ÇÀÁÂÅÃÆ"+
							 		  "àáâæåãç"+
							 		  "ÔÒÓÕØòóôõø"+
							 		  "œìíîÌÍÎ"+
							 		  "ùúûÙÚÛÑñ"+
							 		  ",0-9-;&:=\\.\\?()! /\\+\\%\\-\\#]", "" );
	}
	
	

}

package de.valmevel.wisc5.data;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wisc5.WISC5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JOptionPane;

/**
 * Base rates by IQ band, comparison index and difference sign, loaded from c7.ser.
 */
public class C7 {

	private static float[][][] data = new float[6][4][40];
	private static boolean init = false;
	/**
	 * 
	 * @param iq Ermittelter IQ für die Normzuordnung
	 * @param gIQ true: vergleicht mit Allgemeinem Intelligenzquotienten, false: vergleicht mit FG
	 * @param difference Differenz nach Prüfbezugsmethode
	 */
	public static float getBaserate(int iq, boolean gIQ, float difference) {
		try {
			if (!init) initScales();
			// Eine Differenz < -100 kennzeichnet ungültige Indizes
			if (difference < -100) return -1;
			// IQ bands: below 0, up to 79, 80-89, 90-109, 110-119, and 120 or more; zero falls
			// into band 1 here.
			if (iq < 0) iq = 0;
			else if (iq <= 79) iq = 1;
			else if (iq <= 89) iq = 2;
			else if (iq <= 109) iq = 3;
			else if (iq <= 119) iq = 4;
			else iq = 5;
			// Columns: 0/1 compare against the general IQ, 2/3 against the other index, with the
			// odd column for positive differences.
			int col = 0;
			// Spalte nach Vorzeichen der Differenz und Vergleichsindex
			if (difference > 0) {
				if (gIQ) col = 1;
				else col = 3;
			} else {
				if (gIQ) col = 0;
				else col = 2;
			}
			// Slot 39 holds an absolute difference of 1 and slot 0 of 40 or more; e.g. -7 gives d
			// = 33.
			int d = 40-(int) Math.abs(difference);
			// Betragsdifferenzen unter 1 liegen außerhalb der Tabelle
			if (d < 0) d = 0;
			else if (d == 40) return -1;
			return data[iq][col][d];
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	public static void initScales() {
		try {
			ObjectInputStream in = new ObjectInputStream(WISC5.class.getResourceAsStream("norms/c7.ser"));
			data = (float[][][]) in.readObject();
			in.close();
			init = true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Beim Einlesen der Normdaten zu Tabelle C7 ist ein Fehler aufgetreten.\nFehlercode: " + e.getMessage(), "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}
	
	private static void parseScales() {
		String normFile = "resources/norms/c7.txt";
		if (!new File(normFile).exists()) JOptionPane.showMessageDialog(null, "Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten.\nDie Normtabelle " + normFile + " existiert nicht.", "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
		String[] lines = FileUtil.readText(new File(normFile)).split("\r\n");
		for (int j=0; j<40; j++) {
			String[] cells = lines[j].split("\t");
			for (int k=0; k<cells.length; k++) {
				// Every line carries 24 cells, four columns per IQ band, in the same order as the
				// lookup columns.
				data[k/4][k%4][j] = Float.parseFloat(cells[k]);
			}
		}
	}
	
	/**
	 * Rebuilds c7.ser from the tab-separated text table in the working directory.
	 */
	public static void main(String[] args) {
		parseScales();

		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream("c7.ser"));
			oos.writeObject(data);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

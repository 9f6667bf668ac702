/*
 * Returns base rates from a 6×2×40 table indexed by IQ band, the sign of the difference and its
 * size, loaded lazily from norms/c8.ser. main rebuilds that file from a tab-separated text table
 * through parseScales.
 */
package de.valmevel.wisc5.data;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wisc5.WISC5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JOptionPane;

public class C8 {

	private static float[][][] data = new float[6][2][40];
	private static boolean init = false;
	/**
	 * 
	 * @param iq Ermittelter IQ für die Normzuordnung
	 * @param difference Differenz nach Prüfbezugsmethode
	 */
	public static float getBaserate(int iq, float difference) {
		try {
			if (!init) initScales();
			// Eine Differenz < -100 kennzeichnet ungültige Indizes
			if (difference < -100) return -1;
			// IQ values of up to 0, 1 to 79, 80 to 89, 90 to 109, 110 to 119, and 120 or more map
			// to bands 0 to 5. For example, an IQ of 95 uses band 3.
			if (iq <= 0) iq = 0;
			else if (iq <= 79) iq = 1;
			else if (iq <= 89) iq = 2;
			else if (iq <= 109) iq = 3;
			else if (iq <= 119) iq = 4;
			else iq = 5;
			int col = 0;
			// Spalte nach Vorzeichen der Differenz
			if (difference > 0) col = 1;
			else col = 0;
			// The truncated magnitude is reversed into a row: 12.5 gives 40-12 = 28. Magnitudes of
			// 40 or more clamp to row 0.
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
			ObjectInputStream in = new ObjectInputStream(WISC5.class.getResourceAsStream("norms/c8.ser"));
			data = (float[][][]) in.readObject();
			in.close();
			// Set only after a complete read, so a failed load is retried on the next call.
			init = true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Beim Einlesen der Normdaten zu Tabelle C8 ist ein Fehler aufgetreten.\nFehlercode: " + e.getMessage(), "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}
	
	private static void parseScales() {
		String normFile = "resources/norms/c8.txt";
		if (!new File(normFile).exists()) JOptionPane.showMessageDialog(null, "Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten.\nDie Normtabelle " + normFile + " existiert nicht.", "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
		String[] lines = FileUtil.readText(new File(normFile)).split("\r\n");
		for (int j=0; j<40; j++) {
			String[] cells = lines[j].split("\t");
			for (int k=0; k<cells.length; k++) {
				// Each of the 40 lines holds two cells per IQ band. Cell k fills band k/2, column
				// k%2 and row j.
				data[k/2][k%2][j] = Float.parseFloat(cells[k]);
			}
		}
	}
	
	public static void main(String[] args) {
		parseScales();
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("c8.ser"));
			out.writeObject(data);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

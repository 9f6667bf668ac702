/*
 * Returns base rates from a 7×2×18 table indexed by scale, the sign of a difference and its size.
 * The table is loaded lazily from norms/c11.ser on the first call. main rebuilds that file from a
 * tab-separated text table through parseScales, writing the same static data array.
 */
package de.valmevel.wisc5.data;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wisc5.WISC5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JOptionPane;

public class C11 {

	private static float[][][] data = new float[7][2][18];
	/**
	 * Set only after a complete read, so a failed load is retried on the next call.
	 */
	private static boolean init = false;
	/**
	 * 
	 * @param scale 0=GIQ und Faktoren, 1=Sprachaufmerksamkeit, 2=Sprachdenken, 3=Räumliche Verarbeitung, 4=Komplexe Verarbeitung, 5=Arbeitsgedächtnis, 6=Verarbeitungsgeschwindigkeit
	 */
	public static float getBaserate(int scale, float difference) {
		try {
			if (!init) initScales();
			// Eine Differenz < -100 kennzeichnet ungültige Indizes
			if (difference < -100) return -1;
			int col = 0;
			// Spalte nach Vorzeichen der Differenz
			if (difference > 0) col = 1;
			else col = 0;
			// The magnitude is truncated and then reversed into a row: -3.7 gives 18-3 = 15, so
			// data[scale][0][15] is read. Magnitudes of 18 or more clamp to row 0.
			int d = 18-(int) Math.abs(difference);
			// Betragsdifferenzen unter 1 liegen außerhalb der Tabelle
			if (d < 0) d = 0;
			else if (d == 18) return -1;
			return data[scale][col][d];
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	public static void initScales() {
		try {
			ObjectInputStream in = new ObjectInputStream(WISC5.class.getResourceAsStream("norms/c11.ser"));
			data = (float[][][]) in.readObject();
			in.close();
			init = true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Beim Einlesen der Normdaten zu Tabelle C11 ist ein Fehler aufgetreten.\nFehlercode: " + e.getMessage(), "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}
	
	private static void parseScales() {
		String normFile = "resources/norms/c11.txt";
    	if (!new File(normFile).exists()) JOptionPane.showMessageDialog(null, "Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten.\nDie Normtabelle " + normFile + " existiert nicht.", "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
    	String[] lines = FileUtil.readText(new File(normFile)).split("\r\n");
    	for (int j=0; j<18; j++) {
    		String[] cells = lines[j].split("\t");
    		for (int k=0; k<cells.length; k++) {
    			// Each of the 18 lines holds two cells per scale. Cell k goes to scale k/2, column
    			// k%2 and row j, so cell 5 fills data[2][1][j].
    			data[k/2][k%2][j] = Float.parseFloat(cells[k]);
    		}
    	}
	}
	
	public static void main(String[] args) {
		parseScales();
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("c11.ser"));
			out.writeObject(data);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

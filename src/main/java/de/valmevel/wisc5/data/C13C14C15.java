/*
 * Returns cumulative percentages from three tables, each covering 12 age groups by 21 difference
 * rows, loaded lazily from norms/c13c14c15.ser. main rebuilds that file through parseScales, which
 * reads a text file whose blocks are separated by blank lines and fills one table from each block.
 */
package de.valmevel.wisc5.data;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wisc5.WISC5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JOptionPane;

public class C13C14C15 {

	private static float[][][] data = new float[3][12][21];
	private static boolean init = false;

	/**
	 * Liefert die kumulativen Prozentränge
	 */
	public static float getBaserate(int table, int age, int difference) {
		try {
			if (!init) initScales();
			if (difference < -100) return -1;
			// Ages 6 to 16 become groups 0 to 10; other ages use group 11.
			if (age >= 6 && age <= 16) age -= 6;
			else age = 11;
			// Differences from -10 to 10 map to rows 0 to 20, so -4 reads row 6. Outside that
			// range the result is fixed at 100 below and 0 above.
			int line = difference+10;
			if (line < 0) return 100;
			if (line > 20) return 0;
			return data[table][age][line];
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	public static void initScales() {
		try {
			ObjectInputStream in = new ObjectInputStream(WISC5.class.getResourceAsStream("norms/c13c14c15.ser"));
			data = (float[][][]) in.readObject();
			in.close();
			init = true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Beim Einlesen der Normdaten zu den Tabellen C13 bis C15 ist ein Fehler aufgetreten.\nFehlercode: " + e.getMessage(), "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}
	
	private static void parseScales() {
		String normFile = "resources/norms/c13c14c15.txt";
		if (!new File(normFile).exists()) JOptionPane.showMessageDialog(null, "Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten.\nDie Normtabelle " + normFile + " existiert nicht.", "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
		String[] groups = FileUtil.readText(new File(normFile)).split("\r\n\r\n");
		for (int i=0; i<groups.length; i++) {
			String[] lines = groups[i].split("\r\n");
			for (int j=0; j<lines.length; j++) {
				String[] cell = lines[j].split("\t");
				// Cell 0 holds the difference, shifted by 10 into a row index, and cell k fills
				// age group k-1. Blank cells, and rows absent from a block, stay 0.
				int line = Integer.parseInt(cell[0])+10;
				for (int k=1; k<cell.length; k++) {
					float value = 0;
					if (cell[k].length() == 0) value = 0;
					else value = Float.parseFloat(cell[k]);
					data[i][k-1][line] = value;
				}
			}
		}	
		// Lets lookups in the same run use the parsed values instead of loading the resource.
		init = true;
	}
	
	/**
	 * Rebuilds c13c14c15.ser from the tab-separated text table in the working directory.
	 */
	public static void main(String[] args) {
		parseScales();

		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream("c13c14c15.ser"));
			oos.writeObject(data);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

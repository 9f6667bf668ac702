/*
 * Returns base rates from a 12×6×13 table indexed by age group, test and score, loaded lazily from
 * norms/c12.ser. main rebuilds that file through parseScales, which reads a tab-separated text
 * table, echoes each line to standard output and then makes every score row non-decreasing.
 */
package de.valmevel.wisc5.data;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wisc5.WISC5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JOptionPane;

public class C12 {

	private static float[][][] data = new float[12][6][13];
	private static boolean init = false;
	/**
	 * 
	 * @param test 0-5=Gedächtnisspanne_ZR, Gedächntisspanne_RZ, GeZaRe, Gedächntisspanne, Zahlenrückwärts, Rechnerisches Denken
	 * @param value 0-12 Wert des Kindes
	 */
	public static float getBaserate(int test, int value, int age) {
		try {
			if (!init) initScales();
			if (value < 0) return -1;
			// Ages 6 to 16 map to groups 0 to 10; any other age uses group 11.
			if (age >= 6 && age <= 16) age -= 6;
			else age = 11;
			if (value > 12) value = 12;
			else if (value < 0) value = 0;
			// Scores run in reverse in the table, so value 12 reads index 0 and value 0 reads
			// index 12. For example, score 9 at age 8 reads data[2][test][3].
			value = 12 - value;
			return data[age][test][value];
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	public static void initScales() {
		try {
			ObjectInputStream in = new ObjectInputStream(WISC5.class.getResourceAsStream("norms/c12.ser"));
			data = (float[][][]) in.readObject();
			in.close();
			init = true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Beim Einlesen der Normdaten zu Tabelle C12 ist ein Fehler aufgetreten.\nFehlercode: " + e.getMessage(), "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}
	
	private static void parseScales() {
		String normFile = "resources/norms/c12c.txt";
    	if (!new File(normFile).exists()) JOptionPane.showMessageDialog(null, "Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten.\nDie Normtabelle " + normFile + " existiert nicht.", "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
    	String[] lines = FileUtil.readText(new File(normFile)).split("\r\n");
    	for (int i=0; i<13; i++) {
    		System.out.println(lines[i]);
    		String[] cell = lines[i].split("\t");
    		for (int j=0; j<cell.length; j++) {
    			float value = 0;
    			// A blank or whitespace-only cell is stored as 0.
    			if (cell[j].trim().length() == 0) value = 0;
    			else value = Float.parseFloat(cell[j]);
    			// Each line holds six cells per age group. Cell j goes to group j/6, test j%6 and
    			// score index i.
    			data[j/6][j%6][i] = value;
    		}
    	}	
		// Werte monoton steigend auffüllen
		for (int i=0; i<data.length; i++) {
			for (int j=0; j<data[i].length; j++) {
				for (int k=1; k<data[i][j].length; k++) {
					// Raises each entry to at least its predecessor. As a result, rates never drop
					// as the index rises, which means they never drop as the score falls.
					if (data[i][j][k] < data[i][j][k-1]) {
						data[i][j][k] = data[i][j][k-1];
					}
				}
			}
		}
	}
	
	/**
	 * Rebuilds c12.ser from the tab-separated text table in the working directory.
	 */
	public static void main(String[] args) {
		parseScales();

		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream("c12.ser"));
			oos.writeObject(data);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Looks up critical values in a 5×5×4 table that is read lazily from the classpath resource
 * norms/c10.ser. main rebuilds that file from a tab-separated text table through parseScales, and
 * both paths fill the shared static data array.
 */
package de.valmevel.wisc5.data;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wisc5.WISC5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JOptionPane;

public class C10 {

	private static float[][][] data = new float[5][5][4];
	private static boolean init = false;
	
	public static float getCriticalValue(int test1, int test2, int level) {
		try {
			if (!init) initScales();
			// Level slots run in reverse, so level 0 reads slot 3 and level 3 reads slot 0. Any
			// index outside the array throws, and the catch below returns -1.
			return data[test1][test2][3-level];
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	public static void initScales() {
		try {
			ObjectInputStream in = new ObjectInputStream(WISC5.class.getResourceAsStream("norms/c10.ser"));
			data = (float[][][]) in.readObject();
			in.close();
			// Set only after a complete read, so a failed load is retried on the next lookup.
			init = true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Beim Einlesen der Normdaten zu Tabelle C10 ist ein Fehler aufgetreten.\nFehlercode: " + e.getMessage(), "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}
	
	private static void parseScales() {
		String normFile = "resources/norms/C10.txt";
    	if (!new File(normFile).exists()) JOptionPane.showMessageDialog(null, "Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten.\nDie Normtabelle " + normFile + " existiert nicht.", "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
    	String[] lines = FileUtil.readText(new File(normFile)).split("\r\n");
    	for (int i=0; i<lines.length; i++) {
    		String[] cell = lines[i].split("\t");
    		for (int j=1; j<cell.length; j++) {
    			if (cell[j].length() == 0) {
    				data[i/4][j-1][i%4] = -1;
    			} else {
    				data[i/4][j-1][i%4] = Float.parseFloat(cell[j]);
    			}
    		}
    	}		
	}
	
	public static void main(String[] args) {
		parseScales();
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("c10.ser"));
			out.writeObject(data);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

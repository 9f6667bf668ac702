/*
 * Returns critical values from a 12×4×3 table indexed by age group, level and scale, loaded lazily
 * from norms/c6.ser. main rebuilds that file from a tab-separated text table through parseScales.
 */
package de.valmevel.wisc5.data;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wisc5.WISC5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JOptionPane;

public class C6 {

	private static float[][][] data = new float[12][4][3];
	private static boolean init = false;
	
	public static float getCriticalValue(int age, int level, int scale) {
		try {
			if (!init) initScales();
			// Ages 6 to 16 become groups 0 to 10; other ages use group 11. Level and scale are not
			// checked, so an out-of-range value throws and the catch below returns -1.
			if (age >= 6 && age <= 16) age -= 6;
			else age = 11;
			return data[age][level][scale];
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	public static void initScales() {
		try {
			ObjectInputStream in = new ObjectInputStream(WISC5.class.getResourceAsStream("norms/c6.ser"));
			data = (float[][][]) in.readObject();
			in.close();
			// Set only after a complete read, so a failed load is retried on the next call.
			init = true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Beim Einlesen der Normdaten zu Tabelle C6 ist ein Fehler aufgetreten.\nFehlercode: " + e.getMessage(), "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}
	
	private static void parseScales() {
		String normFile = "resources/norms/c6.txt";
    	if (!new File(normFile).exists()) JOptionPane.showMessageDialog(null, "Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten.\nDie Normtabelle " + normFile + " existiert nicht.", "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
    	String[] lines = FileUtil.readText(new File(normFile)).split("\r\n");
    	for (int i=0; i<lines.length; i++) {
    		String[] cell = lines[i].split("\t");
    		for (int j=1; j<cell.length; j++) {
    			data[i/4][i%4][j-1] = Float.parseFloat(cell[j]);
    		}
    	}		
	}
	
	public static void main(String[] args) {
		parseScales();
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("c6.ser"));
			out.writeObject(data);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Serves critical values from a norm table that holds two parallel sets, each indexed by age slot,
 * level and scale. A boolean argument picks the set. The first lookup loads the table from the
 * serialized b3.ser resource. The main method rebuilds that file from a text table whose columns
 * alternate between the two sets.
 */
package de.valmevel.wisc5.data;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wisc5.WISC5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JOptionPane;

public class B3 {
	/**
	 * Indexed as [set][age slot][level][scale]. Set 0 is used when wmwp is true, set 1 otherwise.
	 */
	private static float[][][][] data = new float[2][12][4][10];
	private static boolean init = false;

	public static float getCriticalValue(boolean wmwp, int age, int level, int scale) {
		try {
			if (!init) initScales();

			// Ages 6 to 16 become slots 0 to 10, so age 14 uses slot 8. Any other age falls back
			// to slot 11.
			if (age < 6 || age > 16) {
				age = 11;
			} else {
				age -= 6;
			}

			if (wmwp) {
				return data[0][age][level][scale];
			} else {
				return data[1][age][level][scale];
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Bad indices and failed loads both end here with -1.
			return -1f;
		}
	}

	public static void initScales() {
		try {
			ObjectInputStream ois = new ObjectInputStream(WISC5.class.getResourceAsStream("norms/b3.ser"));
			data = (float[][][][]) ois.readObject();
			ois.close();
			// Stays false after a failed read, so every later lookup tries the load again.
			init = true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Beim Einlesen der Normdaten zu Tabelle B1 ist ein Fehler aufgetreten.\nFehlercode: " + e.getMessage(), "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	private static void parseScales() {
		String normFile = "resources/norms/b3.txt";
		if (!new File(normFile).exists()) JOptionPane.showMessageDialog(null, "Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten.\nDie Normtabelle " + normFile + " existiert nicht.", "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);

		String text = FileUtil.readText(new File(normFile));
		String[] lines = text.split("\r\n");

		for (int i = 0; i < lines.length; i++) {
			String[] cell = lines[i].split("\t");
			// Columns after the label alternate between the sets. Scale j reads cell 1+2j for set
			// 0 and cell 2+2j for set 1, so scale 3 reads cells 7 and 8.
			for (int j = 0; j < 10; j++) {
				data[0][i / 4][i % 4][j] = Float.parseFloat(cell[1 + j * 2]); // WMWP
				data[1][i / 4][i % 4][j] = Float.parseFloat(cell[2 + j * 2]);
			}
		}
	}

	/**
	 * Rebuilds b3.ser from the tab-separated text table in the working directory.
	 */
	public static void main(String[] args) {
		parseScales();

		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream("b3.ser"));
			oos.writeObject(data);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

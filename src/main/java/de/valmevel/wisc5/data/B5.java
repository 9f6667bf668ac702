/*
 * Returns critical values by age, level and scale from a three-dimensional norm table. The first
 * lookup that succeeds deserializes b5.ser and keeps it. The main method parses the tab-separated
 * text into the same shape and writes b5.ser to the working directory.
 */
package de.valmevel.wisc5.data;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wisc5.WISC5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JOptionPane;

public class B5 {
	/**
	 * Holds 12 age slots, each with 4 levels of 10 scales.
	 */
	private static float[][][] data = new float[12][4][10];
	private static boolean init = false;

	public static float getCriticalValue(int age, int level, int scale) {
		try {
			if (!init) initScales();

			// Ages 6 to 16 map to slots 0 to 10, so age 6 uses slot 0. Ages outside that range
			// share slot 11.
			if (age < 6 || age > 16) {
				age = 11;
			} else {
				age -= 6;
			}

			return data[age][level][scale];
		} catch (Exception e) {
			e.printStackTrace();
			// Out-of-range levels or scales throw, and the caller receives -1.
			return -1f;
		}
	}

	public static void initScales() {
		try {
			ObjectInputStream ois = new ObjectInputStream(WISC5.class.getResourceAsStream("norms/b5.ser"));
			data = (float[][][]) ois.readObject();
			ois.close();
			// Set only once deserialization succeeds, so a broken resource is read again on each
			// call.
			init = true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Beim Einlesen der Normdaten zu Tabelle B1 ist ein Fehler aufgetreten.\nFehlercode: " + e.getMessage(), "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	private static void parseScales() {
		String normFile = "resources/norms/b5.txt";
		if (!new File(normFile).exists()) JOptionPane.showMessageDialog(null, "Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten.\nDie Normtabelle " + normFile + " existiert nicht.", "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);

		String text = FileUtil.readText(new File(normFile));
		String[] lines = text.split("\r\n");

		for (int i = 0; i < lines.length; i++) {
			String[] cell = lines[i].split("\t");
			for (int j = 1; j < cell.length; j++) {
				// Row i gives age slot i/4 and level i%4, so row 9 becomes slot 2, level 1. Cell j
				// after the label lands in scale (j-1)%10.
				data[i / 4][i % 4][(j - 1) % 10] = Float.parseFloat(cell[j]);
			}
		}
	}

	public static void main(String[] args) {
		parseScales();

		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream("b5.ser"));
			oos.writeObject(data);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

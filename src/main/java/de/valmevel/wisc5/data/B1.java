/*
 * Looks up float critical values in a four-dimensional norm table indexed by comparison, age,
 * level and scale. The first lookup loads the table from the serialized b1.ser resource. The main
 * method instead parses a tab-separated text file into the same array and writes it out as b1.ser.
 * Both paths therefore share one layout.
 */
package de.valmevel.wisc5.data;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wisc5.WISC5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JOptionPane;

public class B1 {
	/**
	 * Indexed as [comparison][age slot][level][scale]. A successful load replaces the whole array
	 * with the deserialized one.
	 */
	private static float[][][][] data = new float[2][12][4][5];
	private static boolean init = false;

	public static float getCriticalValue(int comparison, int age, int level, int scale) {
		try {
			if (!init) initScales();

			// Ages 6 to 16 map to slots 0 to 10, so age 9 uses slot 3. Any other age uses the last
			// slot, 11.
			if (age < 6 || age > 16) {
				age = 11;
			} else {
				age -= 6;
			}

			// An out-of-range index throws and is caught below, so the caller gets -1.
			return data[comparison][age][level][scale];
		} catch (Exception e) {
			e.printStackTrace();
			return -1f;
		}
	}

	public static void initScales() {
		try {
			ObjectInputStream ois = new ObjectInputStream(WISC5.class.getResourceAsStream("norms/b1.ser"));
			data = (float[][][][]) ois.readObject();
			ois.close();
			// This is set only after a successful read, so a failed load is tried again on the
			// next lookup.
			init = true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Beim Einlesen der Normdaten zu Tabelle B1 ist ein Fehler aufgetreten.\nFehlercode: " + e.getMessage(), "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	private static void parseScales() {
		String normFile = "resources/norms/b1.txt";
		if (!new File(normFile).exists()) JOptionPane.showMessageDialog(null, "Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten.\nDie Normtabelle " + normFile + " existiert nicht.", "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);

		String text = FileUtil.readText(new File(normFile));
		String[] lines = text.split("\r\n");

		for (int i = 0; i < lines.length; i++) {
			String[] cell = lines[i].split("\t");
			for (int j = 1; j < cell.length; j++) {
				// Text row i fills age slot i/4 and level i%4. The cells after the label fill
				// comparison (j-1)/5 and scale (j-1)%5, so cell 7 goes to comparison 1, scale 1.
				data[(j - 1) / 5][i / 4][i % 4][(j - 1) % 5] = Float.parseFloat(cell[j]);
			}
		}
	}

	public static void main(String[] args) {
		parseScales();

		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream("b1.ser"));
			oos.writeObject(data);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Looks up critical values for the difference between two subtests or indexes in a table of two
 * groups of 15 by 14 entries. The significance argument picks the group. It also decides how the
 * pair becomes a column and a row. The first lookup loads the table from b7.ser, and the main
 * method rebuilds that file from text.
 */
package de.valmevel.wisc5.data;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wisc5.WISC5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JOptionPane;

public class B7 {
	private static float[][][] data = new float[2][15][14];
	private static boolean init = false;

	public static float getCriticalValue(int significance, int subtestOrIndex, int compare) {
		try {
			// A pair made of the same entry has no value, and this returns before any loading.
			if (subtestOrIndex == compare) return -1f;
			if (!init) initScales();

			int group = 0;
			// Significance 0 and 1 use group 0; 2 and above use group 1.
			if (significance > 1) group = 1;
			int column = 0;
			int row = 0;

			// For significance 0 or 2, the larger index is the column and the smaller is the row,
			// so pair (3, 7) reads column 7, row 3. For other values, the smaller index is the
			// column and the larger minus one is the row, so (3, 7) reads column 3, row 6.
			if (significance == 0 || significance == 2) {
				if (subtestOrIndex < compare) {
					column = compare;
					row = subtestOrIndex;
				} else {
					column = subtestOrIndex;
					row = compare;
				}
			} else {
				if (subtestOrIndex < compare) {
					column = subtestOrIndex;
					row = compare - 1;
				} else {
					column = compare;
					row = subtestOrIndex - 1;
				}
			}

			// Indices outside 15 by 14 throw and return -1 through the catch.
			return data[group][column][row];
		} catch (Exception e) {
			e.printStackTrace();
			return -1f;
		}
	}

	public static void initScales() {
		try {
			ObjectInputStream ois = new ObjectInputStream(WISC5.class.getResourceAsStream("norms/b7.ser"));
			data = (float[][][]) ois.readObject();
			ois.close();
			// Remains false after a failed read, so the next lookup retries the load.
			init = true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Beim Einlesen der Normdaten zu Tabelle B7 ist ein Fehler aufgetreten.\nFehlercode: " + e.getMessage(), "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	private static void parseScales() {
		String normFile = "resources/norms/b7.txt";
		if (!new File(normFile).exists()) JOptionPane.showMessageDialog(null, "Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten.\nDie Normtabelle " + normFile + " existiert nicht.", "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);

		String text = FileUtil.readText(new File(normFile));
		String[] gruppen = text.split("\r\n\r\n");

		// Blank lines separate the groups in the text file.
		for (int i = 0; i < gruppen.length; i++) {
			String[] lines = gruppen[i].split("\r\n");
			int nr = 0, l = 0;
			// Each group's first line and each row's first cell are skipped as headers. Line j
			// fills column slot j-1, and cell k fills entry k-1.
			for (int j = 1; j < lines.length; j++) {
				l = j - 1;
				String[] cells = lines[j].split("\t");
				for (int k = 1; k < cells.length; k++) {
					nr = k - 1;
					data[i][l][nr] = Float.parseFloat(cells[k]);
				}
			}
		}
	}

	public static void main(String[] args) {
		parseScales();

		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream("b7.ser"));
			oos.writeObject(data);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

package de.valmevel.wisc5.data;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wisc5.WISC5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JOptionPane;

/**
 * Diese Klasse liest die Basisratentabellen aus dem zu Grunde liegenden Text-
 * bzw. der Ressourcendatei (.ser) aus und ermöglicht die Abfrage jeder Basis-
 * rate bzw. Basisratenhöhe nach Eingabe der relevanten Werte (z.B. Abweichung).
 */
public class B4 {
	private static float[][][] data = new float[5][10][4];
	private static boolean init = false;

	/**
	 * Ermittelt die Basisrate für eine Abweichung.
	 * 
	 * @param processValue Index der Skala in der Tabelle
	 * @param deviation Die (signifikante) Abweichung
	 * @param isWMWP Wahl der ersten bzw. zweiten Spaltengruppe der Tabelle
	 * @return Zugehörige Basisrate
	 */
	public static float getBaserate(int processValue, float deviation, boolean isWMWP) {
		try {
			if (!init) initScales();

			// Values below -100 act as a marker for no deviation and return -1.
			if (deviation < -100f) return -1f;

			// Werte der Basisratentabelle bestimmen
			int col = 0;
			// Columns 0 and 1 are negative and positive for one group, 2 and 3 for the other; zero
			// stays in column 0.
			if (isWMWP && deviation < 0) {
				col = 0;
			} else if (isWMWP && deviation > 0) {
				col = 1;
			} else if (!isWMWP && deviation < 0) {
				col = 2;
			} else if (!isWMWP && deviation > 0) {
				col = 3;
			}

			// Tabelle durchsuchen
			deviation = Math.abs(deviation);

			// Rows are searched from the rarest rate down, so row 4 must hold the largest
			// threshold for each scale.
			if (deviation >= data[4][processValue][col]) return 2f;
			if (deviation >= data[3][processValue][col]) return 5f;
			if (deviation >= data[2][processValue][col]) return 10f;
			if (deviation >= data[1][processValue][col]) return 15f;
			if (deviation >= data[0][processValue][col]) return 25f;

			// 250 signals that no threshold was reached.
			return 250f;
		} catch (Exception e) {
			e.printStackTrace();
			return -1f;
		}
	}

	public static void initScales() {
		try {
			ObjectInputStream ois = new ObjectInputStream(WISC5.class.getResourceAsStream("norms/b4.ser"));
			data = (float[][][]) ois.readObject();
			ois.close();
			init = true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Beim Einlesen der Normdaten zu Tabelle B2 ist ein Fehler aufgetreten.\nFehlercode: " + e.getMessage(), "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	private static void parseScales() {
		String normFile = "resources/norms/b4.txt";
		if (!new File(normFile).exists()) JOptionPane.showMessageDialog(null, "Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten.\nDie Normtabelle " + normFile + " existiert nicht.", "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);

		String text = FileUtil.readText(new File(normFile));
		String[] gruppen = text.split("\r\n\r\n");

		// The file must hold two blocks of at least five lines, each with 20 value columns after
		// the label.
		String[] lines0 = gruppen[0].split("\r\n");
		String[] lines1 = gruppen[1].split("\r\n");
		String[][] lines = new String[5][40];

		for (int i = 0; i < lines.length; i++) {
			String[] cells0 = lines0[i].split("\t");
			String[] cells1 = lines1[i].split("\t");

			// The second block is appended after the first, giving 40 values per row, so ten
			// scales of four columns each.
			for (int j = 0; j < 20; j++) {
				lines[i][j] = cells0[j + 1];
				lines[i][j + 20] = cells1[j + 1];
			}
		}

		for (int j = 0; j < 5; j++) {
			for (int k = 0; k < lines[j].length; k++) {
				// Index 40 values per row as scale k/4, column k%4; k = 22 lands on scale 5,
				// column 2.
				data[j][k / 4][k % 4] = Float.parseFloat(lines[j][k]);
			}
		}
	}

	public static void main(String[] args) {
		parseScales();

		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream("b4.ser"));
			oos.writeObject(data);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

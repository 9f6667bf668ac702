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
 * rate bzw. Basisratenhöhe nach Eingabe der relevanten Werte (z.B. Abweichung,
 * IQ).
 */
public class B2 {
	private static float[][][][] data = new float[6][5][5][4];
	private static boolean init = false;

	/**
	 * Ermittelt die Basisrate für eine Abweichung.
	 * 
	 * @param fsiq Der IQ des Probanden
	 * @param iqOrIndex Index der Skala in der Tabelle
	 * @param deviation Die (signifikante) Abweichung
	 * @param first Wahl der ersten bzw. zweiten Spaltengruppe der Tabelle
	 * @return Zugehörige Basisrate
	 */
	public static float getBaserate(int fsiq, int iqOrIndex, float deviation, boolean first) {
		try {
			if (!init) initScales();

			// Values below -100 act as a marker for no deviation and return -1.
			if (deviation < -100f) return -1f;

			// Werte der Basisratentabelle bestimmen
			if (fsiq <= 0) {
				// Maps the IQ onto one of six bands: up to 0, up to 79, 80 to 89, 90 to 109, 110
				// to 119, and 120 or above.
				fsiq = 0;
			} else if (fsiq <= 79) {
				fsiq = 1;
			} else if (fsiq <= 89) {
				fsiq = 2;
			} else if (fsiq <= 109) {
				fsiq = 3;
			} else if (fsiq <= 119) {
				fsiq = 4;
			} else {
				fsiq = 5;
			}

			// A deviation of exactly zero keeps column 0, the same as a negative deviation in the
			// first group.
			int col = 0;
			if (first && deviation < 0) {
				col = 0;
			} else if (first && deviation > 0) {
				col = 1;
			} else if (!first && deviation < 0) {
				col = 2;
			} else if (!first && deviation > 0) {
				col = 3;
			}

			// Tabelle durchsuchen
			deviation = Math.abs(deviation);

			// Thresholds are checked from the rarest row down, so row 4 must hold the largest
			// value; a deviation reaching it gives 2.
			if (deviation >= data[fsiq][4][iqOrIndex][col]) return 2f;
			if (deviation >= data[fsiq][3][iqOrIndex][col]) return 5f;
			if (deviation >= data[fsiq][2][iqOrIndex][col]) return 10f;
			if (deviation >= data[fsiq][1][iqOrIndex][col]) return 15f;
			if (deviation >= data[fsiq][0][iqOrIndex][col]) return 25f;

			// 250 means the deviation reaches none of the thresholds, rather than a real rate.
			return 250f;
		} catch (Exception e) {
			e.printStackTrace();
			return -1f;
		}
	}

	public static void initScales() {
		try {
			ObjectInputStream ois = new ObjectInputStream(WISC5.class.getResourceAsStream("norms/b2.ser"));
			data = (float[][][][]) ois.readObject();
			ois.close();
			init = true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Beim Einlesen der Normdaten zu Tabelle B2 ist ein Fehler aufgetreten.\nFehlercode: " + e.getMessage(), "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	private static void parseScales() {
		String normFile = "resources/norms/b2.txt";
		if (!new File(normFile).exists()) JOptionPane.showMessageDialog(null, "Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten.\nDie Normtabelle " + normFile + " existiert nicht.", "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);

		String text = FileUtil.readText(new File(normFile));
		// Blocks separated by a blank line fill the IQ bands in order; only the first five lines
		// of each block are read.
		String[] gruppen = text.split("\r\n\r\n");

		for (int i = 0; i < gruppen.length; i++) {
			String[] lines = gruppen[i].split("\r\n");
			for (int j = 0; j < 5; j++) {
				String[] cells = lines[j].split("\t");

				for (int k = 1; k < cells.length; k++) {
					// Columns after the label come in groups of four per scale; column 6 becomes
					// scale 1, group 1.
					data[i][j][(k - 1) / 4][(k - 1) % 4] = Float.parseFloat(cells[k]);
				}
			}
		}
	}

	public static void main(String[] args) {
		parseScales();

		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream("b2.ser"));
			oos.writeObject(data);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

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
public class B6 {
	private static float[][][][] data = new float[6][10][2][40];
	private static boolean init = false;

	/**
	 * Ermittelt die Basisrate für eine Abweichung.
	 * 
	 * @param fsiq Der IQ des Probanden
	 * @param subtest Index der Skala in der Tabelle
	 * @param deviation Die (signifikante) Abweichung
	 * @return Zugehörige Basisrate
	 */
	public static float getBaserate(int fsiq, int subtest, float deviation) {
		try {
			if (!init) initScales();

			// Values below -100 act as a marker for no deviation and return -1.
			if (deviation < -100f) return -1f;

			// Werte der Basisratentabelle bestimmen
			if (fsiq <= 0) {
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

			int half = 0;
			// Zero and negative deviations use half 0, positive ones half 1.
			if (deviation > 0) half = 1;

			// Tabelle durchsuchen
			int column = 40 - (int) Math.abs(deviation);
			if (column < 0)
				column = 0;
			else if (column == 40) return -1f;

			return data[fsiq][subtest][half][column];
		} catch (Exception e) {
			e.printStackTrace();
			return -1f;
		}
	}

	public static void initScales() {
		try {
			ObjectInputStream ois = new ObjectInputStream(WISC5.class.getResourceAsStream("norms/b6.ser"));
			data = (float[][][][]) ois.readObject();
			ois.close();
			init = true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Beim Einlesen der Normdaten zu Tabelle B2 ist ein Fehler aufgetreten.\nFehlercode: " + e.getMessage(), "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	private static void parseScales() {
		String normFile = "resources/norms/b6.txt";
		if (!new File(normFile).exists()) JOptionPane.showMessageDialog(null, "Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten.\nDie Normtabelle " + normFile + " existiert nicht.", "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);

		String text = FileUtil.readText(new File(normFile));
		String[] gruppen = text.split("\r\n\r\n");

		for (int i = 0; i < gruppen.length; i++) {
			String[] lines = gruppen[i].split("\r\n");

			// Each block holds exactly 40 lines, one per column; cell pairs alternate halves of a
			// subtest, so cell 5 is subtest 2, half 1.
			for (int j = 0; j < 40; j++) {
				String[] cells = lines[j].split("\t");

				for (int k = 0; k < cells.length; k++) {
					data[i][k / 2][k % 2][j] = Float.parseFloat(cells[k]);
				}
			}
		}
	}

	public static void main(String[] args) {
		parseScales();

		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream("b6.ser"));
			oos.writeObject(data);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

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
public class B8 {
	private static float[][][] data = new float[7][2][18];
	private static boolean init = false;

	/**
	 * Ermittelt die Basisrate für eine Abweichung.
	 * 
	 * @param group Index der Tabellengruppe
	 * @param deviation Die (signifikante) Abweichung
	 * @return Zugehörige Basisrate
	 */
	public static float getBaserate(int group, float deviation) {
		try {
			if (!init) initScales();

			// Values below -100 act as a marker for no deviation and return -1.
			if (deviation < -100f) return -1f;

			int half = 0;
			// Zero and negative deviations share half 0.
			if (deviation > 0) half = 1;

			// Tabelle durchsuchen
			int column = 18 - (int) Math.abs(deviation);
			if (column < 0)
				column = 0;
			else if (column > 17) return -1f;

			return data[group][half][column];
		} catch (Exception e) {
			e.printStackTrace();
			return -1f;
		}
	}

	public static void initScales() {
		try {
			ObjectInputStream ois = new ObjectInputStream(WISC5.class.getResourceAsStream("norms/b8.ser"));
			data = (float[][][]) ois.readObject();
			ois.close();
			init = true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Beim Einlesen der Normdaten zu Tabelle B8 ist ein Fehler aufgetreten.\nFehlercode: " + e.getMessage(), "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	private static void parseScales() {
		String normFile = "resources/norms/b8.txt";
		if (!new File(normFile).exists()) JOptionPane.showMessageDialog(null, "Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten.\nDie Normtabelle " + normFile + " existiert nicht.", "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);

		String text = FileUtil.readText(new File(normFile));
		String lines[] = text.split("\r\n");

		for (int j = 0; j < 18; j++) {
			String[] cells = lines[j].split("\t");

			for (int k = 1; k < 15; k++) {
				// Fourteen cells after the label fill seven groups in two halves; cell 9 becomes
				// group 4, half 0.
				data[(k - 1) / 2][(k - 1) % 2][j] = Float.parseFloat(cells[k]);
				System.out.println(cells[k]);
			}
		}
	}

	public static void main(String[] args) {
		parseScales();

		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream("b8.ser"));
			oos.writeObject(data);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

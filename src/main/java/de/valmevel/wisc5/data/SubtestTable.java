/*
 * Builds lookup tables from raw score to row number for 33 groups and 22 columns, reading two
 * tab-separated text files under resources/norms when constructed. Columns 0 to 14 come from
 * subtest.txt and columns 15 to 21 from process.txt. getValue reads these maps and answers -1 for
 * missing input or a failed lookup, and main writes a built table to subtests.ser.
 */
package de.valmevel.wisc5.data;

import de.valmevel.tools.file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

import javax.swing.JOptionPane;

public class SubtestTable implements Serializable {

	/** dient der Serialisierung */
	private static final long serialVersionUID = 3455362722040917743L;

	private final HashMap<Integer, Integer>[][] subScale;

	@SuppressWarnings("unchecked")
	public SubtestTable() {
		subScale = new HashMap[33][22];
		initSubScales();
	}

	/**
	 * Liest Norm-Tabellen aus Textdateien und erzeugt eine Hashtabelle
	 */
	private void initSubScales() {
		// HashMaps erzeugen
		for (int i = 0; i < subScale.length; i++) {
			for (int j = 0; j < subScale[i].length; j++) {
				subScale[i][j] = new HashMap<Integer, Integer>();
			}
		}

		// Skalenscore
		File file = new File("resources" + File.separator + "norms"
				+ File.separator + "subtest.txt");
		String subtestText = FileUtil.readText(file);
		// Blocks must be split by CRLF blank lines, and at least 33 are needed, because
		// normGroup[m] is read outside the try.
		String[] normGroup = subtestText.split("\r\n\r\n");
		for (int m = 0; m < subScale.length; m++) {
			String[] lines = normGroup[m].split("\r\n");
			// Exactly 19 rows are read per block. A missing or unparsable row throws inside the
			// try, is only printed, and leaves its entries absent.
			for (int i = 0; i < 19; i++) {
				try {
					String[] cells = lines[i].split("\t");
					// Ab hier muss 15 Spalten der Skalenscore erzeugt werden
					if (cells.length != 15)
						JOptionPane
								.showMessageDialog(
										null,
										"Fehler in Gruppe "
												+ m
												+ "\nZeile "
												+ (i + 1)
												+ " hat nicht die erforderliche Anzahl an Spalten.",
										"Fehler in Normtabelle",
										JOptionPane.ERROR_MESSAGE);
					// Row i stores i + 1, so the first data row maps to 1 and the 19th to 19.
					int index = i + 1;
					for (int j = 0; j < cells.length; j++) {
						if (cells[j].equals("-"))
							cells[j] = "";
						if (cells[j].trim().length() == 0)
							continue;

						// A range such as "3-5" stores 3, 4 and 5 under this row. A later row
						// overwrites an earlier one for the same raw score.
						if (cells[j].indexOf("-") > -1) {
							String[] v = cells[j].split("-");
							int min = Integer.parseInt(v[0]);
							int max = Integer.parseInt(v[1]);
							for (int k = min; k <= max; k++) {
								subScale[m][j].put(k, index);
							}
						} else {
							subScale[m][j].put(Integer.parseInt(cells[j]),
									index);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		// Verarbeitungsscore
		file = new File("resources" + File.separator + "norms"
				+ File.separator + "process.txt");
		String processText = FileUtil.readText(file);
		normGroup = processText.split("\r\n\r\n");
		for (int m = 0; m < subScale.length; m++) {
			String[] lines = normGroup[m].split("\r\n");
			for (int i = 0; i < 19; i++) {
				try {
					String[] cells = lines[i].split("\t");
					// Ab hier muss 7 Spalten der Verarbeitungsscore erzeugt werden
					if (cells.length != 7)
						JOptionPane
								.showMessageDialog(
										null,
										"Fehler in Gruppe "
												+ m
												+ "\nZeile "
												+ (i + 1)
												+ " hat nicht die erforderliche Anzahl an Spalten.",
										"Fehler in Normtabelle",
										JOptionPane.ERROR_MESSAGE);
					int index = i + 1;
					for (int j = 0; j < cells.length; j++) {
						if (cells[j].equals("-"))
							cells[j] = "";
						if (cells[j].trim().length() == 0)
							continue;

						if (cells[j].indexOf("-") > -1) {
							String[] v = cells[j].split("-");
							int min = Integer.parseInt(v[0]);
							int max = Integer.parseInt(v[1]);
							for (int k = min; k <= max; k++) {
								// Process columns follow the 15 subtest columns, so process column
								// 0 lands in slot 15 and column 6 in slot 21.
								subScale[m][j + 15].put(k, index);
							}
						} else {
							subScale[m][j + 15].put(Integer.parseInt(cells[j]),
									index);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	public int getValue(int ageGroup, int subtest, int rawData) {
		if (rawData == -1)
			return -1;
		if (ageGroup == -1)
			return -1;
		try {
			// A raw score absent from the map gives null, whose unboxing throws. That is caught,
			// like an out-of-range index, and both yield -1.
			return subScale[ageGroup][subtest].get(rawData);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Erzeugt aus der Text-Tabelle eine serialisierte Fassung
	 */
	@SuppressWarnings("resource")
	public static void main(String[] args) {
		// Building the table reads both text files; the whole object, with all its maps, then goes
		// to subtests.ser in the working directory.
		SubtestTable s = new SubtestTable();
		try {
			ObjectOutputStream out = new ObjectOutputStream(
					new FileOutputStream("subtests.ser"));
			out.writeObject(s);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

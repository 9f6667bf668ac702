/*
 * Holds the shared constants of a German-language scoring program: display labels, subtest and
 * scale names with their abbreviations, numeric tables aligned with the subtests, formatting
 * helpers, and the per-user data directory. Most arrays are parallel lists read by index, so
 * entries at the same position in two arrays belong together. init() picks the data directory for
 * the operating system, creates it, and reconciles it with the path stored in DatabaseInfo;
 * getUserDir() returns the result. The three interpretation methods map a score to one of five
 * band labels using the same thresholds.
 */
package de.valmevel.wisc5.data;

import de.valmevel.tools.misc.OSValidator;
import de.valmevel.wisc5.WISC5;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

public class TestLabel {

	public static final String VENDOR = "Pearson-Datenserver";
	public static final int DISCOVERY_PORT = 27667;
	public static final int REGISTRY_PORT = 27666;
	public static final String USERNAME = "default_user";
	public static final String DB_PASSWORD = "default_password";
	public static final String FILE_PASSWORD = "file_password";

	public static boolean blockDialog = false;

	public static final String TITLE = "WISC-V",
								TEST_NAME = "WISC-V",
								LONG_TITLE = "Wechsler Intelligence Scales for Children - Version V";

	/**
	 * Evaluated once when the class loads; init() uses it to choose the Library-based folder.
	 */
	public static final boolean MAC = OSValidator.isMac();

	/**
	 * Built from the default locale when the class loads; init() then forces '.' as the decimal
	 * separator, so formatting through DFS uses a dot in every locale.
	 */
	public static final DecimalFormatSymbols DFS = new DecimalFormatSymbols();
	/**
	 * The platform's default directory as reported by FileSystemView, read once when the class
	 * loads.
	 */
	public static String path = FileSystemView.getFileSystemView().getDefaultDirectory().toString();
	/**
	 * Placeholder instance; init() replaces it with DatabaseInfo.getInstance(), or with a fresh
	 * instance if that call throws IOException.
	 */
	public static DatabaseInfo dbInfo = new DatabaseInfo();

	/**
	 * Empty until init() runs; the empty string is the signal for init() to derive an OS-specific
	 * default.
	 */
	private static String userdir = "";

	/**
	 * Index 0 is a "---" placeholder, and SEX_ADJECTIVE uses the same order, so one index selects
	 * matching entries in both arrays.
	 */
	public static final String[] SEX = {"---" , "Junge" , "Mädchen"};
	public static final String[] SEX_ADJECTIVE = {"---" , "männlich" , "weiblich"};

	public static final DateFormat FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM);
	public static final DateFormat FORMAT2 = new SimpleDateFormat("dd.MM.yyyy");

	public static final Preferences PREFS = Preferences.userNodeForPackage(WISC5.class);

	/**
	 * Read from UIManager when the class first loads, so it reflects whichever look and feel is
	 * installed at that moment.
	 */
	public static final Color BACKGROUND = UIManager.getColor("Panel.background");

	/**
	 * Ordered from highest band to lowest; the three getInterpretation methods return index 4 for
	 * the lowest scores and index 0 for the highest, and the two FLECTED arrays follow the same
	 * order.
	 */
	public static final String[] INTERPRETATION = {"weit überdurchschnittlich" , "überdurchschnittlich" , "durchschnittlich" , "unterdurchschnittlich" , "weit unterdurchschnittlich"};

	public static final String[] FLECTED_INTERPRETATION = {"weit überdurchschnittlichen" , "überdurchschnittlichen" , "durchschnittlichen" , "unterdurchschnittlichen" , "weit unterdurchschnittlichen"};

	public static final String[] FLECTED_INTERPRETATION2 = {"weit überdurchschnittliches" , "überdurchschnittliches" , "durchschnittliches" , "unterdurchschnittliches" , "weit unterdurchschnittliches"};

	public static final String[] SCHOOLFORM = {"---" , "Vorschule" , "Grundschule" , "Hauptschule" , "Realschule" , "Gymnasium" , "Gesamtschule" , "Orientierungsstufe" , "Berufsschule" , "Andere"};

    /**
     * Same names in the same order as the first ten SUBTEST entries, and CENTRAL_SUBTEST_SHORT
     * matches the first ten SUBTEST_SHORT entries.
     */
    public static final String[] CENTRAL_SUBTEST = {"Mosaik-Test" , "Gemeinsamkeiten finden" , "Matrizen-Test" , "Zahlen nachsprechen" , "Zahlen-Symbol-Test" , "Wortschatz-Test" ,
				"Formenwaage" , "Visuelle Puzzles" , "Bilder-Folgen" , "Symbol-Suche"};
	public static final String[] CENTRAL_SUBTEST_SHORT = {"MT" , "GF" , "MZ" , "ZN" , "ZST" , "WT" , "FW" , "VP" , "BF" , "SYS"};

	public static final String[] BEHAVIORAL_COMMENTS = {
				"Ausgangspunkt der Überweisung/Gründe für die Überweisung/Bestehende Beschwerde(n)",
				"Sprache (z.B. erste/Mutter-/andere Sprache, Flüssigkeit, Sprachverständnis und sprachliche Ausdrucksfähigkeit, Artikulation)",
				"Äußeres Erscheinungsbild",
				"Visuelle/auditive/motorische Probleme (Wurden die Probleme ausgeglichen, z.B. durch eine Brille oder Hörhilfe?)",
				"Aufmerksamkeit und Konzentration",
				"Einstellung zur Testung (z.B. zugewandt, Antwortbereitschaft, Arbeitsgewohnheiten, Interesse, Motivation, Reaktion auf Erfolg/Misserfolg)",
				"Affekt/Stimmungslage",
				"Ungewöhnliche Verhaltensweisen/Formulierungen (z.B. Perseverationen, stereotype Bewegungen, bizarre und untypische Formulierungen)",
				"Andere Bemerkungen"
		};

	// Subtestnamen
	public static final String[] SUBTEST = {"Mosaik-Test" , "Gemeinsamkeiten finden" , "Matrizen-Test" , "Zahlen nachsprechen" , "Zahlen-Symbol-Test" , "Wortschatz-Test" , "Formenwaage" , "Visuelle Puzzles",
										  "Bilderfolgen" , "Symbol-Suche" , "Allgemeines Wissen" , "Buchstaben-Zahlen-Folgen" , "Durchstreich-Test" , "Allgemeines Verständnis" , "Rechnerisches Denken",
										  "Mosaik-Test ohne Zeitbonus", "Mosaik-Test Partialgesamtrohwert" , "Zahlen nachsprechen - Vorwärts" , "Zahlen nachsprechen - Rückwärts" ,
										  "Zahlen nachsprechen - Sequentiell" , "Durchstreich-Test Unstrukturiert" , "Durchstreich-Test Strukturiert" , "Längste Zahlenspanne - Vorwärts" ,
										  "Längste Zahlenspanne - Rückwärts" , "Längste Zahlenspanne - Sequenziell" , "Längste Bilderfolge - Stimulus" , "Längste Bilderfolge - Antwort" , "Längste Buchstaben-Zahlen-Folge"};

	// Abkuerzungen fuer die Subtestnamen
	public static final String[] SUBTEST_SHORT = {"MT" , "GF" , "MZ" , "ZN" , "ZST" , "WT" , "FW" , "VP" , "BF" , "SYS" , "AW" , "BZF",
										  "DT" , "AV" , "RD" , "MT-OZ" , "MT-P" , "ZN-V" , "ZN-R" , "ZN-S" , "DT-U" , "DT-S" , "LZ-V" , "LZ-R",
										  "LZ-S" , "LBF-S" , "LBF-A" , "LBZF"};
	
	// Klassenstufen
	public static final String[] GRADE = { "---" , "1. Klasse" , "2. Klasse" , "3. Klasse" , "4. Klasse" , "5. Klasse" ,
										   "6. Klasse" , "7. Klasse" , "8. Klasse" , "9. Klasse" , "10. Klasse" ,
										   "11. Klasse", "12. Klasse", "13. Klasse" };

	/**
	 * SCALE aligns by index with SCALE_LONG and SHORT_SCALE_EXPLANATION (six entries each); SCALE2
	 * aligns with SCALE2_LONG (five each).
	 */
	public static final String[] SCALE = {"SV" , "VRV" , "FS" , "AGD" , "VG" , "G-IQ"};
	public static final String[] SCALE2 = {"QS" , "AAGD" , "NVI" , "AFI" , "KLI"};

	public static final String[] SCALE_LONG = {"Sprachverständnis" , "Visuell-Räumliche Verarbeitung" , "Fluides Schlussfolgern" , "Arbeitsgedächtnis" , "Verarbeitungsgeschwindigkeit" , "Gesamt-IQ"};

	public static final String[] SCALE2_LONG = {"Quantitatives Schlussfolgern" , "Auditives Arbeitsgedächtnis" , "Nonverbaler Index" , "Allgemeiner Fähigkeitsindex" , "Kognitiver Leistungsindex"};

	public static final String[] CONFIDENCE = {"90%" , "95%"};
	public static final String[] SIGNIFICANCE = {".01" , ".05" , ".10" , ".15"};
	public static final String[] BASE_RATE = {"Gesamtstichprobe" , "Fähigkeitslevel"};
	/**
	 * Same order as BASE_RATE, so a BASE_RATE index picks its inflected forms here and in
	 * BASE_RATE_FLECTED2.
	 */
	public static final String[] BASE_RATE_FLECTED = {"der Gesamtstichprobe" , "des Fähigkeitslevels"};
	public static final String[] BASE_RATE_FLECTED2 = {"der Gesamtstichprobe" , "dem Fähigkeitslevel"};
	public static final String[] BASE_RATE_PROCESS = {"Gesamtstichprobe" , "Altersgruppe"};

	/**
	 * Both tables have 28 entries aligned with SUBTEST and SUBTEST_SHORT; they differ only at
	 * index 4 (75 vs 117, Zahlen-Symbol-Test) and index 9 (42 vs 60, Symbol-Suche).
	 */
	public static final int[] SUBTEST_RANGE6_7 = {58, 46, 32, 54, 75, 54, 34, 29, 49, 42, 31, 30, 128, 38, 34, 46, 82, 18, 18, 18, 64, 64, 10, 8, 9, 8, 12, 8};
	public static final int[] SUBTEST_RANGE8_16 = {58, 46, 32, 54, 117, 54, 34, 29, 49, 60, 31, 30, 128, 38, 34, 46, 82, 18, 18, 18, 64, 64, 10, 8, 9, 8, 12, 8};

	public static final String[] SHORT_SCALE_EXPLANATION = {
			"Der Index Sprachverständnis ist ein Maß für die Fähigkeit, Wortwissen zu erwerben und erworbenes Wortwissen anzuwenden. Die Anwendung dieses Wissens schließt verbale Konzeptbildung, verbales Schlussfolgern und sprachlichen Ausdruck ein.",
			"Mit dem Index Visuell-Räumliche Verarbeitung wird die Fähigkeit einer Testperson abgebildet, visuelle Details zu erfassen und visuell-räumliche Beziehungen zu verstehen, um geometrische Muster zu konstruieren, die als Vorlage oder Modell gegeben sind. Die Fähigkeit, Muster zu konstruieren, erfordert visuell-räumliches Schlussfolgern, die Integration und Synthese von Teil-Ganzes-Beziehungen, Aufmerksamkeit für visuelle Details sowie visuomotorische Integration.",
			"Der Index Fluides Schlussfolgern bildet die Fähigkeit ab, zugrundeliegende konzeptuelle oder begriffliche Beziehungen zwischen visuell dargebotenen Objekten zu entdecken und schlussfolgerndes Denken zu benutzen, um Regeln zu identifizieren und anzuwenden. Das Identifizieren und Anwenden von konzeptuellen Beziehungen in dieser Skala erfordert induktives und quantitatives Schlussfolgern, weitgefasste visuelle Intelligenz, simultane Verarbeitung und abstraktes Denken.",
			"Die Aufgaben des Index Arbeitsgedächtnis erfordern die Fähigkeit, visuelle und auditive Informationen zu registrieren, sie zeitweise im Gedächtnis zu behalten und bewusste Operationen oder Manipulationen damit durchzuführen. Das Registrieren von Informationen erfordert Aufmerksamkeit, auditive und visuelle Diskrimination und Konzentration.",
			"Der Index Verarbeitungsgeschwindigkeit liefert ein Maß für die Fähigkeit des Kindes, einfache visuelle Informationen schnell und korrekt zu erfassen, Entscheidungen zu treffen und Entscheidungen auszuführen. Die Leistung in der Verarbeitungsgeschwindigkeit steht in Beziehung zum visuellen Scanning, zur visuellen Diskrimination, zum Kurzzeitgedächtnis, zur visuomotorischen Koordination und zur Konzentration.",
			"Der Gesamt-IQ stellt das zuverlässigste Maß für das allgemeine intellektuelle Niveau dar. Er wird aus den Wertpunktsummen von sieben Untertests abgeleitet.",
	};

	private static boolean init = false;
	
	/**
	 * Sets the decimal separator, resolves and creates the user directory, then loads
	 * DatabaseInfo; run it before getUserDir() so the directory is set.
	 */
	public static void init() {
		if (init) return;
		
		DFS.setDecimalSeparator('.');

		// A default is derived only while userdir is empty, so a path adopted from dbInfo on an
		// earlier call is kept.
		if (userdir.length() == 0) {
			// Any os.name containing "win" selects the APPDATA folder; otherwise the Mac check
			// picks ~/Library/WISC-V, and every other system gets ~/WISC-V.
			if (System.getProperty("os.name").toLowerCase().indexOf("win") > -1) {
				userdir = System.getenv("APPDATA") + File.separator + "WISC-V";
			} else {
				if (MAC) {
					userdir = System.getProperty("user.home") + File.separator + "Library" + File.separator + "WISC-V";
				} else {
					userdir = System.getProperty("user.home") + File.separator + "WISC-V";
				}
			}
		}

		if (!(new File(userdir).exists())) {
			boolean success = (new File(userdir)).mkdirs();
			// On a Mac, a directory that could not be created, such as a path kept from dbInfo, is
			// replaced by the default Library folder and creation is tried once more.
			if (!success && MAC) {
				userdir = System.getProperty("user.home") + File.separator + "Library" + File.separator + "WISC-V";	
				if (!(new File(userdir).exists())) success = (new File(userdir)).mkdirs();
				
			}
			if (!success) {
				// Needs at least one existing frame; with none, getFrames()[0] throws
				// ArrayIndexOutOfBoundsException.
				JOptionPane.showMessageDialog(JFrame.getFrames()[0], "Es konnte kein Nutzerverzeichnis angelegt werden.", "Fehler!", JOptionPane.ERROR_MESSAGE);
			}
		}
		// Runs even when directory creation failed, because the stored database path may point
		// somewhere else.
		try {
			dbInfo = DatabaseInfo.getInstance();
			// With no stored path, the directory chosen above is written into dbInfo; otherwise
			// the stored path wins and getUserDir() returns it, even though it was not checked or
			// created above.
			if (dbInfo.getPath().length() == 0) {
				dbInfo.setPath(userdir);
			} else {
				userdir = dbInfo.getPath();	
			}
		} catch (IOException e) {
			// On IOException the stack trace is printed and a fresh DatabaseInfo pointing at
			// userdir takes over; no dialog is shown.
			dbInfo = new DatabaseInfo();
			dbInfo.setPath(userdir);
			e.printStackTrace();
		}
	}

	/**
	 * Returns "" until init() has run.
	 */
	public static String getUserDir() {
		return userdir;
	}
	
	/**
	 * Bands: below 70 gives index 4, 70-84 gives 3, 85-114 gives 2, 115-129 gives 1, and 130 or
	 * above gives 0; for example 115 fails the first three tests and returns INTERPRETATION[1],
	 * while any negative value falls into the lowest band.
	 */
	public static String getInterpretation(int index){

		if (index < 70){
			return INTERPRETATION[4];
		} else if (index < 85){
			return INTERPRETATION[3];
		} else if (index < 115){
			return INTERPRETATION[2];
		} else if (index < 130){
			return INTERPRETATION[1];
		} else {
			return INTERPRETATION[0];
		}
	}
	
	/**
	 * Same thresholds as getInterpretation but returns the inflected form; a change to the bands
	 * must be made in all three methods.
	 */
	public static String getFlectedInterpretation(int index){

		if (index < 70){
			return FLECTED_INTERPRETATION[4];
		} else if (index < 85){
			return FLECTED_INTERPRETATION[3];
		} else if (index < 115){
			return FLECTED_INTERPRETATION[2];
		} else if (index < 130){
			return FLECTED_INTERPRETATION[1];
		} else {
			return FLECTED_INTERPRETATION[0];
		}
	}
	
	/**
	 * Same bands again, returning the forms from FLECTED_INTERPRETATION2; a score of 100 returns
	 * index 2.
	 */
	public static String getFlectedInterpretation2(int index){

		if (index < 70){
			return FLECTED_INTERPRETATION2[4];
		} else if (index < 85){
			return FLECTED_INTERPRETATION2[3];
		} else if (index < 115){
			return FLECTED_INTERPRETATION2[2];
		} else if (index < 130){
			return FLECTED_INTERPRETATION2[1];
		} else {
			return FLECTED_INTERPRETATION2[0];
		}
	}
}

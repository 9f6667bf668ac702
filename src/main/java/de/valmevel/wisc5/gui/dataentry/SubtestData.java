/*
 * Builds and runs a Swing form for entering one test session: header data (test date, tester,
 * school, location, grade, school form), one raw score per entry of TestLabel.SUBTEST, and the
 * evaluation settings held in signValues, compValues and confidence. The constructors either load
 * the settings from TestLabel.PREFS for a new session of a person, or fill the whole form from an
 * existing TestSession through setValues. getData reverses this. checkAge turns the chooser's date
 * into year, month and day and derives the age from the person's stored birthday. Then the raw
 * scores are parsed, checkValues runs consistency checks, and only then are the header and
 * settings copied into the result. reset clears the form and reloads the preference defaults.
 */
package de.valmevel.wisc5.gui.dataentry;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.debug.FormDebugPanel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.toedter.calendar.JDateChooser;

import de.valmevel.icons.IconManager;
import de.valmevel.tools.gui.documents.IntegerDocument;
import de.valmevel.wisc5.computation.AgeCalculator;
import de.valmevel.wisc5.computation.DatabaseConnector;
import de.valmevel.wisc5.computation.DateException;
import de.valmevel.wisc5.data.MyFocusTraversalPolicy;
import de.valmevel.wisc5.data.TestLabel;
import de.valmevel.wisc5.data.TestSession;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class SubtestData {
    /**
     * Root panel of the form, handed out by getPanel; it is also the parent of every message
     * dialog shown here and the focus cycle root.
     */
    private final JPanel editor = new FormDebugPanel();

    private final JLabel title = new JLabel("Rohwerte");

    /**
     * The display pattern dd.MM.yyyy matches the pattern getTestDate uses to format the date back
     * into its parts.
     */
    private final JDateChooser testDate = new JDateChooser("dd.MM.yyyy", "##.##.####", '-');

    private JTextField testerField;
    private JTextField locationField;
    private JTextField schoolField;
    private JComboBox<String> gradeBox;
    private JComboBox<String> degreeBox;
    /**
     * Set only by a successful checkAge and cleared by reset; testday holds [year, month, day] as
     * built by getTestDate.
     */
    private int[] testday;
    /**
     * checkValues reads its first element and compares it with 8 to pick the stricter range check.
     */
    private int[] age;
    /**
     * Both arrays are indexed like TestLabel.SUBTEST; the layout addresses indices up to 27
     * directly, so SUBTEST needs at least 28 entries.
     */
    private final JTextField[] dataField = new JTextField[TestLabel.SUBTEST.length];
    private final JLabel[] dataLabel = new JLabel[TestLabel.SUBTEST.length];
    private long personid = -1;
    /**
     * Stays -1 for a new session; initComponents only uses it to decide whether the date chooser
     * gets the initial focus.
     */
    private long sessionid = -1;
    /**
     * Seven significance and four comparison settings, read from the preference keys significance1
     * to significance7 and comparison1 to comparison4; the initial 1s only fix the array lengths.
     */
    private int[] signValues = {1, 1, 1, 1, 1, 1, 1};
    private int[] compValues = {1, 1, 1, 1};
    private int confidence = 0;

    /**
     * New session: settings come from the preferences before the components are built.
     */
    public SubtestData(long personID) {
        for (int i = 0; i < signValues.length; i++) {
            signValues[i] = TestLabel.PREFS.getInt("significance" + (i + 1), 1);
        }
        for (int i = 0; i < compValues.length; i++) {
            compValues[i] = TestLabel.PREFS.getInt("comparison" + (i + 1), 1);
        }
        confidence = TestLabel.PREFS.getInt("confidence", 0);
        personid = personID;
        initComponents();
    }

    /**
     * Existing session: no preferences are read because setValues overwrites every setting from
     * the session; initComponents must run first, since setValues writes into the fields it
     * creates.
     */
    public SubtestData(TestSession session) {
        personid = session.getPersonID();
        sessionid = session.getTestSessionID();
        initComponents();
        setValues(session);
    }

    /**
     * Lets the anonymous listener below pass the enclosing instance, where a plain this would mean
     * the listener.
     */
    private SubtestData getMe() {
        return this;
    }

    private void initComponents() {
        // Preset to today before the property listener is attached, so this call does not trigger
        // checkAge.
        testDate.setDate(new Date(System.currentTimeMillis()));
        testerField = new JTextField(16);
        locationField = new JTextField(16);
        schoolField = new JTextField(16);
        gradeBox = new JComboBox<>(TestLabel.GRADE);
        degreeBox = new JComboBox<>(TestLabel.SCHOOLFORM);
        // Style 1 is Font.BOLD.
        title.setFont(new java.awt.Font("Dialog", 1, 28));
        testDate.setToolTipText("Bitte geben Sie den Testdatum im Format TT.MM.JJJJ ein.");
        // The listener fires for any property change of the chooser; the guard skips a missing
        // date and dates at or before the epoch before checkAge, which may show its own dialogs.
        testDate.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (testDate.getDate() != null && testDate.getDate().getTime() > 0) {
                    checkAge();
                }
            }

        });

        final JButton signButton = new JButton(IconManager.getImageIcon("settings_big.png"));

        signButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // The form must sit inside a JFrame; the frame becomes the dialog's owner and the
                // reference for centering.
                JFrame f = (JFrame) SwingUtilities.getRoot(signButton); // JFrame anfragen
                JDialog dialog = new JDialog(f, "Auswertungseinstellungen", true);
                // The settings arrays are passed as they are, not copied.
                ConfidencePanel cp =
                        new ConfidencePanel(dialog, getMe(), compValues, signValues, confidence);
                dialog.setContentPane(cp);
                dialog.setIconImage(IconManager.getImage("settings_small.png"));
                dialog.pack();
// Dialog zentriert anzeigen
                int posY = ((f.getY() + f.getHeight() / 2) - (dialog.getHeight() / 2));
                int posX = ((f.getX() + f.getWidth() / 2) - (dialog.getWidth() / 2));
                dialog.setLocation(posX, posY);
                // The dialog is modal, so this call blocks until it is closed.
                dialog.setVisible(true);
            }
        });
        signButton.setText("Auswertungseinstellungen");

        // Deferred so that the focus request runs after construction has finished; sessionid is
        // already set by the session constructor at this point, so only new sessions focus the
        // date.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                try {
                    if (sessionid == -1) {
                        testDate.requestFocus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        initDataFields();
        // Focus order: date, tester, school, location, grade, school form, then every raw score
        // field in index order. It differs from the visual order, where school sits to the right
        // of the date. The list ends with testDate again, so the chooser appears twice.
        ArrayList<Component> cList = new ArrayList<Component>();

        cList.add(testDate);
        cList.add(testerField);
        cList.add(schoolField);
        cList.add(locationField);
        cList.add(gradeBox);
        cList.add(degreeBox);

        for (int i = 0; i < dataField.length; i++) {
            cList.add(dataField[i]);
        }
        cList.add(testDate);
        editor.setFocusCycleRoot(true);

        Component[] myFocusOrderList = new Component[cList.size()];
        for (int i = 0; i < cList.size(); i++) {
            myFocusOrderList[i] = cList.get(i);
        }

        editor.setFocusTraversalPolicy(new MyFocusTraversalPolicy(myFocusOrderList));

        // Thirteen columns hold three label/field pairs in columns 2/4, 6/8 and 10/12. Of the 43
        // rows, only even rows carry content; rows 9 to 14 have zero height, and row 28 holds
        // nothing.
        FormLayout layout = new FormLayout(
                "3dlu:grow, 140px:grow, 2dlu, 80px:grow, 10dlu, 140px:grow, 2dlu, 80px:grow, 10dlu, 140px:grow, 2dlu, 80px:grow, 3dlu:grow",
                "3dlu, p, 10dlu, pref, 3dlu, pref, 3dlu, pref, 0px, 0px, 0px, 0px, 0px, 0px, 20dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref,"
                        + "20dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu");
        CellConstraints cc = new CellConstraints();

        PanelBuilder pb = new PanelBuilder(layout, editor);
        editor.setOpaque(true);
        // Title and settings button share the same cell span; the alignments (center and right)
        // keep them apart.
        pb.add(title, cc.xyw(2, 2, 11, "center, top"));
        pb.add(signButton, cc.xyw(2, 2, 11, "right, top"));
        pb.addSeparator("Angaben zur Testung", cc.xyw(2, 4, 11));
        pb.addLabel("Testdatum", cc.xy(2, 6, "right, top"));
        pb.addLabel("Testleiter", cc.xy(2, 8, "right, top"));
        pb.add(testDate, cc.xy(4, 6, "fill, top"));
        pb.add(testerField, cc.xy(4, 8, "left, top"));
        pb.addLabel("Ort", cc.xy(6, 8, "right, top"));
        pb.addLabel("Schule", cc.xy(6, 6, "right, top"));
        pb.add(schoolField, cc.xy(8, 6, "left, top"));
        pb.add(locationField, cc.xy(8, 8, "left, top"));
        pb.addLabel("Klassenstufe", cc.xy(10, 6, "right, top"));
        pb.addLabel("Schulform", cc.xy(10, 8, "right, top"));
        pb.add(gradeBox, cc.xy(12, 6, "left, top"));
        pb.add(degreeBox, cc.xy(12, 8, "left, top"));
        pb.addSeparator("Rohwertsummen der Untertests", cc.xyw(2, 16, 7));
        // Raw scores 0 to 9 fill two column pairs of five rows, e.g. i=2 puts entry 2 at columns
        // 2/4 and entry 7 at columns 6/8 in row 18 + 4 = 22.
        for (int i = 0; i < 5; i++) {
            try {
                pb.add(dataLabel[i], cc.xy(2, 18 + (i * 2), "right, center"));
                pb.add(dataField[i], cc.xy(4, 18 + (i * 2), "left, center"));
                pb.add(dataLabel[i + 5], cc.xy(6, 18 + (i * 2), "right, center"));
                pb.add(dataField[i + 5], cc.xy(8, 18 + (i * 2), "left, center"));
            } catch (Exception e) {
            }
        }

        pb.addSeparator("Optionale Untertests", cc.xyw(10, 16, 3));
        // Optional subtests 10 to 14 use the third column pair in the same rows 18 to 26.
        for (int i = 0; i < 5; i++) {
            try {
                pb.add(dataLabel[i + 10], cc.xy(10, 18 + (i * 2), "right, center"));
                pb.add(dataField[i + 10], cc.xy(12, 18 + (i * 2), "left, center"));
            } catch (Exception e) {
            }
        }
        // Process values 15 to 19 go in rows 32 to 40 of the first pair; 20 and 21 go in the
        // second pair.
        pb.addSeparator("Prozesswerte", cc.xyw(2, 30, 7));
        pb.add(dataLabel[15], cc.xy(2, 32, "right, center"));
        pb.add(dataField[15], cc.xy(4, 32, "left, center"));
        pb.add(dataLabel[16], cc.xy(2, 34, "right, center"));
        pb.add(dataField[16], cc.xy(4, 34, "left, center"));
        pb.add(dataLabel[17], cc.xy(2, 36, "right, center"));
        pb.add(dataField[17], cc.xy(4, 36, "left, center"));
        pb.add(dataLabel[18], cc.xy(2, 38, "right, center"));
        pb.add(dataField[18], cc.xy(4, 38, "left, center"));
        pb.add(dataLabel[19], cc.xy(2, 40, "right, center"));
        pb.add(dataField[19], cc.xy(4, 40, "left, center"));

        pb.add(dataLabel[20], cc.xy(6, 32, "right, center"));
        pb.add(dataField[20], cc.xy(8, 32, "left, center"));
        pb.add(dataLabel[21], cc.xy(6, 34, "right, center"));
        pb.add(dataField[21], cc.xy(8, 34, "left, center"));

        // Entries 22 to 27 fill rows 32 to 42 of the third column pair.
        pb.addSeparator("Längste Zahlenspannen und Folgen", cc.xyw(10, 30, 3));

        pb.add(dataLabel[22], cc.xy(10, 32, "right, center"));
        pb.add(dataField[22], cc.xy(12, 32, "left, center"));
        pb.add(dataLabel[23], cc.xy(10, 34, "right, center"));
        pb.add(dataField[23], cc.xy(12, 34, "left, center"));

        pb.add(dataLabel[24], cc.xy(10, 36, "right, center"));
        pb.add(dataField[24], cc.xy(12, 36, "left, center"));
        pb.add(dataLabel[25], cc.xy(10, 38, "right, center"));
        pb.add(dataField[25], cc.xy(12, 38, "left, center"));
        pb.add(dataLabel[26], cc.xy(10, 40, "right, center"));
        pb.add(dataField[26], cc.xy(12, 40, "left, center"));
        pb.add(dataLabel[27], cc.xy(10, 42, "right, center"));
        pb.add(dataField[27], cc.xy(12, 42, "left, center"));

    }

    /**
     * The local testday and age shadow the fields, which are overwritten only on success, so a
     * failed check leaves the earlier values in place. A null from getTestDate means no date or a
     * rejected one; getTestDate has already shown any message.
     */
    private boolean checkAge() {
        int[] testday = getTestDate();
        if (testday == null) {
            return false;
        }

        int[] birthday = DatabaseConnector.getInstance().getPerson(personid).getBirthDay();
        int[] age;
        try {
            age = AgeCalculator.computeAge(birthday, testday);
        } catch (DateException e) {
            JOptionPane.showMessageDialog(editor,
                    "Bei der Berechnung des Alters ist ein Fehler aufgetreten.\n\nFehlermeldung:\n" + e.getMessage(), "Altersberechnung",
                    JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            // Deferred so that the focus returns to the date chooser after the error dialog has
            // closed and pending events have run.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    try {
                        testDate.requestFocus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            return false;
        }
        // Both fields are stored together, so getData can rely on them after a true result.
        this.age = age;
        this.testday = testday;
        editor.revalidate();
        return true;
    }

    /**
     * GregorianCalendar months are zero-based, so the stored 1-based month is reduced by one, e.g.
     * [2016, 3, 15] becomes 15 March 2016.
     */
    private void setValues(TestSession session) {
        testDate.setDate(new Date(
                new GregorianCalendar(session.getTestDay(0), session.getTestDay(1) - 1, session.getTestDay(2)).getTimeInMillis()));
        testerField.setText(session.getTester());
        locationField.setText(session.getLocation());
        schoolField.setText(session.getSchoolName());
        // Grade and school form are kept as combo indices, matching getSelectedIndex in getData,
        // so the order of TestLabel.GRADE and TestLabel.SCHOOLFORM must not change.
        gradeBox.setSelectedIndex(session.getGrade());
        degreeBox.setSelectedIndex(session.getDegree());
        for (int i = 0; i < signValues.length; i++) {
            signValues[i] = session.getSignificance(i);
        }
        for (int i = 0; i < compValues.length; i++) {
            compValues[i] = session.getComparison(i);
        }
        confidence = session.getConfidence();
        // Fills age and testday from the loaded date, so getData works without the user touching
        // the date.
        checkAge();
        for (int i = 0; i < dataField.length; i++) {
            // Values of -1 or below count as absent and leave the field empty.
            if (session.getRawData(i) > -1) {
                dataField[i].setText("" + session.getRawData(i));
            }
        }
    }

    /**
     * Returns null when the date or age cannot be determined or when checkValues reports problems;
     * both cases have already been shown to the user.
     */
    public TestSession getData() {
        TestSession session = new TestSession();
        // Runs before the raw scores are copied because checkValues reads session.getAge().
        boolean ageSuccess = checkAge();
        if (!ageSuccess) {
            return null;
        }
        for (int i = 0; i < dataField.length; i++) {
            try {
                // A field that does not parse is skipped, so that entry keeps the TestSession
                // default, and checkValues only examines values above -1.
                session.setRawData(i, Integer.parseInt(dataField[i].getText()));
            } catch (NumberFormatException e1) {
// Leere oder ungültige Eingaben werden nicht übernommen
            }
        }
        session.setAge(age);

        String check = checkValues(session);
        if (check.length() > 0) {
            JOptionPane.showMessageDialog(editor,
                    "Bei der Prüfung der eingegebenen Wert haben sich die folgenden Probleme ergeben:\n\n" + check,
                    "Konsistenzprüfung: Fehlerhafte Werte", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        session.setTestDay(testday);
        session.setTester(testerField.getText());
        session.setLocation(locationField.getText());
        session.setSchoolName(schoolField.getText());
        session.setGrade(gradeBox.getSelectedIndex());
        session.setDegree(degreeBox.getSelectedIndex());
        for (int i = 0; i < signValues.length; i++) {
            session.setSignificance(i, signValues[i]);
        }
        for (int i = 0; i < compValues.length; i++) {
            session.setComparison(i, compValues[i]);
        }
        session.setConfidence(confidence);

        return session;
    }

    /**
     * Collects one message line per problem; an empty string means every check passed. The per-age
     * check is needed only for children under 8: each field already limits input to the larger
     * 8–16 maximum. For example, with a 6–7 maximum of 20 and an 8–16 maximum of 30, a
     * seven-year-old's 25 passes the field but is reported here.
     */
    private String checkValues(TestSession session) {
        String check = "";
        for (int i = 0; i < session.getRawData().length; i++) {
            if ((session.getRawData(i) > -1) && (session.getAge()[0] < 8) && (session.getRawData(i) > TestLabel.SUBTEST_RANGE6_7[i])) {
                check += "- Der Wert zu " + TestLabel.SUBTEST_SHORT[i] + " liegt außerhalb des Wertebereichs dieses Alters.\n";
            }
        }

        if (session.getRawData(22) == 1) {
            check += "- Im Untertest 'Längste Zahlenspanne - Vorwärts' ist ein Wert von 1 nicht zulässig.\n";
        }

        if (session.getRawData(26) == 1) {
            check += "- Im Untertest 'Längste Bilderfolge - Antwort' ist ein Wert von 1 nicht zulässig.\n";
        }
        // When all four are present, entry 3 must equal the sum of entries 17, 18 and 19, e.g. 10
        // + 8 + 6 must give 24.
        if ((session.getRawData(3) > -1) && (session.getRawData(17) > -1) && (session.getRawData(18) > -1) && (session.getRawData(19) > -1)
                && (session.getRawData(3)) != ((session.getRawData(17)) + (session.getRawData(18)) + (session.getRawData(19)))) {
            check += "- Die Summe der Prozesswerte 'Zahlen nachsprechen vorwärts, rückwärts und sequentiell' ergibt nicht den Wert des Untertests 'Zahlen nachsprechen'.\n";
        }
        // Likewise entry 12 must equal entries 20 plus 21 when all three are present.
        if ((session.getRawData(12) > -1) && (session.getRawData(20) > -1) && (session.getRawData(21) > -1)
                && (session.getRawData(12)) != ((session.getRawData(20)) + (session.getRawData(21)))) {
            check += "- Die Summe der Prozesswerte 'Durchstreichtest strukturiert & unstrukturiert' ergibt nicht den Wert des 'Durchstreichtests'.\n";
        }

        return check;
    }

    private void initDataFields() {

        for (int i = 0; i < TestLabel.SUBTEST.length; i++) {
            dataLabel[i] = new JLabel(TestLabel.SUBTEST[i]);

            dataField[i] = new JTextField(3);

            String tooltip;
            int range;

            // The tooltip shows one range when both age ranges agree, otherwise both. The field
            // limit is always the 8–16 maximum, leaving the younger range to checkValues.
            if (TestLabel.SUBTEST_RANGE6_7[i] == TestLabel.SUBTEST_RANGE8_16[i]) {
                tooltip = "Untertest: " + TestLabel.SUBTEST[i] + "\nGültiger Wertebereich: 0 bis " + TestLabel.SUBTEST_RANGE6_7[i];
                range = TestLabel.SUBTEST_RANGE6_7[i];
            } else {
                tooltip = "Untertest: " + TestLabel.SUBTEST[i] + "\nGültiger Wertebereich: 0 bis "
                        + TestLabel.SUBTEST_RANGE6_7[i] + " (6 bis 7 Jahre)\nGültiger Wertebereich: 0 bis " + TestLabel.SUBTEST_RANGE8_16[i]
                        + " (8 bis 16 Jahre)";
                range = TestLabel.SUBTEST_RANGE8_16[i];
            }

            // Entries 23, 26 and 27, and the entry labelled 'Längste Zahlenspanne - Sequenziell',
            // get an IntegerDocument with a list of strings. The labelled entry is matched by its
            // text, not its index, so it keeps this setup wherever it sits in SUBTEST. All other
            // fields use the three-argument form with a fixed 3.
            if (i == 23) {
                dataField[i].setDocument(new IntegerDocument(dataField[i], range, new String[]{"1"}));
            } else if (TestLabel.SUBTEST[i].equals("Längste Zahlenspanne - Sequenziell")) {
                dataField[i].setDocument(new IntegerDocument(dataField[i], range, new String[]{"1"}));
            } else if (i == 27) {
                dataField[i].setDocument(new IntegerDocument(dataField[i], range, new String[]{"1"}));
            } else if (i == 26) {
                dataField[i].setDocument(new IntegerDocument(dataField[i], range,
                        new String[]{"3", "7", "9", "11"}));
            } else {
                dataField[i].setDocument(new IntegerDocument(dataField[i], 3, range));
            }
            dataField[i].setToolTipText(tooltip);
            dataLabel[i].setToolTipText(tooltip);
        }

    }

    /**
     * @return the editor
     */
    public JPanel getPanel() {
        return editor;
    }

    /**
     * Formats the date as dd.MM.yyyy and splits it at the dots, so the parts come in day, month,
     * year order. They are returned as [year, month, day], e.g. 05.03.2017 gives [2017, 3, 5].
     * Each failed range check shows its message and then throws to reach the common null return.
     */
    private int[] getTestDate() {
        testDate.setBackground(Color.white);
        if (testDate.getDate() == null) {
            return null;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        String[] date = dateFormat.format(testDate.getDate()).split("\\.");
        int[] testday = new int[3];
        // The catch also turns a part that fails to parse into a null result.
        try {
            testday[0] = Integer.valueOf(date[2]);
            testday[1] = Integer.valueOf(date[1]);
            testday[2] = Integer.valueOf(date[0]);
            if (testday[0] < 2014 || testday[0] > 2050) {

                JOptionPane.showMessageDialog(editor, "Die Jahresangaben müssen zwischen 2014 und 2050 liegen.", "Datum",
                        JOptionPane.ERROR_MESSAGE);
                throw new Exception();
            }
            if (testday[1] < 1 || testday[1] > 12) {

                JOptionPane.showMessageDialog(editor, "Die Monatsangaben müssen zwischen 1 und 12 liegen.", "Datum",
                        JOptionPane.ERROR_MESSAGE);
                throw new Exception();
            }
            if (testday[2] < 1 || testday[2] > 31) {

                JOptionPane.showMessageDialog(editor, "Die Tagesangaben müssen zwischen 1 und 31 liegen.", "Datum",
                        JOptionPane.ERROR_MESSAGE);
                throw new Exception();
            }
            return testday;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only the date reset and the focus request are deferred; the rest runs immediately. personid
     * and sessionid stay as they are, and the settings return to the preference values used by the
     * new-session constructor.
     */
    public void reset() {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                try {
                    testDate.setDate(new Date());
                    testDate.requestFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        testerField.setText("");
        locationField.setText("");
        schoolField.setText("");
        gradeBox.setSelectedIndex(0);
        degreeBox.setSelectedIndex(0);

        for (int i = 0; i < dataField.length; i++) {
            dataField[i].setText("");
        }
        // Until the next successful checkAge, getData recomputes both from the date.
        age = null;
        testday = null;
        for (int i = 0; i < signValues.length; i++) {
            signValues[i] = TestLabel.PREFS.getInt("significance" + (i + 1), 1);
        }
        for (int i = 0; i < compValues.length; i++) {
            compValues[i] = TestLabel.PREFS.getInt("comparison" + (i + 1), 1);
        }
        confidence = TestLabel.PREFS.getInt("confidence", 0);

    }

    /**
     * Stores the given arrays themselves rather than copying them. The parameter order
     * (confidence, comparison, significance) differs from the order passed to ConfidencePanel.
     */
    protected void setSignValues(int confidence, int[] comparison, int[] significance) {
        signValues = significance;
        this.confidence = confidence;
        compValues = comparison;
    }

}

/*
 * Builds a Swing form for entering a test session's date, tester, school, location, grade, school
 * form and the raw score of each subtest, and converts those entries back into a TestSession. Each
 * constructor builds the components with initComponents. The session constructor then fills them
 * with setValues. Both then queue the registration of a date listener that recomputes the age
 * through checkAge. getData checks the date and age again, parses every raw score field, runs the
 * consistency rules of checkValues, and copies the header fields and evaluation settings into the
 * session only if nothing was reported. The significance, comparison and confidence settings live
 * in fields that the settings dialog can replace through setSignValues and that reset restores
 * from preferences.
 */
package de.valmevel.wisc5.gui.dataentry;

import com.jgoodies.forms.builder.PanelBuilder;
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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class provides access to data entry for raw values of the different subtests.
 */
public class SubtestData2 {

    //ID of the person
    private long personid = -1;

    //ID of the session, -1 for a new session
    private long sessionid = -1;

    //Properties for sign and comparison testing
    private int[] signValues = {1, 1, 1, 1, 1, 1, 1};
    /**
     * There are seven significance values and four comparison values, and both default to 1. The
     * new-session constructor and reset read them from TestLabel.PREFS, setValues reads them from
     * the stored session, and setSignValues replaces the array references themselves.
     */
    private int[] compValues = {1, 1, 1, 1};
    /**
     * Confidence index, read from the preference key "confidence" with default 0 or taken from a
     * stored session.
     */
    private int confidence = 0;

    /**
     * Root panel returned by getPanel. It is the focus cycle root for the custom traversal order
     * and the parent of every error dialog shown here.
     */
    private final JPanel editor = new JPanel();
    private final JLabel title = new JLabel("Rohwerte");

    /**
     * Formats the date as day.month.year through an input mask whose unfilled positions show '-'.
     * getTestDate relies on this same dd.MM.yyyy pattern when it splits the date.
     */
    private final JDateChooser testDate = new JDateChooser("dd.MM.yyyy", "##.##.####", '-');
    private JTextField testerField;
    private JTextField locationField;
    private JTextField schoolField;
    private JComboBox<String> gradeBox;
    private JComboBox<String> degreeBox;
    
    /**
     * Set only when checkAge succeeds and cleared by reset. testday is {year, month, day} as built
     * by getTestDate, and getData uses both arrays right after its own checkAge call has refreshed
     * them.
     */
    private int[] testday;
    private int[] age;

    /**
     * Both arrays hold one entry per TestLabel.SUBTEST name. Index i of dataField is exchanged
     * with raw value i of a TestSession in setValues and getData.
     */
    private final JTextField[] dataField = new JTextField[TestLabel.SUBTEST.length];
    private final JLabel[] dataLabel = new JLabel[TestLabel.SUBTEST.length];


    /**
     * Constructor for SubtestData with new data (default values)
     *
     * @param personID The person's ID in the database
     */
    public SubtestData2(long personID) {
        //Get value for significance testing
        for(int i = 0; i < this.signValues.length; i++) {
            // Preference keys are 1-based, so array slot 0 reads "significance1" and slot 6 reads
            // "significance7". Each falls back to 1 when the key is absent.
            this.signValues[i] = TestLabel.PREFS.getInt("significance" + (i+1),1);
        }

        //Get value for prognosis testing
        for(int i = 0; i < this.compValues.length; i++) {
            // Same scheme as above with the keys "comparison1" to "comparison4".
            this.compValues[i] = TestLabel.PREFS.getInt("comparison" + (i+1),1);
        }

        //Get confidence value
        this.confidence = TestLabel.PREFS.getInt("confidence", 0);

        // checkAge looks up the birthday of this person ID through DatabaseConnector, so the ID
        // must be set before any age check.
        this.personid = personID;
        // initComponents sets the date to the current time while no date listener exists yet, so
        // no age check happens here.
        initComponents();
        // Any exception thrown while registering the listener is dropped here, whereas the session
        // constructor prints its stack trace.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    testDate.addPropertyChangeListener("date", new PropertyChangeListener() {
                        public void propertyChange(PropertyChangeEvent evt) {
                            // The listener is registered only after the constructor has finished
                            // and the EDT has run initComponents/setValues. As a result, the
                            // setDate calls made during construction do not trigger checkAge and
                            // its error dialogs. An epoch-or-earlier date (time <= 0) is ignored; a
                            // cleared date (null) is reported by checkAge.
                            if(testDate.getDate() == null || testDate.getDate().getTime() > 0) checkAge();
                        }
                    });
                } catch (Exception ex) {}
            }
        });
    }

    /**
     * Constructor for SubtestData with existing data from the database.
     *
     * @param session The TestSession that contains the desired test data
     */
    public SubtestData2(TestSession session) {
        // sessionid differs from -1 here, which stops initComponents from moving focus to the date
        // field.
        this.personid = session.getPersonID();
        this.sessionid = session.getTestSessionID();
        initComponents();
        // The stored settings overwrite the initial 1 values, because this constructor never reads
        // the preferences. setValues also calls checkAge itself, since the date listener is not
        // attached yet.
        setValues(session);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    testDate.addPropertyChangeListener("date", new PropertyChangeListener() {
                        public void propertyChange(PropertyChangeEvent evt) {
                            // Same filter as in the new-session constructor: a null date still
                            // reaches checkAge so that its dialog can report it, while a time at
                            // or before the epoch is ignored.
                            if(testDate.getDate() == null || testDate.getDate().getTime() > 0) checkAge();
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Inside the anonymous ActionListener, "this" would be the listener itself, so this helper
     * supplies the enclosing form to ConfidencePanel2.
     */
    private SubtestData2 getMe()
    {
      return this;
    }

    private void initComponents() {
        // Default for a new session; setValues replaces it with the stored test day.
        this.testDate.setDate(new Date(System.currentTimeMillis()));
        this.testerField = new JTextField(16);
        this.locationField = new JTextField(16);
        this.schoolField = new JTextField(16);
        // Both combo boxes are filled from fixed TestLabel arrays. Only the selected index is
        // stored in and restored from the session.
        this.gradeBox = new JComboBox<>(TestLabel.GRADE);
        this.degreeBox = new JComboBox<>(TestLabel.SCHOOLFORM);
        this.title.setFont(new Font("Dialog",Font.BOLD,28));
        this.testDate.setToolTipText("Bitte geben Sie den Testdatum im Format TT.MM.JJJJ ein.");

        //Button for the evaluation settings
        final JButton signButton = new JButton(IconManager.getImageIcon("settings_big.png"));
        // Opens a modal settings dialog and hands it this form together with the current
        // comparison and significance arrays and the confidence value. setSignValues is the method
        // here that replaces those three settings.
        signButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                //Get frame for allignment
                JFrame f = (JFrame) SwingUtilities.getRoot(signButton);

                JDialog dialog = new JDialog(f, "Auswertungseinstellungen", true);
                ConfidencePanel2 cp = new ConfidencePanel2(dialog, getMe(), compValues, signValues, confidence);
                dialog.setContentPane(cp);
                dialog.setIconImage(IconManager.getImage("settings_small.png"));
                dialog.pack();
                // Centers the dialog on the frame. For example, a frame at x=100 with width 800
                // and a dialog of width 300 gives posX = 100 + 400 - 150 = 350.
                int posY = f.getY() + f.getHeight()/2 - dialog.getHeight()/2;
                int posX = f.getX() + f.getWidth()/2 - dialog.getWidth()/2;
                dialog.setLocation(posX,posY);
                // The dialog is modal, so this call blocks until it closes.
                dialog.setVisible(true);
            }
        });
        signButton.setFont(new Font("Dialog",Font.BOLD,12));
        signButton.setText("   AUSWERTUNGSEINSTELLUNGEN   ");

        //Call focus request
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    // Focus moves to the date only for a new session. The request is deferred so
                    // that it runs after the panel has been laid out.
                    if(sessionid == -1) testDate.requestFocus();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Must run before the lines below, because they index into dataField and attach listeners
        // to it.
        initDataFields();
        // Fields 3 and 12 are not typed in. The listeners below fill field 3 with the sum of
        // fields 17, 18 and 19, and field 12 with the sum of fields 20 and 21.
        dataField[3].setEnabled(false);
        dataField[12].setEnabled(false);
        DocumentListener doc1 = new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                sum();
            }
            public void removeUpdate(DocumentEvent e) {
                sum();
            }
            public void insertUpdate(DocumentEvent e) {
                sum();
            }
            // Recomputed on every edit of field 20 or 21. For example, "12" and "7" put "19" into
            // field 12, and clearing either field empties field 12.
            public void sum() {
                if (dataField[20].getText().length() != 0 && dataField[21].getText().length() != 0) {
                    dataField[12].setText("" + (Integer.parseInt(dataField[20].getText()) + Integer.parseInt(dataField[21].getText())));
                } else {
                    dataField[12].setText("");
                }
            }
        };
        dataField[20].getDocument().addDocumentListener(doc1);
        dataField[21].getDocument().addDocumentListener(doc1);
        DocumentListener doc2 = new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                sum();
            }
            public void removeUpdate(DocumentEvent e) {
                sum();
            }
            public void insertUpdate(DocumentEvent e) {
                sum();
            }
            public void sum() {
                // For example, 5, 6 and 4 in fields 17, 18 and 19 put "15" into field 3. If any of
                // the three is empty, field 3 is cleared.
                if (dataField[17].getText().length() != 0 && dataField[18].getText().length() != 0 && dataField[19].getText().length() != 0) {
                    dataField[3].setText("" + (Integer.parseInt(dataField[17].getText()) + Integer.parseInt(dataField[18].getText()) + Integer.parseInt(dataField[19].getText())));
                } else {
                    dataField[3].setText("");
                }
            }
        };
        dataField[17].getDocument().addDocumentListener(doc2);
        dataField[18].getDocument().addDocumentListener(doc2);
        dataField[19].getDocument().addDocumentListener(doc2);
        // Builds the focus order: the header components, then the data fields from the traversal
        // table, then the settings button, and finally the date chooser again.
        ArrayList<Component> cList = new ArrayList<>();
        cList.add(testDate);
        cList.add(testerField);
        cList.add(schoolField);
        cList.add(locationField);
        cList.add(gradeBox);
        cList.add(degreeBox);
        // Lists the data field indices column by column in the on-screen order, top to bottom.
        // Disabled fields 3 and 12 are left out, so focus never lands on them.
        int[] traversal = {0,15,16,1,2,17,22,18,23,19,24,
                4,5,6,7,8,25,26,
                9,10,11,27,20,21,13,14};
        for(int i = 0; i < traversal.length; i++) {
            cList.add(dataField[traversal[i]]);
        }
        cList.add(signButton);
        cList.add(testDate);
        // Makes the editor its own focus cycle, so the policy set below governs tabbing inside it.
        editor.setFocusCycleRoot(true);
        Component[] myFocusOrderList=new Component[cList.size()];
        for(int i=0; i<cList.size(); i++) myFocusOrderList[i] = cList.get(i);
        editor.setFocusTraversalPolicy(new MyFocusTraversalPolicy(myFocusOrderList));

        // The columns form three label/field pairs (labels in columns 2, 6 and 10, fields in 4, 8
        // and 12) separated by 10dlu gaps and framed by growing margins. The rows hold the title
        // in row 2, the first separator in row 4, header fields in rows 6 and 8, spacers up to row
        // 15, the second separator in row 16, and then alternating pref and 1dlu rows, so every
        // data row has an even number from 18 on.
        FormLayout layout = new FormLayout(
                "3dlu:grow, " +
                "140px:grow, 2dlu, 80px:grow, 10dlu, " +
                "140px:grow, 2dlu, 80px:grow, 10dlu, " +
                "140px:grow, 2dlu, 80px:grow, 3dlu:grow",  //Columns
                "3dlu, "+ //Dummy
                "p, 5dlu, " +
                "pref, 3dlu, "+ //Header
                "pref, 3dlu, pref, " +
                "0dlu, 0dlu, 0dlu, 1dlu, 1dlu, 1dlu, 1dlu, "+
                "pref, 1dlu, "+
                "pref, 1dlu, "+
                "pref, 1dlu, "+
                "pref, 1dlu, "+
                "pref, 1dlu, "+
                "pref, 1dlu, "+
                "pref, 1dlu, "+
                "pref, 1dlu, "+
                "pref, 1dlu, "+
                "pref, 1dlu, "+
                "pref, 1dlu, "+
                "pref, 1dlu, "+
                "pref, 1dlu, "+
                "pref, 1dlu, "+
                "pref, 1dlu, "+
                "pref, 1dlu, "+
                "pref, 1dlu, "+
                "pref, 1dlu, "+
                "pref, 1dlu, "+
                "pref, 1dlu, "+
                "pref, 1dlu");
        // Gives the header and data rows one common height, so the three columns of fields line up
        // even where a row holds a different component type.
        layout.setRowGroups(new int[][]{{4, 6, 8, 16, 18, 20,
            22, 24, 26, 28, 30, 32, 34, 36, 38, 40, 42,44, 46}});
        final CellConstraints cc = new CellConstraints();
        final PanelBuilder pb = new PanelBuilder(layout, editor);

        editor.setOpaque(true);

        //Add components to pb
        pb.add(title, cc.xyw(2,2,11,"center, center"));
        // Shares row 2 and its column span with the centered title, but is right-aligned, so both
        // sit in the same band.
        pb.add(signButton, cc.xyw(2,2,11,"right, fill"));
        pb.addSeparator("Angaben zur Testung", cc.xyw(2,4,11));
        pb.addLabel("Testdatum",cc.xy(2, 6, "right, top"));
        pb.addLabel("Testleiter",cc.xy(2, 8, "right, top"));
        pb.add(testDate,cc.xy(4,6, "fill, top"));
        pb.add(testerField,cc.xy(4,8, "left, top"));
        pb.addLabel("Testort",cc.xy(6, 8, "right, top"));
        pb.addLabel("Schule",cc.xy(6, 6, "right, top"));
        pb.add(schoolField,cc.xy(8,6, "left, top"));
        pb.add(locationField,cc.xy(8,8, "left, top"));
        pb.addLabel("Klassenstufe",cc.xy(10, 6, "right, top"));
        pb.addLabel("Schulform",cc.xy(10, 8, "right, top"));
        pb.add(gradeBox,cc.xy(12,6, "left, top"));
        pb.add(degreeBox,cc.xy(12,8, "left, top"));
        // Row 16 divides the test details from the raw score grid.
        pb.addSeparator("Rohwertsummen der Untertests", cc.xyw(2,16,11));

        //Labels for data fields
        JLabel[] sumLabels = new JLabel[TestLabel.SUBTEST.length];

        Color light = new Color(140,160,230);
        for(int i = 0; i < sumLabels.length; i++) {
            sumLabels[i] = new JLabel(TestLabel.SUBTEST[i]);
            // Subtests with index 15 and above are drawn in a lighter blue. This range includes
            // the process values 17 to 21 that feed the sums in fields 3 and 12.
            if(i > 14) sumLabels[i].setForeground(light);
        }

        //Verbalskala
        pb.add(sumLabels[0],cc.xy(2, 18, "right, center"));
        pb.add(dataField[0], cc.xy(4, 18, "left, center"));

        pb.add(sumLabels[15],cc.xy(2, 20, "right, center"));
        pb.add(dataField[15], cc.xy(4, 20, "left, center"));

        pb.add(sumLabels[16],cc.xy(2, 22, "right, center"));
        pb.add(dataField[16], cc.xy(4, 22, "left, center"));

        //Arbeitsgedächtnisskala
        pb.add(sumLabels[1],cc.xy(2, 26, "right, center"));
        pb.add(dataField[1], cc.xy(4, 26, "left, center"));

        pb.add(sumLabels[2],cc.xy(2, 30, "right, center"));
        pb.add(dataField[2], cc.xy(4, 30, "left, center"));

        pb.add(sumLabels[17],cc.xy(2, 34, "right, center"));
        pb.add(dataField[17], cc.xy(4, 34, "left, center"));

        pb.add(sumLabels[22],cc.xy(2, 36, "right, center"));
        pb.add(dataField[22], cc.xy(4, 36, "left, center"));

        pb.add(sumLabels[18],cc.xy(2, 38, "right, center"));
        pb.add(dataField[18], cc.xy(4, 38, "left, center"));

        pb.add(sumLabels[23],cc.xy(2, 40, "right, center"));
        pb.add(dataField[23], cc.xy(4, 40, "left, center"));

        pb.add(sumLabels[19],cc.xy(2, 42, "right, center"));
        pb.add(dataField[19], cc.xy(4, 42, "left, center"));

        pb.add(sumLabels[24],cc.xy(2, 44, "right, center"));
        pb.add(dataField[24], cc.xy(4, 44, "left, center"));

        // Field 3 is placed below its three process fields 17 to 19, at the bottom of the first
        // column.
        pb.add(sumLabels[3],cc.xy(2, 46, "right, center"));
        pb.add(dataField[3], cc.xy(4, 46, "left, center"));

        //Perzeptuelles schlussfolgerndes Denken
        pb.add(sumLabels[4],cc.xy(6, 18, "right, center"));
        pb.add(dataField[4], cc.xy(8, 18, "left, center"));

        pb.add(sumLabels[5],cc.xy(6, 22, "right, center"));
        pb.add(dataField[5], cc.xy(8, 22, "left, center"));

        pb.add(sumLabels[6],cc.xy(6, 26, "right, center"));
        pb.add(dataField[6], cc.xy(8, 26, "left, center"));

        pb.add(sumLabels[7],cc.xy(6, 30, "right, center"));
        pb.add(dataField[7], cc.xy(8, 30, "left, center"));

        pb.add(sumLabels[8],cc.xy(6, 34, "right, center"));
        pb.add(dataField[8], cc.xy(8, 34, "left, center"));

        pb.add(sumLabels[25],cc.xy(6, 36, "right, center"));
        pb.add(dataField[25], cc.xy(8, 36, "left, center"));

        pb.add(sumLabels[26],cc.xy(6, 38, "right, center"));
        pb.add(dataField[26], cc.xy(8, 38, "left, center"));

        //Verarbeitungsgeschwindigkeit
        pb.add(sumLabels[9],cc.xy(10, 18, "right, center"));
        pb.add(dataField[9], cc.xy(12, 18, "left, center"));

        pb.add(sumLabels[10],cc.xy(10, 22, "right, center"));
        pb.add(dataField[10], cc.xy(12, 22, "left, center"));

        pb.add(sumLabels[11],cc.xy(10, 26, "right, center"));
        pb.add(dataField[11], cc.xy(12, 26, "left, center"));

        pb.add(sumLabels[27],cc.xy(10, 28, "right, center"));
        pb.add(dataField[27], cc.xy(12, 28, "left, center"));

        pb.add(sumLabels[20],cc.xy(10, 32, "right, center"));
        pb.add(dataField[20], cc.xy(12, 32, "left, center"));

        pb.add(sumLabels[21],cc.xy(10, 34, "right, center"));
        pb.add(dataField[21], cc.xy(12, 34, "left, center"));

        // Field 12 is placed directly below its process fields 20 and 21.
        pb.add(sumLabels[12],cc.xy(10, 36, "right, center"));
        pb.add(dataField[12], cc.xy(12, 36, "left, center"));

        pb.add(sumLabels[13],cc.xy(10, 40, "right, center"));
        pb.add(dataField[13], cc.xy(12, 40, "left, center"));

        pb.add(sumLabels[14],cc.xy(10, 44, "right, center"));
        pb.add(dataField[14], cc.xy(12, 44, "left, center"));
    }

    /**
     * Checks the test date and computes the age from it.
     *
     * @return Returns true if the input is valid, else false
     */
    private boolean checkAge() {
        // getTestDate shows its own error dialog before returning null, so no further message is
        // needed here.
        int[] testday = getTestDate();
        if(testday == null) return false;
        // The birthday is fetched from the database each time this check runs.
        int[] birthday = DatabaseConnector.getInstance().getPerson(personid).getBirthDay();
        int[] age = null;
        try {
            // On a DateException the user sees its message, focus is queued back to the date
            // field, and false is returned. The stored age and testday then keep their previous
            // values.
            age = AgeCalculator.computeAge(birthday, testday);
        } catch (DateException ex) {
            JOptionPane.showMessageDialog(editor, "Bei der Berechnung des Alters ist ein Fehler aufgetreten.\n\n" +
                            "Fehlermeldung:\n" + ex.getMessage(),
                    "Altersberechnung", JOptionPane.ERROR_MESSAGE);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        testDate.requestFocus();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            return false;
        }
        // The fields are replaced only after both the date and the age computation have succeeded.
        this.age = age;
        this.testday = testday;
        editor.revalidate();
        return true;
    }

    /**
     * Sets the given values to the subtest fields.
     *
     * @param session The TestSession containing the needed raw values.
     */
    private void setValues(TestSession session) {
        //Set session dependent fields
        this.testDate.setDate(new Date(new GregorianCalendar(session.getTestDay(0),
                session.getTestDay(1)-1, session.getTestDay(2)).getTimeInMillis()));
        // The date set above converts the stored 1-based month to GregorianCalendar's 0-based
        // month. For example, a test day of {2016, 3, 15} becomes month index 2, which is 15 March
        // 2016.
        this.testerField.setText(session.getTester());
        this.locationField.setText(session.getLocation());
        this.schoolField.setText(session.getSchoolName());
        this.gradeBox.setSelectedIndex(session.getGrade());
        this.degreeBox.setSelectedIndex(session.getDegree());

        //Set data comparation values
        for(int i = 0; i < this.signValues.length; i++) {
            // Stored session settings replace whatever the arrays held before.
            this.signValues[i] = session.getSignificance(i);
        }
        for(int i = 0; i < this.compValues.length; i++) {
            this.compValues[i] = session.getComparison(i);
        }
        this.confidence = session.getConfidence();

        //Set age & test date
        this.checkAge();

        //Fill test data fields
        for(int i = 0; i < dataField.length; i++) {
            // A stored raw value of -1 marks a subtest without a value, and its field is left
            // empty.
            if(session.getRawData(i) > -1) {
                dataField[i].setText("" + session.getRawData(i));
            }
        }
    }

    /**
     * Returns the data from the input values contained in a TestSession.
     *
     * @return Returns null if no test session can be created.
     */
    public TestSession getData() {
        TestSession session = new TestSession();
        // The date and age are validated again on every call. On failure the dialogs have already
        // been shown and null is returned.
        boolean ageSuccess = this.checkAge();
        if(!ageSuccess) return null;

        //Add subtest data to session
        for(int i = 0; i < this.dataField.length; i++) {
            try
            {
              // Fields 3 and 12 are parsed here as well, so their computed sums go into the
              // session like any typed value.
              session.setRawData(i, Integer.parseInt(this.dataField[i].getText()));
            }
            catch(NumberFormatException ex)
            {
              //default value is -1
            }
        }
        // This age is the one just computed by the checkAge call above.
        session.setAge(age);

        // The test details and settings are written only after every consistency rule has passed,
        // so a rejected entry returns null with no partial session.
        String check = this.checkValues(session);
        if(check.length() > 0) {
            JOptionPane.showMessageDialog(editor, "Bei der Prüfung der eingegebenen Wert haben sich " +
                    "die folgenden Probleme ergeben:\n\n" + check,
                    "Konsistenzprüfung: Fehlerhafte Werte", JOptionPane.ERROR_MESSAGE);
            return null;
        } else {
            // The test day comes from the checkAge call at the start of this method.
            session.setTestDay(testday);
            session.setTester(this.testerField.getText());
            session.setLocation(this.locationField.getText());
            session.setSchoolName(this.schoolField.getText());
            session.setGrade(this.gradeBox.getSelectedIndex());
            session.setDegree(this.degreeBox.getSelectedIndex());
            // These may be arrays that setSignValues installed. Their values are copied one by one
            // into the session.
            for(int i = 0; i < this.signValues.length; i++) {
                session.setSignificance(i, this.signValues[i]);
            }
            for(int i = 0; i < this.compValues.length; i++) {
                session.setComparison(i, this.compValues[i]);
            }
            session.setConfidence(this.confidence);
            return session;
        }
    }

    /**
     * Checks the validity of values within a session.
     *
     * @param session The session to check
     * @return Returns an empty string if everything is okay.
     */
    private String checkValues(TestSession session) {
        String check = "";
        for(int i = 0; i < session.getRawData().length; i++) {
            // The range check is made only when the first age component is below 8, which matches
            // the 6 to 7 year ranges. For example, with a 6-7 limit of 20, a seven-year-old's
            // value of 25 is reported. When the two age ranges differ, the field itself was built
            // with the 8 to 16 limit.
            if( (session.getRawData(i) > -1)
                    && (session.getAge()[0] < 8)
                    && (session.getRawData(i) > TestLabel.SUBTEST_RANGE6_7[i])) {
                check += "- Der Wert zu " + TestLabel.SUBTEST_SHORT[i] + " liegt außerhalb " +
                        "des Wertebereichs dieses Alters.\n";
            }
        }

        //Special verification of fields with limitations (e.g. not equals 1)
        if(session.getRawData(22) == 1) check += "- Im Untertest 'Längste Zahlenspanne - " +
                "Vorwärts' ist ein Wert von 1 nicht zulässig.\n";
        // Field 26's document is given only 3, 7, 9 and 11 to exclude, and field 22's document is
        // built with no exclusion list, so a value of 1 in either field is reported here instead.
        if(session.getRawData(26) == 1) check += "- Im Untertest 'Längste Bilderfolge - " +
                "Antwort' ist ein Wert von 1 nicht zulässig.\n";

        /*
        Calculate and verify some process values. For example, the process
        values of the subtest 'Zahlen nachsprechen' must deliver the value
        of the subtest. However, this is only checked if the values for it
        are not set as standard (value = -1).
        */
        //Zahlen nachsprechen
        if((session.getRawData(3) > -1) && (session.getRawData(17) > -1) &&
                (session.getRawData(18) > -1) && (session.getRawData(19) > -1)
                && (session.getRawData(3) != (session.getRawData(17) +
                session.getRawData(18) + session.getRawData(19)))) {
            check += "- Die Summe der Prozesswerte 'Zahlen nachsprechen" +
                    " vorwärts, rückwärts und sequentiell' ergibt nicht den Wert des Untertests " +
                    "'Zahlen nachsprechen'.\n";
        }

        //Durchstreichtest
        if(session.getRawData(12) > -1 && session.getRawData(20) > -1 &&
                session.getRawData(21) > -1
                && (session.getRawData(12) != (session.getRawData(20) + session.getRawData(21)))) {
            // Same rule for field 12 against fields 20 and 21. For example, 12 and 7 with 18 in
            // field 12 are reported.
            check += "- Die Summe der Prozesswerte 'Durchstreichtest " +
                    "strukturiert & unstrukturiert' ergibt nicht den Wert des 'Durchstreichtests'.\n";
        }
        return check;
    }

    /**
     * Initializes the data fields for raw values.
     */
    private void initDataFields() {
        // Every field is three columns wide and receives a tooltip and an IntegerDocument bound to
        // the subtest's range. Indices 22, 23, 24, 26 and 27 get special tooltips or exclusion
        // lists.
        for(int i = 0; i < TestLabel.SUBTEST.length; i++) {

            //Create components
            dataLabel[i] = new JLabel(TestLabel.SUBTEST[i]);
            dataField[i] = new JTextField(3);

            //Set tooltip and document filter
            String tooltip;
            int range;
            // If both age ranges agree, the tooltip names one range. Otherwise it names both, and
            // the field accepts input up to the 8 to 16 limit, leaving the stricter 6 to 7 limit
            // to checkValues.
            if(TestLabel.SUBTEST_RANGE6_7[i] == TestLabel.SUBTEST_RANGE8_16[i]) {
                tooltip = "Untertest: " + TestLabel.SUBTEST[i] + "\n" +
                        "Gültiger Wertebereich: 0 bis " + TestLabel.SUBTEST_RANGE6_7[i];
                range = TestLabel.SUBTEST_RANGE6_7[i];
            } else {
                tooltip = "Untertest: " + TestLabel.SUBTEST[i] + "\n" +
                        "Gültiger Wertebereich: 0 bis " + TestLabel.SUBTEST_RANGE6_7[i] + " (6 bis 7 Jahre)\n" +
                        "Gültiger Wertebereich: 0 bis " + TestLabel.SUBTEST_RANGE8_16[i] + " (8 bis 16 Jahre)";
                range = TestLabel.SUBTEST_RANGE8_16[i];
            }

            //Set specials
            if(i == 23) {
                //'1' not allowed
                tooltip = "Untertest: " + TestLabel.SUBTEST[i] + "\n" +
                        "Gültige Eingaben: 0 und 2 bis 8";
                // These special fields are built with a range and a list of excluded strings
                // instead of the three-argument form used in the default branch.
                dataField[i].setDocument(new IntegerDocument(dataField[i],range,new String[]{"1"}));
            } else if(i == 24) {
                //'1' not allowed
                tooltip = "Untertest: " + TestLabel.SUBTEST[i] + "\n" +
                        "Gültige Eingaben: 0 und 2 bis 9";
                dataField[i].setDocument(new IntegerDocument(dataField[i],range,new String[]{"1"}));
            } else if(i == 27) {
                //'1' not allowed
                tooltip = "Untertest: " + TestLabel.SUBTEST[i] + "\n" +
                        "Gültige Eingaben: 0 und 2 bis 8";
                dataField[i].setDocument(new IntegerDocument(dataField[i],range,new String[]{"1"}));
            } else if(i == 26) {
                //Längste Bilderfolge - Antwort => '3', '7', '9' and '11' not allowed
                tooltip = "Untertest: " + TestLabel.SUBTEST[i] + "\n" +
                        "Gültige Eingaben: 0, 2, 4, 5, 6, 8, 10 und 12";
                dataField[i].setDocument(new IntegerDocument(dataField[i],range,new String[]{"3","7","9","11"}));
            } else if(i == 22) {
                //Längste Zahlenspanne - Vorwärts
                tooltip = "Untertest: " + TestLabel.SUBTEST[i] + "\n" +
                        "Gültige Eingaben: 0, 2 bis 10";                
                // Only the tooltip differs from the default branch. The document is built with the
                // same arguments.
                dataField[i].setDocument(new IntegerDocument(dataField[i],3,range));
            }
            else  {
                dataField[i].setDocument(new IntegerDocument(dataField[i],3,range));
            }
            // The tooltip is also set on the label in dataLabel.
            dataField[i].setToolTipText(tooltip);
            dataLabel[i].setToolTipText(tooltip);
        }
    }

    /**
     * Returns the component that is needed for accessing the testing panel.
     *
     * @return The base panel that can be added to a frame to display
     * the testing panel.
     */
    public JPanel getPanel() {
        // The same panel instance is returned on every call, and its contents persist across
        // reset.
        return this.editor;
    }

    /**
     * Returns the test date.
     *
     * @return Returns null if there is no valid date.
     */
    private int[] getTestDate() {
        try {
            // Clears the background on each check.
            this.testDate.setBackground(Color.white);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
            // Formats the chosen date as dd.MM.yyyy and splits it at the dots into [day, month,
            // year], which is then stored as {year, month, day}. For example, 15 March 2016 gives
            // "15.03.2016" and then {2016, 3, 15}. A null date makes format throw the
            // NullPointerException handled below.
            String[] date = dateFormat.format(this.testDate.getDate()).split("\\.");
            int[] testday = new int[3];
            testday[0] = Integer.valueOf(date[2]);
            testday[1] = Integer.valueOf(date[1]);
            testday[2] = Integer.valueOf(date[0]);
            
            //Check range of year
            if(testday[0] < 2014 || testday[0] > 2050)
            {
              JOptionPane.showMessageDialog(editor, "Die Jahresangaben müssen zwischen 2014 und " +
                  "2050 liegen.", "Datum",JOptionPane.ERROR_MESSAGE);
              // The bare exception only leaves the try block after the dialog has been shown. The
              // silent catch below absorbs it so that null is returned.
              throw new Exception();
            }
            
            //Check range of month
            if(testday[1] < 1 || testday[1] > 12)
            {
              JOptionPane.showMessageDialog(editor, "Die Monatsangaben müssen zwischen 1 und " +
                  "12 liegen.", "Datum",JOptionPane.ERROR_MESSAGE);
              throw new Exception();
            }
            
            //Check range of day
            if(testday[2] < 1 || testday[2] > 31)
            {
              JOptionPane.showMessageDialog(editor, "Die Tagesangaben müssen zwischen 1 und " +
                  "31 liegen.", "Datum",JOptionPane.ERROR_MESSAGE);
              throw new Exception();
            }
            return testday;
        } catch (NullPointerException ex) {
            // Reached when no date is set, which is the case when the chooser's date has been
            // cleared.
            JOptionPane.showMessageDialog(editor, "Bitte geben Sie ein gültiges Datum ein.",
                    "Datum",JOptionPane.ERROR_MESSAGE);
        } catch(Exception ex) {}
        return null;
    }

    /**
     * Resets the testing panel.
     */
    public void reset() {
        // Deferred to the event thread. Setting the date there can fire the date listener, so
        // checkAge may recompute age and testday after they are cleared below.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    testDate.setDate(new Date());
                    testDate.requestFocus();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        this.testerField.setText("");
        this.locationField.setText("");
        this.schoolField.setText("");
        // Index 0 is the first entry of each TestLabel list.
        this.gradeBox.setSelectedIndex(0);
        this.degreeBox.setSelectedIndex(0);
        for(int i = 0; i < this.dataField.length; i++) {
            this.dataField[i].setText("");
        }
        // Cleared so that no age from the previous entry survives into the next session.
        this.age = null;
        this.testday = null;

        //Reset data comparation values
        for(int i = 0; i < this.signValues.length; i++) {
            // Restores the preference defaults with the same keys the new-session constructor
            // reads.
            this.signValues[i] = TestLabel.PREFS.getInt("significance" + (i+1),1);
        }
        for(int i = 0; i < this.compValues.length; i++) {
            this.compValues[i] = TestLabel.PREFS.getInt("comparison" + (i+1),1);
        }
        this.confidence = TestLabel.PREFS.getInt("confidence", 0);
    }

    /**
     * Sets the values for significance and prognosis testing
     *
     * @param confidence The confidence index
     * @param comparison The prognosis testing values (strength & weakness)
     * @param significance The significance testing values (strength & weakness)
     */
    protected void setSignValues(int confidence, int[] comparison, int[] significance) {
        // Stores the given array references themselves. Later changes the caller makes to those
        // arrays become visible here, and getData loops over whatever lengths these arrays have.
        this.signValues = significance;
        this.confidence = confidence;
        this.compValues = comparison;
    }
}

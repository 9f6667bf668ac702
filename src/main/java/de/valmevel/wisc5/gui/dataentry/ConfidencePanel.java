/*
 * Builds a settings form of twelve combo boxes: one confidence level, seven significance levels
 * and four base rates, grouped in rows for each analysis table, with each selection kept as an
 * index into a TestLabel list. Selections come either from arrays passed to the constructor or
 * from the TestLabel.PREFS store, under keys such as significance3 and comparison2. Each change to
 * a box pushes the current indices into the SubtestData when one was given, or back into the prefs
 * when it is null. The OK button does the same push and then hides and disposes the owning dialog.
 */
package de.valmevel.wisc5.gui.dataentry;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.wisc5.data.MyFocusTraversalPolicy;
import de.valmevel.wisc5.data.TestLabel;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

/**
 * The ConfidencePanel serves to define the confidence, base rate, and
 * significance levels for the analysis procedures used in this program. This
 * panel should be shown in a popup window.
 * 
 */
public class ConfidencePanel extends JPanel {

    private static final long serialVersionUID = -5497394555332384919L;

    // Labels
    private final JLabel title = new JLabel("Auswertungseinstellungen");

    // Combo Boxes
    private JComboBox<String> significanceBox1 = new JComboBox<String>(
            TestLabel.SIGNIFICANCE);
    private JComboBox<String> significanceBox2 = new JComboBox<String>(
            TestLabel.SIGNIFICANCE);
    private JComboBox<String> significanceBox3 = new JComboBox<String>(
            TestLabel.SIGNIFICANCE);
    private JComboBox<String> significanceBox4 = new JComboBox<String>(
            TestLabel.SIGNIFICANCE);
    private JComboBox<String> significanceBox5 = new JComboBox<String>(
            TestLabel.SIGNIFICANCE);
    private JComboBox<String> significanceBox6 = new JComboBox<String>(
            TestLabel.SIGNIFICANCE);
    private JComboBox<String> significanceBox7 = new JComboBox<String>(
            TestLabel.SIGNIFICANCE);
    /**
     * The first three base-rate boxes share the TestLabel.BASE_RATE list. Their indices go to
     * slots 0 to 2 of getComparison and to the keys comparison1 to comparison3.
     */
    private JComboBox<String> comparisonBox1 = new JComboBox<String>(
            TestLabel.BASE_RATE);
    private JComboBox<String> comparisonBox2 = new JComboBox<String>(
            TestLabel.BASE_RATE);
    private JComboBox<String> comparisonBox3 = new JComboBox<String>(
            TestLabel.BASE_RATE);
    /**
     * Unlike the other base-rate boxes, this one offers the TestLabel.BASE_RATE_PROCESS list, so
     * an index that is valid here may not be valid for comparisonBox1 to comparisonBox3. It fills
     * slot 3 of getComparison.
     */
    private JComboBox<String> comparisonBox4 = new JComboBox<String>(
            TestLabel.BASE_RATE_PROCESS);
    /**
     * The single confidence selection, returned by getConfidence and stored under the key
     * confidence.
     */
    private JComboBox<String> confidenceBox = new JComboBox<String>(
            TestLabel.CONFIDENCE);

    // the dialog owning this panel, used to close it
    private final JDialog dialog;

    // the subtest data to set values in
    private final SubtestData sd;

    /**
     * Creates a new confidence panel. If comparison or significance is null,
     * the values are loaded from preferences.
     * 
     * @param owner JDialog owning this panel
     * @param sd The subtest data manager
     * @param comparison e.g. new {1, 2, 1, 0}
     * @param significance e.g. new {2, 2, 2, 2, 2, 2, 2}
     * @param confidence index of the confidence level
     */
    public ConfidencePanel(JDialog owner, SubtestData sd, int[] comparison,
            int[] significance, int confidence) {

        // Both fields must be set before the boxes are selected below, because the listeners
        // installed by initComponents read sd and dialog when they fire.
        this.dialog = owner;
        this.sd = sd;

        // initComponents already selects the prefs values before it attaches any listener, so
        // those first selections have no side effects.
        this.initComponents();

        // The prefs are overridden only when both arrays are given. comparison needs at least four
        // entries and significance at least seven, and each index must lie within its box's list
        // (or be -1), or setSelectedIndex throws IllegalArgumentException. Each call below fires
        // that box's action listener, so sd or the prefs receive twelve updates that mix old and
        // new values, the last one carrying the full new set.
        if (comparison != null && significance != null) {
            this.comparisonBox1.setSelectedIndex(comparison[0]);
            this.comparisonBox2.setSelectedIndex(comparison[1]);
            this.comparisonBox3.setSelectedIndex(comparison[2]);
            this.comparisonBox4.setSelectedIndex(comparison[3]);
            this.significanceBox1.setSelectedIndex(significance[0]);
            this.significanceBox2.setSelectedIndex(significance[1]);
            this.significanceBox3.setSelectedIndex(significance[2]);
            this.significanceBox4.setSelectedIndex(significance[3]);
            this.significanceBox5.setSelectedIndex(significance[4]);
            this.significanceBox6.setSelectedIndex(significance[5]);
            this.significanceBox7.setSelectedIndex(significance[6]);
            // confidence must likewise be a valid index into TestLabel.CONFIDENCE.
            this.confidenceBox.setSelectedIndex(confidence);
        } else {
            // otherwise, load values from prefs
            this.reset(false);
        }
    }

    /**
     * Close the dialog holding this panel.
     */
    private void close() {
        // setVisible(false) hides the dialog at once, and dispose then releases its native window
        // resources.
        this.dialog.setVisible(false);
        this.dialog.dispose();
    }

    /**
     * Initializes the components and layout of this panel.
     */
    private void initComponents() {
        JButton button = new JButton();
        button.setText("OK");
        // OK commits the current twelve indices. With no SubtestData they are written to the
        // prefs; otherwise they go to sd in the order confidence, comparison, significance. Either
        // way the dialog is closed afterwards.
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (ConfidencePanel.this.sd == null) {
                    // write to prefs
                    ConfidencePanel.this.savePrefs();
                } else {
                    ConfidencePanel.this.sd.setSignValues(getConfidence(),
                            getComparison(), getSignificance());
                }
                ConfidencePanel.this.close();
            }
        });

        JButton reset = new JButton();
        reset.setText("Zurücksetzen");
        // Without SubtestData, reset(true) restores the fixed defaults, and because each
        // setSelectedIndex fires the combo listeners, those defaults are also written to the
        // prefs. With SubtestData, reset(false) reloads the stored prefs, and the listeners pass
        // them on to sd.
        reset.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // reset all values
                if (ConfidencePanel.this.sd == null) {
                    ConfidencePanel.this.reset(true);
                } else {
                    ConfidencePanel.this.reset(false);
                }
            }
        });

        // load values from prefs
        this.comparisonBox1.setSelectedIndex(TestLabel.PREFS.getInt(
                "comparison1", 1));
        this.comparisonBox2.setSelectedIndex(TestLabel.PREFS.getInt(
                "comparison2", 1));
        this.comparisonBox3.setSelectedIndex(TestLabel.PREFS.getInt(
                "comparison3", 1));
        this.comparisonBox4.setSelectedIndex(TestLabel.PREFS.getInt(
                "comparison4", 1));
        this.significanceBox1.setSelectedIndex(TestLabel.PREFS.getInt(
                "significance1", 1));
        this.significanceBox2.setSelectedIndex(TestLabel.PREFS.getInt(
                "significance2", 1));
        this.significanceBox3.setSelectedIndex(TestLabel.PREFS.getInt(
                "significance3", 1));
        this.significanceBox4.setSelectedIndex(TestLabel.PREFS.getInt(
                "significance4", 1));
        this.significanceBox5.setSelectedIndex(TestLabel.PREFS.getInt(
                "significance5", 1));
        this.significanceBox6.setSelectedIndex(TestLabel.PREFS.getInt(
                "significance6", 1));
        this.significanceBox7.setSelectedIndex(TestLabel.PREFS.getInt(
                "significance7", 1));
        // A missing key yields index 1 for every box, confidence included, whereas reset(true)
        // selects index 0 for confidence.
        this.confidenceBox.setSelectedIndex(TestLabel.PREFS.getInt("confidence",
                1));

        this.title.setFont(new Font("Dialog", Font.BOLD, 28));

        // The focus request is queued on the event thread, so it runs after the current
        // construction work has returned. Any exception it raises is only printed.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    ConfidencePanel.this.confidenceBox.requestFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // add action listener on each combo box so we can save changes and keep
        // the subtest data updated
        JComboBox<?>[] comb = {this.comparisonBox1, this.comparisonBox2,
                this.comparisonBox3, this.comparisonBox4, this.significanceBox1,
                this.significanceBox2, this.significanceBox3,
                this.significanceBox4, this.significanceBox5,
                this.significanceBox6, this.significanceBox7, this.confidenceBox};
        // All twelve boxes share the same handler body, which rebuilds the complete arrays from
        // every box instead of passing only the box that changed.
        for (int i = 0; i < comb.length; i++) {
            comb[i].addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (ConfidencePanel.this.sd == null) {
                        // write to prefs
                        ConfidencePanel.this.savePrefs();
                    } else {
                        ConfidencePanel.this.sd.setSignValues(getConfidence(),
                                getComparison(), getSignificance());
                    }
                }
            });
        }

        // focus order of the combo boxes
        ArrayList<Component> cList = new ArrayList<Component>();
        // The tab order follows the layout rows from top to bottom, taking the significance box
        // before the base rate box in each row.
        cList.add(this.confidenceBox);
        cList.add(this.significanceBox1);
        cList.add(this.comparisonBox1);
        cList.add(this.significanceBox2);
        cList.add(this.significanceBox3);
        cList.add(this.comparisonBox2);
        cList.add(this.significanceBox4);
        cList.add(this.significanceBox5);
        cList.add(this.comparisonBox3);
        cList.add(this.significanceBox6);
        cList.add(this.significanceBox7);
        cList.add(this.comparisonBox4);

        // Set the focus policy for this panel
        this.setFocusCycleRoot(true);
        // MyFocusTraversalPolicy receives the list as an array in the tab order built above. With
        // this panel as focus cycle root, keyboard traversal stays inside the panel.
        Component[] myFocusOrderList = new Component[cList.size()];
        for (int i = 0; i < cList.size(); i++) {
            myFocusOrderList[i] = cList.get(i);
        }
        this.setFocusTraversalPolicy(new MyFocusTraversalPolicy(myFocusOrderList));

        // There are ten columns: 1 holds the row caption, 2 and 6 hold the vertical separators, 3
        // and 5 hold the Signifikanz or Konfidenzintervall label and its box, 7 and 9 hold the
        // Grundrate label and its box, 4 and 8 are small gaps and 10 is a right margin. The 38
        // rows alternate content with gaps, so horizontal separators sit at rows 1, 5, 9 and so on
        // up to 37, and settings sit at rows 3, 7 and so on up to 35.
        FormLayout layout = new FormLayout(
                "pref:grow, 10px, pref:grow, 2dlu, pref:grow, 10px, pref:grow, 2dlu, pref:grow, 3dlu",
                "pref, 3dlu, pref, 10dlu, pref, 3dlu, pref, 10dlu, pref, 3dlu, "
                        + "pref, 10dlu, pref, 3dlu, pref, 10dlu, pref, 3dlu, pref, 10dlu, "
                        + "pref, 3dlu, pref, 10dlu, pref, 3dlu, pref, 10dlu, pref, 3dlu, pref, 10dlu, "
                        + "pref, 3dlu, pref, 3dlu, pref, 5dlu");

        CellConstraints cc = new CellConstraints();
        PanelBuilder pb = new PanelBuilder(layout);

        pb.addSeparator("", cc.xyw(1, 1, 10, "fill, center"));

        pb.addLabel("<html><div align=right>Primäre und sekundäre<br>Indexwerte "
                        + "und Gesamt-IQ (Tab. C und J)",
                cc.xy(1, 3, "right, center"));
        pb.addLabel("Konfidenzintervall", cc.xy(3, 3, "right, center"));
        // The confidence box shares column 5 with the significance boxes, so all left-hand
        // selectors line up.
        pb.add(this.confidenceBox, cc.xy(5, 3, "fill, center"));

        pb.addSeparator("", cc.xyw(1, 5, 10, "fill, center"));

        pb.addLabel("<html><div align=right>Stärken und Schwächen<br>Indexebene "
                + "(Tab. F)", cc.xy(1, 7, "right, center"));
        // Rows with both settings put the significance box in column 5 and the base-rate box in
        // column 9. Rows with only a significance setting leave columns 7 to 9 empty.
        pb.addLabel("Grundrate", cc.xy(7, 7, "right, center"));
        pb.addLabel("Signifikanz", cc.xy(3, 7, "right, center"));
        pb.add(this.comparisonBox1, cc.xy(9, 7, "fill, center"));
        pb.add(this.significanceBox1, cc.xy(5, 7, "fill, center"));

        pb.addSeparator("", cc.xyw(1, 9, 10, "fill, center"));

        pb.addLabel("<html><div align=right>Stärken und Schwächen<br>Untertestebene "
                + "(Tab. F)", cc.xy(1, 11, "right, center"));
        pb.addLabel("Signifikanz", cc.xy(3, 11, "right, center"));
        pb.add(this.significanceBox2, cc.xy(5, 11, "fill, center"));

        pb.addSeparator("", cc.xyw(1, 13, 10, "fill, center"));

        pb.addLabel("<html><div align=right>Primäre Diskrepanzvergleiche<br>"
                + "Indexebene (Tab. G)", cc.xy(1, 15, "right, center"));
        pb.addLabel("Grundrate", cc.xy(7, 15, "right, center"));
        pb.addLabel("Signifikanz", cc.xy(3, 15, "right, center"));
        pb.add(this.comparisonBox2, cc.xy(9, 15, "fill, center"));
        pb.add(this.significanceBox3, cc.xy(5, 15, "fill, center"));

        pb.addSeparator("", cc.xyw(1, 17, 10, "fill, center"));

        pb.addLabel("<html><div align=right>Primäre Diskrepanzvergleiche<br>"
                        + "Untertestebene (Tab. G)", cc.xy(1, 19, "right, center"));
        pb.addLabel("Signifikanz", cc.xy(3, 19, "right, center"));
        pb.add(this.significanceBox4, cc.xy(5, 19, "fill, center"));
        pb.addSeparator("", cc.xyw(1, 21, 10, "fill, center"));
        pb.addLabel("<html><div align=right>Sekundäre Diskrepanzvergleiche<br>"
                + "Indexebene (Tab. K)", cc.xy(1, 23, "right, center"));
        pb.addLabel("Grundrate", cc.xy(7, 23, "right, center"));
        pb.addLabel("Signifikanz", cc.xy(3, 23, "right, center"));
        pb.add(this.comparisonBox3, cc.xy(9, 23, "fill, center"));
        pb.add(this.significanceBox5, cc.xy(5, 23, "fill, center"));

        pb.addSeparator("", cc.xyw(1, 25, 10, "fill, center"));

        pb.addLabel("<html><div align=right>Sekundäre Diskrepanzvergleiche<br>"
                        + "Untertestebene (Tab. K)", cc.xy(1, 27, "right, center"));
        pb.addLabel("Signifikanz", cc.xy(3, 27, "right, center"));
        pb.add(this.significanceBox6, cc.xy(5, 27, "fill, center"));

        pb.addSeparator("", cc.xyw(1, 29, 10, "fill, center"));

        pb.addLabel("<html><div align=right>Diskrepanzvergleiche für<br>"
                + "Prozesswerte (Tab. M)", cc.xy(1, 31, "right, center"));
        pb.addLabel("Signifikanz", cc.xy(3, 31, "right, center"));
        pb.add(this.significanceBox7, cc.xy(5, 31, "fill, center"));

        pb.addSeparator("", cc.xyw(1, 33, 10, "fill, center"));

        pb.addLabel("<html><div align=right>Umrechnung der Rohwerte in<br>"
                + "Grundraten (Tab. N und P)", cc.xy(1, 35, "right, center"));
        // This last row has only a base-rate box, so columns 3 to 5 stay empty.
        pb.addLabel("Grundrate", cc.xy(7, 35, "right, center"));
        pb.add(this.comparisonBox4, cc.xy(9, 35, "fill, center"));

        pb.addSeparator("", cc.xyw(1, 37, 10, "fill, center"));

        final JSeparator sep1 = new JSeparator();
        sep1.setOrientation(JSeparator.VERTICAL);
        // Each vertical separator spans rows 1 to 36, from the top separator down to the gap above
        // the bottom one. Together they split the caption column from the significance column, and
        // the significance column from the base-rate column.
        pb.add(sep1, cc.xywh(2, 1, 1, 36, "center, fill"));

        final JSeparator sep2 = new JSeparator();
        sep2.setOrientation(JSeparator.VERTICAL);
        pb.add(sep2, cc.xywh(6, 1, 1, 36, "center, fill"));

        JPanel p = pb.getPanel();

        // Reset is right-aligned in the left cell and OK is left-aligned in the right cell, so
        // both buttons meet at the 3dlu gap in the middle.
        JPanel bPanel = new JPanel(new FormLayout("pref:grow, 3dlu, pref:grow", "pref"));
        bPanel.add(reset, CC.xy(1, 1, "right, center"));
        bPanel.add(button, CC.xy(3, 1, "left, center"));
        // 5dlu margins surround the form in row 2 and the button strip in row 4. Only the form's
        // row can grow.
        this.setLayout(new FormLayout("5dlu, pref:grow, 5dlu", "5dlu, pref:grow, 5dlu, pref, 5dlu"));
        this.add(p, CC.xy(2, 2, "fill, fill"));
        this.add(bPanel, CC.xy(2, 4, "center, center"));
    }

    /**
     * @return significance values
     */
    public int[] getSignificance() {
        // Slot i holds the index of significanceBox(i+1), matching the key significance(i+1) and
        // the constructor's significance array. A box with no selection gives -1. For example, if
        // every box shows its second entry, the result is {1, 1, 1, 1, 1, 1, 1}.
        int[] values = new int[7];
        values[0] = this.significanceBox1.getSelectedIndex();
        values[1] = this.significanceBox2.getSelectedIndex();
        values[2] = this.significanceBox3.getSelectedIndex();
        values[3] = this.significanceBox4.getSelectedIndex();
        values[4] = this.significanceBox5.getSelectedIndex();
        values[5] = this.significanceBox6.getSelectedIndex();
        values[6] = this.significanceBox7.getSelectedIndex();
        return values;
    }

    /**
     * @return comparison values
     */
    public int[] getComparison() {
        // This has the same layout as getSignificance, for the four base-rate boxes. Slot 3 comes
        // from comparisonBox4 and indexes the BASE_RATE_PROCESS list, not BASE_RATE.
        int[] values = new int[4];
        values[0] = this.comparisonBox1.getSelectedIndex();
        values[1] = this.comparisonBox2.getSelectedIndex();
        values[2] = this.comparisonBox3.getSelectedIndex();
        values[3] = this.comparisonBox4.getSelectedIndex();
        return values;
    }

    /**
     * @return selected index of the confidence box
     */
    public int getConfidence() {
        return this.confidenceBox.getSelectedIndex();
    }

    /**
     * Stores each selected index as a decimal string under the keys that initComponents and
     * reset(false) read back with getInt. It runs on every combo change and on OK whenever there
     * is no SubtestData.
     */
    private void savePrefs() {
        TestLabel.PREFS.put("significance1",
                String.valueOf(this.significanceBox1.getSelectedIndex()));
        TestLabel.PREFS.put("significance2",
                String.valueOf(this.significanceBox2.getSelectedIndex()));
        TestLabel.PREFS.put("significance3",
                String.valueOf(this.significanceBox3.getSelectedIndex()));
        TestLabel.PREFS.put("significance4",
                String.valueOf(this.significanceBox4.getSelectedIndex()));
        TestLabel.PREFS.put("significance5",
                String.valueOf(this.significanceBox5.getSelectedIndex()));
        TestLabel.PREFS.put("significance6",
                String.valueOf(this.significanceBox6.getSelectedIndex()));
        TestLabel.PREFS.put("significance7",
                String.valueOf(this.significanceBox7.getSelectedIndex()));
        TestLabel.PREFS.put("comparison1",
                String.valueOf(this.comparisonBox1.getSelectedIndex()));
        TestLabel.PREFS.put("comparison2",
                String.valueOf(this.comparisonBox2.getSelectedIndex()));
        TestLabel.PREFS.put("comparison3",
                String.valueOf(this.comparisonBox3.getSelectedIndex()));
        TestLabel.PREFS.put("comparison4",
                String.valueOf(this.comparisonBox4.getSelectedIndex()));
        TestLabel.PREFS.put("confidence",
                String.valueOf(this.confidenceBox.getSelectedIndex()));
    }

    /**
     * Resets the selections: to the default values if complete is true,
     * otherwise to the values stored in the prefs.
     */
    public void reset(boolean complete) {
        // The defaults are index 1 for every base-rate and significance box and index 0 for
        // confidence. Since each setSelectedIndex fires the combo listeners, the new values also
        // reach sd or the prefs as they are set.
        if (complete) {
            this.comparisonBox1.setSelectedIndex(1);
            this.comparisonBox2.setSelectedIndex(1);
            this.comparisonBox3.setSelectedIndex(1);
            this.comparisonBox4.setSelectedIndex(1);
            this.significanceBox1.setSelectedIndex(1);
            this.significanceBox2.setSelectedIndex(1);
            this.significanceBox3.setSelectedIndex(1);
            this.significanceBox4.setSelectedIndex(1);
            this.significanceBox5.setSelectedIndex(1);
            this.significanceBox6.setSelectedIndex(1);
            this.significanceBox7.setSelectedIndex(1);
            this.confidenceBox.setSelectedIndex(0);
        } else {
            // load values from prefs
            this.comparisonBox1.setSelectedIndex(TestLabel.PREFS.getInt(
                    "comparison1", 1));
            this.comparisonBox2.setSelectedIndex(TestLabel.PREFS.getInt(
                    "comparison2", 1));
            this.comparisonBox3.setSelectedIndex(TestLabel.PREFS.getInt(
                    "comparison3", 1));
            this.comparisonBox4.setSelectedIndex(TestLabel.PREFS.getInt(
                    "comparison4", 1));
            this.significanceBox1.setSelectedIndex(TestLabel.PREFS.getInt(
                    "significance1", 1));
            this.significanceBox2.setSelectedIndex(TestLabel.PREFS.getInt(
                    "significance2", 1));
            this.significanceBox3.setSelectedIndex(TestLabel.PREFS.getInt(
                    "significance3", 1));
            this.significanceBox4.setSelectedIndex(TestLabel.PREFS.getInt(
                    "significance4", 1));
            this.significanceBox5.setSelectedIndex(TestLabel.PREFS.getInt(
                    "significance5", 1));
            this.significanceBox6.setSelectedIndex(TestLabel.PREFS.getInt(
                    "significance6", 1));
            this.significanceBox7.setSelectedIndex(TestLabel.PREFS.getInt(
                    "significance7", 1));
            // A stored index outside a box's list makes setSelectedIndex throw
            // IllegalArgumentException, which leaves the remaining boxes unchanged.
            this.confidenceBox.setSelectedIndex(TestLabel.PREFS.getInt(
                    "confidence", 1));
        }
    }
}

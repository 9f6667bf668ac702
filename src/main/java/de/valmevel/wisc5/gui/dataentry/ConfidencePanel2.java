/*
 * Swing panel that edits twelve evaluation settings: one confidence choice, seven significance
 * choices and four base-rate choices, each held as the selected index of a combo box. It works in
 * two modes, chosen by whether a SubtestData2 is passed. With none, every change and the OK button
 * write the indexes to TestLabel.PREFS; with one, they go to its setSignValues instead. Initial
 * selections come from the stored preferences, then from the passed arrays if both are given. The
 * panel lays the boxes out in titled sections, fixes the keyboard focus order, and closes the
 * owning dialog on OK.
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ConfidencePanel2 extends JPanel  {
	
	private static final long serialVersionUID = -5497394555332384919L;
	private final JLabel title = new JLabel("Auswertungseinstellungen");
	/**
	 * Seven significance selectors, one per section with a Signifikanz column; their indexes form
	 * getSignificance() in this order and are stored under the keys significance1 to
	 * significance7.
	 */
	private JComboBox<String> significanceBox1 = new JComboBox<String>(TestLabel.SIGNIFICANCE);
	private JComboBox<String> significanceBox2 = new JComboBox<String>(TestLabel.SIGNIFICANCE);
	private JComboBox<String> significanceBox3 = new JComboBox<String>(TestLabel.SIGNIFICANCE);
	private JComboBox<String> significanceBox4 = new JComboBox<String>(TestLabel.SIGNIFICANCE);
	private JComboBox<String> significanceBox5 = new JComboBox<String>(TestLabel.SIGNIFICANCE);
	private JComboBox<String> significanceBox6 = new JComboBox<String>(TestLabel.SIGNIFICANCE);
	private JComboBox<String> significanceBox7 = new JComboBox<String>(TestLabel.SIGNIFICANCE);
	/**
	 * Base-rate selectors for the sections with a Grundrate column; the fourth is filled from
	 * TestLabel.BASE_RATE_PROCESS, so its valid index range can differ from the other three.
	 */
	private JComboBox<String> comparisonBox1 = new JComboBox<String>(TestLabel.BASE_RATE);
	private JComboBox<String> comparisonBox2 = new JComboBox<String>(TestLabel.BASE_RATE);
	private JComboBox<String> comparisonBox3 = new JComboBox<String>(TestLabel.BASE_RATE);
	private JComboBox<String> comparisonBox4 = new JComboBox<String>(TestLabel.BASE_RATE_PROCESS);
	/**
	 * Confidence selector, stored under the key confidence and returned by getConfidence().
	 */
	private JComboBox<String> confidenceBox = new JComboBox<String>(TestLabel.CONFIDENCE);
	/**
	 * Dialog holding this panel; close() hides and disposes it after OK.
	 */
	private final JDialog dialog;
	/**
	 * Receiver for the chosen values; when null the panel edits the stored preferences instead,
	 * and every listener branches on this.
	 */
	private final SubtestData2 sd;


	/**
	 * Builds the widgets, which already selects the stored preferences, then applies the passed
	 * values only if both arrays are non-null; otherwise it reloads the preferences through
	 * reset(false). comparison needs at least four entries and significance at least seven, and
	 * every index must lie within its box's list, or setSelectedIndex throws
	 * IllegalArgumentException.
	 */
	public ConfidencePanel2(JDialog dialog, SubtestData2 sd, int[] comparison, int[] significance, int confidence) {
		this.dialog = dialog;
		this.sd = sd;

		initComponents();		

		// The box listeners are attached by now, and JComboBox fires an action event on every
		// programmatic selection, so each of these calls pushes the current values to sd (or saves
		// them when sd is null) one box at a time.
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

			// confidence is applied as given, so it must be a valid index of the confidence list.
			this.confidenceBox.setSelectedIndex(confidence);
		} else {
			reset(false);
		}

	}

	/**
	 * Hides the dialog and then releases its native resources.
	 */
	private void close() {
		dialog.setVisible(false);
		dialog.dispose();
	}

	/**
	 * Creates the buttons, preselects the stored values, wires listeners, sets the focus order and
	 * builds the layout. The stored values are selected before any combo box listener is added, so
	 * this first preselection writes nothing back.
	 */
	private void initComponents() {
		// Buttons
		final JButton button = new JButton("OK");
		// OK writes the current selections to the target of the active mode once more, then closes
		// the dialog.
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				if (sd == null) 
					savePrefs();
				else
					sd.setSignValues(getConfidence(), getComparison(), getSignificance());


				close();
			}   	
		});
		final JButton reset = new JButton("Zurücksetzen");
		// With no sd, Zurücksetzen restores the built-in defaults; with an sd, it only reloads the
		// stored preferences. Either way the box listeners fire for each change, so in the first
		// case the defaults are saved and in the second the stored values are pushed into sd.
		reset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (sd == null) 
					reset(true);
				else
					reset(false);
			}   	
		});



		// ComboBoxes initialisieren
		comparisonBox1.setSelectedIndex(TestLabel.PREFS.getInt("comparison1", 1));
		// A missing key falls back to index 1 for every box, confidence included; values written
		// by savePrefs are strings and are read back here as integers.
		comparisonBox2.setSelectedIndex(TestLabel.PREFS.getInt("comparison2", 1));
		comparisonBox3.setSelectedIndex(TestLabel.PREFS.getInt("comparison3", 1));
		comparisonBox4.setSelectedIndex(TestLabel.PREFS.getInt("comparison4", 1));

		significanceBox1.setSelectedIndex(TestLabel.PREFS.getInt("significance1", 1));
		significanceBox2.setSelectedIndex(TestLabel.PREFS.getInt("significance2", 1));
		significanceBox3.setSelectedIndex(TestLabel.PREFS.getInt("significance3", 1));
		significanceBox4.setSelectedIndex(TestLabel.PREFS.getInt("significance4", 1));
		significanceBox5.setSelectedIndex(TestLabel.PREFS.getInt("significance5", 1));
		significanceBox6.setSelectedIndex(TestLabel.PREFS.getInt("significance6", 1));
		significanceBox7.setSelectedIndex(TestLabel.PREFS.getInt("significance7", 1));

		confidenceBox.setSelectedIndex(TestLabel.PREFS.getInt("confidence", 1));

		title.setFont(new Font("Dialog", Font.BOLD, 28));
		
		// The focus request is queued on the event thread so it runs after the constructor
		// returns, once the panel can be shown and is able to take focus.
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				try { confidenceBox.requestFocus(); } catch (Exception e) { e.printStackTrace(); }
			}
		});


		// Groups all twelve boxes in a raw array so one listener can be attached in a loop.
		JComboBox[] comb = new JComboBox[] {comparisonBox1, comparisonBox2, comparisonBox3, comparisonBox4,
				significanceBox1, significanceBox2, significanceBox3, significanceBox4, significanceBox5, significanceBox6, significanceBox7, confidenceBox
		};
		for (int i = 0; i < comb.length; i++) {
			// Every selection change is committed at once, so the target follows the current
			// choice even if the dialog is closed without pressing OK.
			comb[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {				
					if (sd == null) 
						savePrefs();
					else
						sd.setSignValues(getConfidence(), getComparison(), getSignificance());
				}   	
			});
		}

		
		// Focus order: confidence first, then, section by section, the significance box or boxes
		// before that section's base-rate box.
		ArrayList<Component> cList = new ArrayList<Component>();
		cList.add(confidenceBox);						
		
		cList.add(significanceBox1);
		cList.add(comparisonBox1);
		
		cList.add(significanceBox2);
		cList.add(significanceBox3);
		cList.add(comparisonBox2);
		
		cList.add(significanceBox4);
		cList.add(significanceBox5);
		cList.add(comparisonBox3);
		
		cList.add(significanceBox6);
		cList.add(significanceBox7);	
		cList.add(comparisonBox4);
		
		// As a focus cycle root, this panel has its traversal governed by the policy set below.
		this.setFocusCycleRoot(true);
		// The list is copied into an array because MyFocusTraversalPolicy is constructed from a
		// Component array.
		Component[] myFocusOrderList = new Component[cList.size()];
		for (int i = 0; i < cList.size(); i++)
			myFocusOrderList[i] = cList.get(i);
		setFocusTraversalPolicy(new MyFocusTraversalPolicy(myFocusOrderList));



		// Design
		FormLayout layout = new FormLayout("pref:grow, 10px, pref:grow, 2dlu, pref:grow, 10px, pref:grow, 2dlu, pref:grow, 3dlu", "" +
				"pref, 3dlu, pref, 10dlu, pref, 3dlu, pref, 10dlu, pref, 3dlu, pref, 10dlu, pref, 3dlu, pref, 10dlu, pref, 3dlu, " +
		"pref, 10dlu, pref, 3dlu, pref, 10dlu, pref, 3dlu, pref, 10dlu, pref, 3dlu, pref, 10dlu, pref, 3dlu, pref, 10dlu, pref, 3dlu," +
		" pref, 3dlu, pref, 5dlu");
		// Columns: 1 holds the section description, 2 and 6 the vertical dividers, 3 and 7 the
		// Signifikanz or Grundrate captions, 5 the significance or confidence box, and 9 the
		// base-rate box; 4, 8 and 10 are gaps. Horizontal separators sit at rows 1, 5, 9 ... 37,
		// and each section's controls sit in the row between two of them (3, 7 ... 35).
		CellConstraints cc = new CellConstraints();
		PanelBuilder pb = new PanelBuilder(layout);

		//Index
		pb.addSeparator		("", 									cc.xyw (1, 1, 10, "fill, center"));
		// Section labels are HTML so they can wrap onto two lines and align right, toward the
		// controls.
		pb.addLabel				("<html><div align=right>Primäre und sekundäre Indexwerte<br>und Gesamt-IQ (Tab. C und J)", 	cc.xy (1, 3, "right, center"));
		pb.addLabel				("Konfidenzintervall", 							cc.xy (3, 3, "right, center"));
		pb.add				(confidenceBox, 							cc.xy (5, 3, "fill, center"));
		//Intra
		pb.addSeparator		("", 							cc.xyw (1, 5, 10, "fill, center"));
		pb.addLabel				("<html><div align=right>Stärken und Schwächen<br>Indexebene (Tab. F)", 	cc.xy (1, 7, "right, center"));
		pb.addLabel				("Grundrate", 							cc.xy (7, 7, "right, center"));
		pb.addLabel				("Signifikanz", 							cc.xy (3, 7, "right, center"));
		pb.add				(comparisonBox1, 							cc.xy (9, 7, "fill, center"));
		pb.add				(significanceBox1, 							cc.xy (5, 7, "fill, center"));
		//Intra 2
		pb.addSeparator		("", 							cc.xyw (1, 9, 10, "fill, center"));
		pb.addLabel				("<html><div align=right>Stärken und Schwächen<br>Untertestebene (Tab. F)", 	cc.xy (1, 11, "right, center"));
		pb.addLabel				("Signifikanz", 							cc.xy (3, 11, "right, center"));
		pb.add				(significanceBox2, 							cc.xy (5, 11, "fill, center"));

		//Discrepancy 
		pb.addSeparator		("", 							cc.xyw (1, 13, 10, "fill, center"));
		pb.addLabel				("<html><div align=right>Primäre Diskrepanzvergleiche<br>Indexebene (Tab. G)", 	cc.xy (1, 15, "right, center"));
		pb.addLabel				("Grundrate", 							cc.xy (7, 15, "right, center"));
		pb.addLabel				("Signifikanz", 							cc.xy (3, 15, "right, center"));
		pb.add				(comparisonBox2, 							cc.xy (9, 15, "fill, center"));
		pb.add				(significanceBox3, 							cc.xy (5, 15, "fill, center"));
		//Discrepancy 2
		pb.addSeparator		("", 							cc.xyw (1, 17, 10, "fill, center"));
		pb.addLabel				("<html><div align=right>Primäre Diskrepanzvergleiche<br>Untertestebene (Tab. G)", 	cc.xy (1, 19, "right, center"));
		pb.addLabel				("Signifikanz", 							cc.xy (3, 19, "right, center"));
		pb.add				(significanceBox4, 							cc.xy (5, 19, "fill, center"));
		//Discrepancy secondary
		pb.addSeparator		("", 							cc.xyw (1, 21, 10, "fill, center"));
		pb.addLabel				("<html><div align=right>Sekundäre Diskrepanzvergleiche<br>Indexebene (Tab. K)", 	cc.xy (1, 23, "right, center"));
		pb.addLabel				("Grundrate", 							cc.xy (7, 23, "right, center"));
		pb.addLabel				("Signifikanz", 							cc.xy (3, 23, "right, center"));
		pb.add				(comparisonBox3, 							cc.xy (9, 23, "fill, center"));
		pb.add				(significanceBox5, 							cc.xy (5, 23, "fill, center"));
		//Discrepancy secondary 2
		pb.addSeparator		("", 							cc.xyw (1, 25, 10, "fill, center"));
		pb.addLabel				("<html><div align=right>Sekundäre Diskrepanzvergleiche<br>Untertestebene (Tab. K)", 	cc.xy (1, 27, "right, center"));
		pb.addLabel				("Signifikanz", 							cc.xy (3, 27, "right, center"));
		pb.add				(significanceBox6, 							cc.xy (5, 27, "fill, center"));

		//Discrepancy Process
		pb.addSeparator		("", 							cc.xyw (1, 29, 10, "fill, center"));
		pb.addLabel				("<html><div align=right>Diskrepanzvergleiche für<br>Prozesswerte (Tab. M)", 	cc.xy (1, 31, "right, center"));
		pb.addLabel				("Signifikanz", 							cc.xy (3, 31, "right, center"));
		pb.add				(significanceBox7, 							cc.xy (5, 31, "fill, center"));

		//BaseRate Process
		pb.addSeparator		("", 							cc.xyw (1, 33, 10, "fill, center"));
		// This last section offers only a base-rate choice, so columns 3 and 5 stay empty in its
		// row.
		pb.addLabel				("<html><div align=right>Umrechnung der Rohwerte in<br>Grundraten (Tab. N und P)", 	cc.xy (1, 35, "right, center"));
		pb.addLabel				("Grundrate", 							cc.xy (7, 35, "right, center"));
		pb.add				(comparisonBox4, 							cc.xy (9, 35, "fill, center"));

		pb.addSeparator		("", 							cc.xyw (1, 37, 10, "fill, center"));

		JSeparator sep1 = new JSeparator();
		sep1.setOrientation(SwingConstants.VERTICAL);
		// Both vertical dividers span rows 1 to 36, from the top separator down to just above the
		// closing one at row 37.
		pb.add(sep1,cc.xywh(2, 1, 1, 36, "center, fill"));

		JSeparator sep2 = new JSeparator();
		sep2.setOrientation(SwingConstants.VERTICAL);
		pb.add(sep2,cc.xywh(6, 1, 1, 36, "center, fill"));

		JPanel p = pb.getPanel();

		// Reset is right-aligned in the left half and OK left-aligned in the right half, so the
		// pair meets at the centre with a 3dlu gap.
		JPanel bPanel = new JPanel(new FormLayout("pref:grow, 3dlu, pref:grow", "pref"));
		bPanel.add(reset, CC.xy(1,1,"right, center"));
		bPanel.add(button, CC.xy(3,1,"left, center"));


		// Outer frame: 5dlu margins, the form in the growing row, and the button strip below it.
		setLayout(new FormLayout("5dlu, pref:grow, 5dlu", "5dlu, pref:grow, 5dlu, pref, 5dlu"));
		add(p, CC.xy(2,2,"fill, fill"));
		add(bPanel, CC.xy(2,4,"center, center"));		

	}

	/**
	 * Returns a new array on each call holding the seven significance indexes in box order, the
	 * same order the constructor reads; an entry is -1 if its box has no selection.
	 */
	public int[] getSignificance() {
		int[] values = new int[7];
		values[0] = significanceBox1.getSelectedIndex();
		values[1] = significanceBox2.getSelectedIndex();
		values[2] = significanceBox3.getSelectedIndex();
		values[3] = significanceBox4.getSelectedIndex();
		values[4] = significanceBox5.getSelectedIndex();
		values[5] = significanceBox6.getSelectedIndex();
		values[6] = significanceBox7.getSelectedIndex();
		return values;
	}

	/**
	 * Same as getSignificance, for the four base-rate boxes.
	 */
	public int[] getComparison() {
		int[] values = new int[4];
		values[0] = comparisonBox1.getSelectedIndex();
		values[1] = comparisonBox2.getSelectedIndex();
		values[2] = comparisonBox3.getSelectedIndex();
		values[3] = comparisonBox4.getSelectedIndex();
		return values;
	}

	public int getConfidence() {
		return confidenceBox.getSelectedIndex();
	}


	/**
	 * Writes all twelve indexes as strings under the keys that initComponents and reset(false)
	 * read back. Runs on every box change and on OK when sd is null.
	 */
	private void savePrefs() {
		TestLabel.PREFS.put("significance1",""+significanceBox1.getSelectedIndex());
		TestLabel.PREFS.put("significance2",""+significanceBox2.getSelectedIndex());
		TestLabel.PREFS.put("significance3",""+significanceBox3.getSelectedIndex());
		TestLabel.PREFS.put("significance4",""+significanceBox4.getSelectedIndex());
		TestLabel.PREFS.put("significance5",""+significanceBox5.getSelectedIndex());
		TestLabel.PREFS.put("significance6",""+significanceBox6.getSelectedIndex());
		TestLabel.PREFS.put("significance7",""+significanceBox7.getSelectedIndex());

		TestLabel.PREFS.put("comparison1",""+comparisonBox1.getSelectedIndex());
		TestLabel.PREFS.put("comparison2",""+comparisonBox2.getSelectedIndex());
		TestLabel.PREFS.put("comparison3",""+comparisonBox3.getSelectedIndex());
		TestLabel.PREFS.put("comparison4",""+comparisonBox4.getSelectedIndex());

		TestLabel.PREFS.put("confidence",""+confidenceBox.getSelectedIndex());
	}

	/**
	 * complete=true selects the built-in defaults, index 1 everywhere except confidence at 0;
	 * complete=false reselects the stored preferences. Each selection fires the box listeners, so
	 * the new values are committed right away, to the preferences or to sd.
	 */
	public void reset(boolean complete) {
		if (complete) {	
			comparisonBox1.setSelectedIndex(1);
			comparisonBox2.setSelectedIndex(1);
			comparisonBox3.setSelectedIndex(1);
			comparisonBox4.setSelectedIndex(1);

			significanceBox1.setSelectedIndex(1);
			significanceBox2.setSelectedIndex(1);
			significanceBox3.setSelectedIndex(1);
			significanceBox4.setSelectedIndex(1);
			significanceBox5.setSelectedIndex(1);
			significanceBox6.setSelectedIndex(1);
			significanceBox7.setSelectedIndex(1);

			confidenceBox.setSelectedIndex(0);
		} else {
			comparisonBox1.setSelectedIndex(TestLabel.PREFS.getInt("comparison1", 1));
			comparisonBox2.setSelectedIndex(TestLabel.PREFS.getInt("comparison2", 1));
			comparisonBox3.setSelectedIndex(TestLabel.PREFS.getInt("comparison3", 1));
			comparisonBox4.setSelectedIndex(TestLabel.PREFS.getInt("comparison4", 1));

			significanceBox1.setSelectedIndex(TestLabel.PREFS.getInt("significance1", 1));
			significanceBox2.setSelectedIndex(TestLabel.PREFS.getInt("significance2", 1));
			significanceBox3.setSelectedIndex(TestLabel.PREFS.getInt("significance3", 1));
			significanceBox4.setSelectedIndex(TestLabel.PREFS.getInt("significance4", 1));
			significanceBox5.setSelectedIndex(TestLabel.PREFS.getInt("significance5", 1));
			significanceBox6.setSelectedIndex(TestLabel.PREFS.getInt("significance6", 1));
			significanceBox7.setSelectedIndex(TestLabel.PREFS.getInt("significance7", 1));

			// With no stored confidence value this selects index 0, the same as the complete
			// reset.
			confidenceBox.setSelectedIndex(TestLabel.PREFS.getInt("confidence", 0));
		}
	}

}

/*
 * Builds a form with one wrapping text area per behavioural observation category in
 * TestLabel.BEHAVIORAL_COMMENTS, each under a caption announcing a 300-character limit. Both
 * constructors first build the components via initComponents and then fill the areas, either with
 * blanks or with a session's stored comments. getComments reads the texts back in category order,
 * and resetData blanks them all.
 */
package de.valmevel.wisc5.gui.dataentry;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.tools.gui.documents.StyledStringDocument;
import de.valmevel.wisc5.data.TestLabel;
import de.valmevel.wisc5.data.TestSession;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class BehavioralObservation {

	/**
	 * One text area and one scroll pane per category, so both arrays are sized by the category
	 * count.
	 */
	private final JTextArea[] textArea =
			new JTextArea[TestLabel.BEHAVIORAL_COMMENTS.length];

	private final JLabel title = new JLabel("Verhaltensbeobachtungen");

	private final JScrollPane[] scrollPane =
			new JScrollPane[textArea.length];

	private JPanel panel = new JPanel();

	public BehavioralObservation() {
		String[] comments =
				new String[] { "", "", "", "", "", "", "", "", "" };
		initComponents();
		for (int i = 0; i < textArea.length; i++) {
			textArea[i].setText(comments[i]);
		}
	}
	
	public BehavioralObservation(TestSession session) {
		// The session's comments are taken by position, so their order must match the category
		// order.
		String[] comments = session.getComments();
		initComponents();
		for (int i = 0; i < textArea.length; i++) {
			textArea[i].setText(comments[i]);
		}
	}

	private void initComponents() {
		title.setFont(new Font("Dialog", Font.BOLD, 28));
		title.setPreferredSize(new Dimension(400, 60));
		title.setHorizontalAlignment(JLabel.CENTER);
		for (int i = 0; i < textArea.length; i++) {
			textArea[i] = new JTextArea();
			textArea[i].setLineWrap(true);
			textArea[i].setWrapStyleWord(true);
			// Each area gets a StyledStringDocument built with 300, the limit named in the
			// caption.
			textArea[i].setDocument(new StyledStringDocument(
					textArea[i], 300));
			scrollPane[i] = new JScrollPane(textArea[i]);
			scrollPane[i]
					.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane[i]
					.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollPane[i].setBorder(BorderFactory
					.createLineBorder(Color.LIGHT_GRAY));
			scrollPane[i].setPreferredSize(new Dimension(900, 15));
		}

		// The title row is followed by a 12dlu gap. Each category then adds a label row, a 2dlu
		// gap and a growing text row, with 6dlu between categories.
		FormLayout layout =
				new FormLayout(
						"pref:grow",
						"p, 12dlu, p, 2dlu, p:grow, 6dlu, p, 2dlu, p:grow, 6dlu, p, 2dlu, p:grow,"
								+ " 6dlu, p, 2dlu, p:grow, 6dlu, p, 2dlu, p:grow, 6dlu, p, 2dlu, p:grow,"
								+ " 6dlu, p, 2dlu, p:grow, 6dlu, p, 2dlu, p:grow, 6dlu, p, 2dlu, p:grow,"
								+ " 6dlu, p, 2dlu, p:grow");
		CellConstraints cc = new CellConstraints();
		PanelBuilder builder = new PanelBuilder(layout, panel);
		builder.setDefaultDialogBorder();
		builder.add(title, cc.xy(1, 1, "center, center"));
		for (int i = 0; i < textArea.length; i++) {
			// Category i uses rows 4*i+3 and 4*i+5: category 0 takes rows 3 and 5, category 1
			// takes rows 7 and 9.
			builder.addLabel(TestLabel.BEHAVIORAL_COMMENTS[i]
					+ " (max. 300 Zeichen)", cc.xy(1, 4*i + 3, "fill, center"));
			builder.add(scrollPane[i], cc.xy(1, 4*i + 5, "fill, fill"));
		}
		panel.setOpaque(true);
	}

	public JPanel getPanel() {
		return panel;
	}

	/**
	 * Returns a new array in category order, the same order the session constructor expects.
	 */
	public String[] getComments() {
		String[] data = new String[textArea.length];
		for (int i = 0; i < textArea.length; i++) {
			data[i] = textArea[i].getText();
		}
		return data;
	}
	
	public void resetData() {
		for (int i = 0; i < textArea.length; i++) {
			textArea[i].setText("");
		}
	}

}

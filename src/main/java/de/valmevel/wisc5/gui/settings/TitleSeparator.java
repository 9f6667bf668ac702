package de.valmevel.wisc5.gui.settings;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

/**
 * A bold section title followed by a line over the rest of the width.
 */
public class TitleSeparator extends JPanel {

	private static final long serialVersionUID = -1503968462592929040L;

	public TitleSeparator(String title) {
		// Column 1 takes the label's preferred width, then a 3dlu gap, and column 3 grows so the
		// line fills the rest.
		super(new FormLayout("pref, 3dlu, pref:grow", "pref"));
		JLabel label = new JLabel(title);
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		add(label, CC.xy(1, 1));
		// "fill, center" stretches the separator across its column and centres it on the label's
		// height.
		add(new JSeparator(), CC.xy(3, 1, "fill, center"));
	}
}

package de.valmevel.tools.gui;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

/**
 * A text with a running progress bar, shown while the program is busy.
 */
public class WaitingPanel extends JPanel {

	private static final long serialVersionUID = 2931625546781127375L;

	/**
	 * @param progress shows an indeterminate progress bar below the text
	 */
	public WaitingPanel(boolean progress, String text) {
		// The middle gap row stays even when there is no bar.
		setLayout(new FormLayout("pref", "pref, 5dlu, pref"));
		add(new JLabel(text), CC.xy(1, 1, "center, center"));
		if (progress) {
			JProgressBar bar = new JProgressBar();
			// The bar animates without a value, so nothing has to update it.
			bar.setIndeterminate(true);
			add(bar, CC.xy(1, 3, "fill, center"));
		}
	}
}

/*
 * Builds a modal dialog without owner that shows a message above a read-only, scrollable text area
 * holding the stack trace of the given throwable; the OK button or closing the window disposes it.
 * The constructor only builds, packs and centers it, and a caller's setVisible(true) blocks until
 * the dialog is closed because it is modal.
 */
package de.valmevel.tools.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal dialog showing an error message and the exception behind it.
 */
public class ExceptionDialog extends JDialog {

	private static final long serialVersionUID = -3905419232283829717L;

	public ExceptionDialog(String title, String message, Throwable t) {
		super((JDialog) null, title, true);
		StringWriter trace = new StringWriter();
		// A null throwable leaves the text area empty instead of failing.
		if (t != null) {
			t.printStackTrace(new PrintWriter(trace));
		}
		JTextArea area = new JTextArea(trace.toString(), 12, 60);
		area.setEditable(false);
		// Wrapping the message in html lets the label render line breaks, so each \n becomes a br
		// tag; e.g. "a\nb" is shown on two lines.
		JLabel label = new JLabel("<html>" + message.replace("\n", "<br>"));
		label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		getContentPane().add(label, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(null);
	}
}

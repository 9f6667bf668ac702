/*
 * Static helpers that show content in a JOptionPane message dialog: an error with a stack trace,
 * an HTML alert, a scrollable content box of a chosen size, and a web page loaded into an editor
 * pane. Each call blocks until the user closes the dialog. displayURL falls back to displayError
 * when the page cannot be loaded, so load errors appear as an error dialog with their trace.
 */
package de.valmevel.tools.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

/**
 * Message boxes of the program.
 */
public class Message {

	/**
	 * Shows an error message with the stack trace of the exception.
	 */
	public static void displayError(Component parent, String title, String message, Throwable t) {
		StringWriter trace = new StringWriter();
		// A null throwable leaves the trace area empty.
		if (t != null) {
			t.printStackTrace(new PrintWriter(trace));
		}
		JTextArea area = new JTextArea(trace.toString(), 10, 50);
		area.setEditable(false);
		// One growing column and three rows: the message, a 3dlu gap, and a row in which the trace
		// area fills and grows.
		JPanel panel = new JPanel(new FormLayout("pref:grow", "pref, 3dlu, fill:pref:grow"));
		panel.add(new JLabel(message), CC.xy(1, 1));
		panel.add(new JScrollPane(area), CC.xy(1, 3));
		JOptionPane.showMessageDialog(parent, panel, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Shows an error message written in HTML.
	 */
	public static void displayAlert(Component parent, String title, String html) {
		JOptionPane.showMessageDialog(parent, new JLabel(html), title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Shows the content in a scrollable message box of the given size.
	 */
	public static void displayAboutBox(Component parent, String title, JComponent content, int messageType, int width,
			int height) {
		JScrollPane scroll = new JScrollPane(content);
		scroll.setPreferredSize(new Dimension(width, height));
		// Sets the scroll step to 20 pixels, so each wheel or arrow step moves the content 20
		// pixels.
		scroll.getVerticalScrollBar().setUnitIncrement(20);
		JOptionPane.showMessageDialog(parent, scroll, title, messageType);
	}

	/**
	 * Shows the HTML page at the address.
	 */
	public static void displayURL(Component parent, String title, String url) {
		try {
			// A malformed address or a load error thrown here is caught below and reported through
			// displayError with the exception.
			JEditorPane pane = new JEditorPane(new URL(url));
			pane.setEditable(false);
			JScrollPane scroll = new JScrollPane(pane);
			scroll.setPreferredSize(new Dimension(600, 400));
			JOptionPane.showMessageDialog(parent, scroll, title, JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			displayError(parent, title, "Die Seite " + url + " konnte nicht geladen werden.", e);
		}
	}
}

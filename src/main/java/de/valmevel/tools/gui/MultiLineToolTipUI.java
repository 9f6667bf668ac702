/*
 * Tool tip UI, shared by all tool tips, that lays plain-text tips out in a word-wrapping JTextArea
 * and leaves HTML tips to the basic UI. initialize registers the class with the UIManager, and
 * createUI then returns the single shared instance for every tip. Both getPreferredSize and paint
 * first call prepare. prepare copies the tip's text, font and color into the one shared text area
 * and sizes it to the text's natural width, capped by maximumWidth.
 */
package de.valmevel.tools.gui;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * Tool tip UI that wraps long texts at a maximum width.
 */
public class MultiLineToolTipUI extends BasicToolTipUI {

	/**
	 * Static and shared by all tips; 0 or less means no cap, so lines are not wrapped.
	 */
	private static int maximumWidth = 0;
	private static final MultiLineToolTipUI SHARED = new MultiLineToolTipUI();
	private final JTextArea area = new JTextArea();

	public static void setMaximumWidth(int width) {
		maximumWidth = width;
	}

	/**
	 * Makes this UI the one of every tool tip.
	 */
	public static void initialize() {
		UIManager.put("ToolTipUI", MultiLineToolTipUI.class.getName());
		UIManager.put(MultiLineToolTipUI.class.getName(), MultiLineToolTipUI.class);
	}

	public static ComponentUI createUI(JComponent c) {
		return SHARED;
	}

	private boolean isHtml(JComponent c) {
		String text = ((JToolTip) c).getTipText();
		// A null text also goes to the basic UI, so prepare never works on a missing text.
		return text == null || text.toLowerCase().startsWith("<html>");
	}

	private void prepare(JComponent c) {
		area.setText(((JToolTip) c).getTipText());
		area.setFont(c.getFont());
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setOpaque(false);
		area.setForeground(c.getForeground());
		// The area is first measured at unlimited size so the preferred width is the unwrapped
		// line width; e.g. 500 px with a maximum of 300 sets the width to 300, which makes the
		// area wrap and grow taller.
		area.setSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
		int width = area.getPreferredSize().width;
		if (maximumWidth > 0 && width > maximumWidth) {
			area.setSize(new Dimension(maximumWidth, Integer.MAX_VALUE));
		} else {
			area.setSize(new Dimension(width, Integer.MAX_VALUE));
		}
	}

	@Override
	public Dimension getPreferredSize(JComponent c) {
		if (isHtml(c)) {
			return super.getPreferredSize(c);
		}
		prepare(c);
		Dimension d = area.getPreferredSize();
		// Adds 6 px of width and 4 px of height as margin, matching the 3 px and 2 px inset used
		// in paint.
		return new Dimension(Math.min(d.width, maximumWidth > 0 ? maximumWidth : d.width) + 6, d.height + 4);
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		if (isHtml(c)) {
			super.paint(g, c);
			return;
		}
		prepare(c);
		// Fits the area to the tip size minus the margins, then paints it into a clipped graphics
		// offset by 3 and 2 px.
		area.setSize(c.getWidth() - 6, c.getHeight() - 4);
		Graphics g2 = g.create(3, 2, c.getWidth() - 6, c.getHeight() - 4);
		area.paint(g2);
		g2.dispose();
	}
}

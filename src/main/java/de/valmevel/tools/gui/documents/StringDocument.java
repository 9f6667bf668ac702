/*
 * Plain text document that refuses an insert with a beep when the component's current text plus
 * the inserted string would exceed maxLength. For example, at maxLength 5, inserting "ab" into
 * "1234" is rejected as a whole rather than cut.
 */
package de.valmevel.tools.gui.documents;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Plain document that only limits the total text length; the content itself is not checked.
 */
public class StringDocument extends PlainDocument {

	private static final long serialVersionUID = 4316357713594418377L;
	private int maxLength = 1;
	private JTextComponent text = null;

	public StringDocument(JTextComponent text, int maxLength) {
		this.maxLength = maxLength;
		this.text = text;
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		// Measures the text of the component passed in, not of this document, so the limit only
		// matches when that component uses this document.
		if (text.getText().length() + str.length() > maxLength) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		super.insertString(offs, str, a);
	}
}

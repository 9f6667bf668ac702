package de.valmevel.tools.gui.documents;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.JTextComponent;

/**
 * Styled document that only limits the total text length; the content itself is not checked.
 */
public class StyledStringDocument extends DefaultStyledDocument{

	private static final long serialVersionUID = -633325567367322135L;
	private int maxLength = 1;
	private JTextComponent text = null;
	
	public StyledStringDocument(JTextComponent text, int maxLength){
		this.maxLength = maxLength;
		this.text = text;
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		
		try{
			// Length is measured on the current text plus the insertion, so a paste that would
			// pass maxLength is rejected as a whole.
			String t = text.getText()+str;
			if(t.length() > maxLength)
				throw new Exception();
			
		}catch(Exception ex){
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		super.insertString(offs, str, a);
	}

}

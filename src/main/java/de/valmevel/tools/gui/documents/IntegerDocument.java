package de.valmevel.tools.gui.documents;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Swing document that accepts an insertion only if the whole field text stays an integer within
 * the limits; a rejected insertion beeps and is dropped.
 */
public class IntegerDocument extends PlainDocument{

	private static final long serialVersionUID = -633325567367322135L;
	private int digits = 1;
	private int max = 0;
	private JTextField text = null;
	private boolean notZero = false;
	private boolean success = true;
	private String[] exclude = new String[0];
	
	public IntegerDocument(JTextField text, int digits){
		this.digits = digits;
		this.text = text;
		// Default limit of 10^digits, e.g. digits 2 gives a maximum of 100, which is itself still
		// accepted.
		max = (int)Math.pow(10, digits);
	}
	
	public IntegerDocument(JTextField text, int digits, int max) {
		this.digits = digits;
		this.text = text;
		this.max = max;
	}
	
	/**
	 * Creates a document object that only allows integers up to max and rejects
	 * the excluded values. Will beep on error.
	 * @param text - The text component this document is based on
	 * @param max - Maximum allowed value
	 * @param excludes - Texts that are not allowed
	 */
	public IntegerDocument(JTextField text, int max, String[] excludes) {
		exclude = excludes;
		this.text = text;
		this.max = max;
		// Length is left unbounded here, so only max and the excluded texts restrict input.
		digits = Integer.MAX_VALUE;
	}
	

	public IntegerDocument(JTextField text, int digits, int max, boolean notZero) {
		this.digits = digits;
		this.text = text;
		this.max = max;
		this.notZero = notZero;
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		
		try{
			// The check tests the text as it would be after inserting str at offs.
			String t = new StringBuilder(text.getText()).insert(offs, str).toString();
			if(t.length() > digits)
				throw new Exception();
			
			for(int i = 0; i<exclude.length; i++)
				if(t.equals(exclude[i]))
					throw new Exception();
			
			// Non-numeric text, an empty result or a value beyond int range throws
			// NumberFormatException and lands in the rejection branch.
			int result = Integer.parseInt(t);
			if(notZero && result == 0)
				throw new Exception();
			
			if(result > max)
				throw new Exception();
			
		}catch(Exception ex){
			Toolkit.getDefaultToolkit().beep();
			this.success = false;
			return;
		}

		this.success = true;
		super.insertString(offs, str, a);
	}

	/**
	 * Reports whether the most recent insertString call was accepted.
	 */
	public boolean isSuccess() {
		return success;
	}

}

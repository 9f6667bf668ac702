package de.valmevel.wisc5.computation;

/**
 * An exception class for unexpected date calculation problems.
 *
 */
public class DateException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public DateException (){
		// Default message shown to the user for inconsistent date input.
		super("Es liegt ein Fehler in den Datumsangaben vor. Bitte überprüfen Sie die Angaben.");
	}
	
	public DateException (String s){
		super(s);
	}
}

/*
 * Checked exception for date errors; the no-argument constructor supplies a fixed German default
 * message.
 */
package de.valmevel.tools.misc;

public class DateException extends Exception{
	
	private static final long serialVersionUID = 1L;

	public DateException(){
		super("Es liegt ein Fehler in den Datumsangaben vor. Bitte überprüfen Sie die Angaben.");
	}
	
	public DateException(String message){
		super(message);
	}

}

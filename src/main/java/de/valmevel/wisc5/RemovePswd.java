/*
 * Standalone entry point that, on the Swing event thread, sets the system look and feel,
 * overwrites the "pswd" preference of this package's user node with an empty string, and reports
 * success or the exception message in a dialog.
 */
package de.valmevel.wisc5;

import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class RemovePswd {

	static public void main(String[] args){
		SwingUtilities.invokeLater(new Runnable(){

			public void run() {
				try {
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					Preferences prefs = Preferences.userNodeForPackage(RemovePswd.class);
					prefs.put("pswd", "");
					JOptionPane.showMessageDialog(null, "Das Passwort wurde entfernt.", "Passwort", JOptionPane.INFORMATION_MESSAGE);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(null, "Es ist ein Fehler aufgetreten:\n"+e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				}
			}});
		
	}
	
}

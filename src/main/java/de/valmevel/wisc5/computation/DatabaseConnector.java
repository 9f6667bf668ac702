package de.valmevel.wisc5.computation;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wisc5.data.TestLabel;

import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * A singleton class that manages the adapters for the database manipulation.
 * 
 */
public class DatabaseConnector {

	/**
	 * The instance carries no state of its own; every store and the location are static, so all
	 * callers share one active store.
	 */
	private static DatabaseConnector connector = null;
	private static DataStore localStore = new LocalStore();
	private static DataStore serverStore = null;	
	/**
	 * Selects the store returned by getInstance: 1 gives ServerStore, 2 gives ServerStore2, any
	 * other value the local store.
	 */
	private static int location = 0;

	/**
	 * A private constructor.
	 */
	private DatabaseConnector (){
	}

	/**
	 * Creates a backup of the local database.
	 */
	public void backup (String filename){
		try {
			// The local store is closed before its directory is zipped or overwritten; a failing
			// disconnect is ignored so the backup still runs.
			localStore.disconnect();
			localStore = null;
		} catch (Exception e){					
		}
		try {
			FileUtil.zipDirectory(TestLabel.getUserDir(),filename,"error.log");
			JOptionPane.showMessageDialog(null, "Die lokale Datenbank wurde gesichert.","Backup", JOptionPane.INFORMATION_MESSAGE);
		} catch (IllegalArgumentException ex){
			JOptionPane.showMessageDialog(null, "Beim Sichern der lokalen Daten ist ein Fehler aufgetreten:\n"+ex.getLocalizedMessage(),"Backup-Fehler", JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
		} catch (IOException ioEx){
			JOptionPane.showMessageDialog(null, "Beim Sichern der lokalen Daten ist ein Fehler aufgetreten:\n"+ioEx.getLocalizedMessage(),"Backup-Fehler", JOptionPane.ERROR_MESSAGE);
			ioEx.printStackTrace();
		}
		// Reopened on success and on failure alike, so the local store is always usable
		// afterwards.
		localStore = new LocalStore();
	}
	
	/**
	 * Restores the local database from a backup archive.
	 */
	public void restore (String backup){				
		try {
			localStore.disconnect();
			localStore = null;
		} catch (Exception e){					
		}
		// Unpacks over the user directory; a false result only shows a message, and the store is
		// reopened either way.
		boolean success = FileUtil.decompressZip(backup, TestLabel.getUserDir());
		if (!success){
			JOptionPane.showMessageDialog(null, "Beim Einspielen der lokalen Daten ist ein Fehler aufgetreten.","Backup-Fehler", JOptionPane.ERROR_MESSAGE);
		}
		else{
			JOptionPane.showMessageDialog(null, "Das Backup wurde lokal eingespielt.","Backup", JOptionPane.INFORMATION_MESSAGE);
		}
		localStore = new LocalStore();
	}
		
	/**
	 * Returns the currently active datastore.
	 * 
	 * @return DataStore
	 */
	public static DataStore getInstance (){
		if (connector == null)
			connector = new DatabaseConnector();
		if (location == 1){
			// The server store is created lazily, so a location set directly still yields a store
			// on the next call.
			if (serverStore == null)
				serverStore = new ServerStore();
			return serverStore;
		}
		else if (location == 2){
			if (serverStore == null)
				serverStore = new ServerStore2();
			return serverStore;
		}
		else
			return localStore;
	}

	/**
	 * Returns the only instance of this class.
	 * 
	 * @return DatabaseConnector
	 */
	public static DatabaseConnector getConnector (){
		if (connector == null)
			connector = new DatabaseConnector();
		return connector;
	}

	/**
	 * Returns the server store, which may be null if no server store is active.
	 * 
	 * @return DataStore
	 */
	public DataStore getServerStore (){
		return serverStore;		
	}

	/**
	 * Returns the local store.
	 * 
	 * @return DataStore
	 */
	public DataStore getLocalStore (){
		return localStore;		
	}

	/**
	 * Sets the local database as the active store.
	 */
	public void setLocalDatastore (){
		location = 0;
		try {
			// Throws when no server store exists; the empty catch turns that into a no-op, and
			// serverStore then stays null.
			serverStore.disconnect();
			serverStore = null;
		} catch (Exception e){					
		}
	}

	/**
	 * Sets the server database as the active store.
	 * 
	 * @param location where the 0 reverts to the local store. 1 maps to ServerStore. 2 maps to ServerStore2. Default is 0
	 */
	public void setServerDatastore (int location){
		try {
			serverStore.disconnect();
			serverStore = null;
		} catch (Exception e){					
		}		
		// The location is stored before the store is built; an unknown value leaves serverStore
		// null, so getInstance creates a ServerStore or ServerStore2 lazily only for 1 or 2 and
		// otherwise returns the local store.
		DatabaseConnector.location = location;
		DataStore store = null;
		if (location == 2)
			store = new ServerStore2();
		else if (location == 1)
			store = new ServerStore();
		// A store that failed to connect may have had the storage set anew from its own settings
		// dialog; the store set there stays.
		if (serverStore == null && DatabaseConnector.location == location)
			serverStore = store;
	}
	
	/**
	 * Zero switches to the local store; every other value goes through setServerDatastore.
	 */
	public void setLocation (int location){
		if (location == 0)
			this.setLocalDatastore();
		else
			this.setServerDatastore(location);
	}

	public int getLocation (){
		return DatabaseConnector.location;		
	}
	
	/**
	 * Disconnects the server store from the database.
	 */
	public void disconnect (){
		if (serverStore != null){
			serverStore.disconnect();
			serverStore = null;
		}
	}
}

package de.valmevel.wisc5.data;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Settings of the local encrypted H2 database. An installation may keep them in the file
 * dbinfo.xml (XMLEncoder format) in the program's working directory, e.g. to put the database on
 * a shared drive; an empty path means the user directory.
 */
public class DatabaseInfo {

	public static final String FILE = "dbinfo.xml";

	/**
	 * The decoder creates the object with the no-argument constructor and calls only the stored
	 * setters. Every property missing from the file therefore keeps these defaults.
	 */
	private String protocol = "file:";
	private String path = "";
	private String dbName = "wisc5";
	private String cipher = "AES";
	private String username = TestLabel.USERNAME;
	private String filePassword = TestLabel.FILE_PASSWORD;
	private String dbPassword = TestLabel.DB_PASSWORD;

	/**
	 * XMLDecoder needs this public no-argument constructor.
	 */
	public DatabaseInfo() {
	}

	/**
	 * Reads the stored settings.
	 * 
	 * @throws IOException if there is no stored configuration
	 */
	public static DatabaseInfo getInstance() throws IOException {
		// The relative name is resolved against the working directory.
		File file = new File(FILE);
		if (!file.exists()) {
			throw new IOException("Keine Datenbankkonfiguration " + file.getAbsolutePath());
		}
		try (XMLDecoder d = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)))) {
			// Parse errors, an empty file and a root object that is not a DatabaseInfo all throw
			// runtime exceptions, which are wrapped into IOException.
			return (DatabaseInfo) d.readObject();
		} catch (RuntimeException e) {
			throw new IOException(e);
		}
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getCipher() {
		return cipher;
	}

	public void setCipher(String cipher) {
		this.cipher = cipher;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFilePassword() {
		return filePassword;
	}

	public void setFilePassword(String filePassword) {
		this.filePassword = filePassword;
	}

	public String getDbPassword() {
		return dbPassword;
	}

	public void setDbPassword(String dbPassword) {
		this.dbPassword = dbPassword;
	}
}

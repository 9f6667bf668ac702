/*
 * Stand-in for the vendor's networking library, which no registry serves: a small working
 * replacement written for this program (see README, "Data server stand-in").
 */
package de.valmevel.networking.client;

import de.valmevel.networking.comm.exceptions.LoginException;
import de.valmevel.networking.comm.statement.SerializableStatement;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A connection to the data server that executes SQL statements there.
 */
public interface Client {

	/**
	 * Connects and logs in; the listener learns of a later loss of the connection.
	 */
	void connectToServer(ConnectionListener listener) throws RemoteException, LoginException;

	boolean isConnected();

	/**
	 * Closes the connection without calling the listener.
	 */
	void disconnect();

	int executeStatement(SerializableStatement statement) throws RemoteException, SQLException;

	/**
	 * @return the generated key of the inserted row
	 */
	long executeInsert(SerializableStatement statement) throws RemoteException, SQLException;

	/**
	 * @return the rows, detached from the server
	 */
	ResultSet executeQuery(SerializableStatement statement) throws RemoteException, SQLException;
}

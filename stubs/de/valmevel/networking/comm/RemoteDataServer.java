/*
 * Stand-in for the vendor's networking library, which no registry serves: a small working
 * replacement written for this program (see README, "Data server stand-in").
 */
package de.valmevel.networking.comm;

import de.valmevel.networking.comm.exceptions.LoginException;
import de.valmevel.networking.comm.statement.SerializableStatement;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

/**
 * The remote interface of the data server, shared by client and server.
 */
public interface RemoteDataServer extends Remote {

	/**
	 * @return the id of the new session
	 */
	long login(Certificate certificate) throws RemoteException, LoginException;

	void logout(long session) throws RemoteException;

	/**
	 * @return false if the server no longer knows the session
	 */
	boolean ping(long session) throws RemoteException;

	int executeStatement(long session, SerializableStatement statement) throws RemoteException, SQLException;

	long executeInsert(long session, SerializableStatement statement) throws RemoteException, SQLException;

	CachedRowSet executeQuery(long session, SerializableStatement statement) throws RemoteException, SQLException;
}

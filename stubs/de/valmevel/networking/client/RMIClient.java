/*
 * Stand-in for the vendor's networking library, which no registry serves: a small working
 * replacement written for this program (see README, "Data server stand-in").
 */
package de.valmevel.networking.client;

import de.valmevel.networking.comm.Certificate;
import de.valmevel.networking.comm.RemoteDataServer;
import de.valmevel.networking.comm.exceptions.ConnectionLossReason;
import de.valmevel.networking.comm.exceptions.LoginException;
import de.valmevel.networking.comm.statement.SerializableStatement;

import java.rmi.ConnectException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Client of the data server over RMI. A heartbeat notices a server that went away.
 */
public class RMIClient implements Client {

	/**
	 * Time between two heartbeats in milliseconds.
	 */
	static final long HEARTBEAT = 1000;
	private final String host;
	private final int port;
	private final String serviceName;
	private final Certificate certificate;
	private RemoteDataServer server;
	private long session;
	private volatile boolean connected = false;
	private Thread heartbeat;

	public RMIClient(String host, int port, String serviceName, Certificate certificate) {
		this.host = host;
		this.port = port;
		this.serviceName = serviceName;
		this.certificate = certificate;
	}

	@Override
	public void connectToServer(final ConnectionListener listener) throws RemoteException, LoginException {
		try {
			server = (RemoteDataServer) LocateRegistry.getRegistry(host, port).lookup(serviceName);
		} catch (NotBoundException e) {
			throw new RemoteException("Am Server ist kein Dienst " + serviceName + " angemeldet.");
		}
		session = server.login(certificate);
		connected = true;
		heartbeat = new Thread("Heartbeat " + host + ":" + port) {
			@Override
			public void run() {
				ConnectionLossReason reason = null;
				while (connected && reason == null) {
					try {
						Thread.sleep(HEARTBEAT);
						if (connected && !server.ping(session)) {
							reason = ConnectionLossReason.KICKED_BY_SERVER;
						}
					} catch (InterruptedException e) {
						return;
					} catch (RemoteException e) {
						reason = ConnectionLossReason.NETWORK_FAILURE;
					}
				}
				if (connected && reason != null) {
					connected = false;
					listener.onConnectionLoss(reason);
				}
			}
		};
		heartbeat.setDaemon(true);
		heartbeat.start();
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public void disconnect() {
		if (!connected) {
			return;
		}
		connected = false;
		heartbeat.interrupt();
		try {
			server.logout(session);
		} catch (RemoteException e) {
		}
	}

	private RemoteDataServer server() throws ConnectException {
		if (!connected) {
			throw new ConnectException("Es besteht keine Verbindung zum Server.");
		}
		return server;
	}

	@Override
	public int executeStatement(SerializableStatement statement) throws RemoteException, SQLException {
		return server().executeStatement(session, statement);
	}

	@Override
	public long executeInsert(SerializableStatement statement) throws RemoteException, SQLException {
		return server().executeInsert(session, statement);
	}

	@Override
	public ResultSet executeQuery(SerializableStatement statement) throws RemoteException, SQLException {
		return server().executeQuery(session, statement);
	}
}

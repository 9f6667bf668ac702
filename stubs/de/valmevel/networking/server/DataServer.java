/*
 * Stand-in for the vendor's data server, which no registry serves: a small working replacement
 * written for this program (see README, "Data server stand-in"). It keeps the data in an H2
 * database and executes the statements of its clients there.
 */
package de.valmevel.networking.server;

import de.valmevel.networking.comm.Certificate;
import de.valmevel.networking.comm.RemoteDataServer;
import de.valmevel.networking.comm.exceptions.LoginException;
import de.valmevel.networking.comm.exceptions.LoginFailureReason;
import de.valmevel.networking.comm.statement.SerializableStatement;
import de.valmevel.wisc5.data.TestLabel;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

/**
 * The data server: java de.valmevel.networking.server.DataServer [--port N] [--password P]
 * [--db JDBC-URL] [--host NAME]
 */
public class DataServer implements RemoteDataServer {

	private final String password;
	private final Connection con;
	private final Registry registry;
	private final Set<Long> sessions = ConcurrentHashMap.newKeySet();
	private final AtomicLong nextSession = new AtomicLong(1);

	/**
	 * Opens the database and offers the server under TestLabel.VENDOR in a new registry on the
	 * port.
	 */
	public DataServer(int port, String password, String dbUrl) throws RemoteException, SQLException {
		this.password = password;
		con = DriverManager.getConnection(dbUrl);
		registry = LocateRegistry.createRegistry(port);
		registry.rebind(TestLabel.VENDOR, UnicastRemoteObject.exportObject(this, 0));
	}

	public static void main(String[] args) throws Exception {
		int port = TestLabel.REGISTRY_PORT;
		String password = "TOKEN";
		String db = "jdbc:h2:./dataserver";
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--port")) {
				port = Integer.parseInt(args[i + 1]);
			} else if (args[i].equals("--password")) {
				password = args[i + 1];
			} else if (args[i].equals("--db")) {
				db = args[i + 1];
			} else if (args[i].equals("--host")) {
				System.setProperty("java.rmi.server.hostname", args[i + 1]);
			}
		}
		if (System.getProperty("java.rmi.server.hostname") == null) {
			System.setProperty("java.rmi.server.hostname", "localhost");
		}
		new DataServer(port, password, db);
		System.out.println("Datenserver läuft auf Port " + port + " mit der Datenbank " + db);
	}

	/**
	 * Takes the server off the network and closes the database.
	 */
	public void stop() {
		try {
			UnicastRemoteObject.unexportObject(this, true);
			UnicastRemoteObject.unexportObject(registry, true);
		} catch (NoSuchObjectException e) {
		}
		try {
			con.close();
		} catch (SQLException e) {
		}
	}

	@Override
	public long login(Certificate certificate) throws LoginException {
		if (!TestLabel.TITLE.equals(certificate.getProgram())) {
			throw new LoginException(LoginFailureReason.PROGRAM_NOT_SUPPORTED_BY_SERVER);
		}
		if (!password.equals(certificate.getPassword())) {
			throw new LoginException(LoginFailureReason.WRONG_PASSWORD);
		}
		long session = nextSession.getAndIncrement();
		sessions.add(session);
		System.out.println("Anmeldung " + session + ": " + certificate.getDescription());
		return session;
	}

	@Override
	public void logout(long session) {
		sessions.remove(session);
	}

	@Override
	public boolean ping(long session) {
		return sessions.contains(session);
	}

	private void check(long session) throws RemoteException {
		if (!sessions.contains(session)) {
			throw new RemoteException("Die Sitzung " + session + " ist nicht angemeldet.");
		}
	}

	/**
	 * Only a plain SQLException reaches the client, since it may lack the driver's classes.
	 */
	private static SQLException plain(SQLException e) {
		return new SQLException(e.getMessage(), e.getSQLState(), e.getErrorCode());
	}

	@Override
	public synchronized int executeStatement(long session, SerializableStatement statement)
			throws RemoteException, SQLException {
		check(session);
		try (PreparedStatement ps = con.prepareStatement(statement.getSql())) {
			statement.apply(ps);
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw plain(e);
		}
	}

	@Override
	public synchronized long executeInsert(long session, SerializableStatement statement)
			throws RemoteException, SQLException {
		check(session);
		try (PreparedStatement ps = con.prepareStatement(statement.getSql(), Statement.RETURN_GENERATED_KEYS)) {
			statement.apply(ps);
			ps.executeUpdate();
			try (ResultSet keys = ps.getGeneratedKeys()) {
				return keys.next() ? keys.getLong(1) : -1;
			}
		} catch (SQLException e) {
			throw plain(e);
		}
	}

	@Override
	public synchronized CachedRowSet executeQuery(long session, SerializableStatement statement)
			throws RemoteException, SQLException {
		check(session);
		try (PreparedStatement ps = con.prepareStatement(statement.getSql())) {
			statement.apply(ps);
			CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
			try (ResultSet rs = ps.executeQuery()) {
				rows.populate(rs);
			}
			return rows;
		} catch (SQLException e) {
			throw plain(e);
		}
	}
}

/*
 * Stand-in for the vendor's networking library, which no registry serves: a small working
 * replacement written for this program (see README, "Data server stand-in").
 */
package de.valmevel.networking.comm.statement;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

/**
 * An SQL statement with its parameters (numbered from 1, as in JDBC), sent to the server and
 * executed there as a PreparedStatement.
 */
public class SerializableStatement implements Serializable {

	private static final long serialVersionUID = 6790386211478447521L;
	private final String sql;
	private final TreeMap<Integer, Object> parameters = new TreeMap<Integer, Object>();

	public SerializableStatement(String sql) {
		this.sql = sql;
	}

	public void setString(int index, String value) {
		parameters.put(index, value);
	}

	public void setInt(int index, int value) {
		parameters.put(index, value);
	}

	public void setLong(int index, long value) {
		parameters.put(index, value);
	}

	public String getSql() {
		return sql;
	}

	/**
	 * Sets the recorded parameters on a statement prepared from getSql().
	 */
	public void apply(PreparedStatement ps) throws SQLException {
		for (Map.Entry<Integer, Object> p : parameters.entrySet()) {
			ps.setObject(p.getKey(), p.getValue());
		}
	}
}

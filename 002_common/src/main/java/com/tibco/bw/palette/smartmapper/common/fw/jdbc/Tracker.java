package com.tibco.bw.palette.smartmapper.common.fw.jdbc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Generic class to track statements and resultsets created from an object. If these
 * statements are properly used and homogeneous (each statement is used by only one
 * result set, no more), then when the owner closes, _this_ class closes all the
 * result sets and statements, making it much safer for dynamically built queries to
 * be used.
 */

public class Tracker {
	/**
	 * Cleanup closes statements first, then result sets, then the connection. Repeated closes and
	 * their failures are ignored.
	 */
	private ArrayList statements;
	private ArrayList resultSets;
	/**
	 * Must be set by the constructor or track before the overloads without a Connection argument
	 * are used. When null, no connection is closed on cleanup.
	 */
	private Connection connection;

	/**
	 * This empty constructor is provided to derived classes such as Transaction.
	 */
	public Tracker() {
		statements = new ArrayList();
		resultSets = new ArrayList();
	}

	/**
	 * This constructor is provided to make usage a one-liner in the common case
	 * of a connection and a prepared statement.
	 */
	public Tracker(Connection cn) {
		this();
		this.connection = cn;
	}

	/** Wrapper method to create the prepared statement, so it remembers it. */
	public PreparedStatement prepareStatement(Connection cn, String sql)
			throws SQLException {
		// regardless of how many crlf's are in the original sql, we modify the
		// sql with this line, so the statement is on one line only.
		String modifiedSQL = sql.replace('\n', ' ');

		// Only \n is replaced; a \r stays in the SQL text.
		PreparedStatement ps = cn.prepareStatement(modifiedSQL);
		statements.add(ps);

		return ps;
	}

	/**
	 * Wrapper method to create the prepared statement using the connection
	 * provided in the constructor, so this object remembers it.
	 */
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		// regardless of how many crlf's are in the original sql, we modify the
		// sql with this line, so the statement is on one line only.
		String modifiedSQL = sql.replace('\n', ' ');
		return prepareStatement(connection, modifiedSQL);
	}

	public CallableStatement prepareCall(Connection cn, String sql)
			throws SQLException {
		// regardless of how many crlf's are in the original sql, we modify the
		// sql with this line, so the statement is on one line only.
		String modifiedSQL = sql.replace('\n', ' ');

		CallableStatement cs = cn.prepareCall(modifiedSQL);
		statements.add(cs);

		return cs;
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		// regardless of how many crlf's are in the original sql, we modify the
		// sql with this line, so the statement is on one line only.
		String modifiedSQL = sql.replace('\n', ' ');
		return prepareCall(connection, modifiedSQL);
	}

	/** Wrapper method to create the statement, so it remembers it. */
	public Statement createStatement(Connection cn) throws SQLException {
		Statement s = cn.createStatement();
		statements.add(s);

		return s;
	}

	/** Wrapper method to create the statement, so it remembers it. */
	public Statement createStatement(Connection cn, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		Statement s = cn.createStatement(resultSetType, resultSetConcurrency);
		statements.add(s);

		return s;
	}

	public Statement createStatement() throws SQLException {
		return createStatement(connection);
	}

	/** Wrapper method to create the resultset, so it remembers it. */
	public ResultSet executeQuery(PreparedStatement ps) throws SQLException {
		ResultSet rs = ps.executeQuery();
		resultSets.add(rs);

		return rs;
	}

	/**
	 * Call this method to add a statement created elsewhere to our list,
	 * so it is closed on cleanup.
	 */
	public void track(Statement ps) {
		// Adding the same statement twice just closes it twice, with the error ignored.
		statements.add(ps);
	}

	/**
	 * Call this method to add a result set created elsewhere to our list,
	 * so it is closed on cleanup.
	 */
	public void track(ResultSet rs) {
		resultSets.add(rs);
	}

	/**
	 * Call this method to make sure we remember the current connection. Assumes
	 * that any associated prepared statements are tracked separately.
	 */
	public void track(Connection connection) {
		// Replaces any earlier connection; only the last one is closed on cleanup.
		this.connection = connection;
	}

	/**
	 * Class method. Call this method to properly close something
	 * potentially tracked.
	 */
	public static void cleanup(Tracker tracker) {
		if (tracker != null) {
			tracker._cleanup();
		}
	}

	/**
	 * Instance method. Used by the common cleanup of derived classes
	 * such as Transaction (they inherit the method).
	 */
	void _cleanup() {
		// The lists are not cleared, so a second call closes everything again.
		Statement s;

		Iterator i = statements.iterator();
		while (i.hasNext()) {
			s = (Statement) i.next();
			try {
				s.close();
			} catch (Exception e) {
				// nothing to do, we are cleaning up
			}
		}

		ResultSet rs;

		i = resultSets.iterator();
		while (i.hasNext()) {
			rs = (ResultSet) i.next();
			try {
				rs.close();
			} catch (Exception e) {
			}
		}

		// close the connection last... in case it generates an exception,
		// we have closed all of its statements and resultsets
		if (connection != null) {
			try {
				connection.close();
			} catch (Exception e) {
				// nothing to do, we are cleaning up
			}

		}
	}
}

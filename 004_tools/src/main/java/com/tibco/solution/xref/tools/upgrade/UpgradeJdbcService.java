/*
 * Singleton holding the JDBC work for the upgrade tool. initDatasource registers one connection
 * pool under a generated name, and each later method fetches its connection by that name. Each
 * query method runs in its own transaction: it commits on success, rolls back on SQLException and
 * cleans up in finally. The methods cover checking for the key_index column, reading live
 * participant ids and names, reading a participant's live key names, and adding the column and
 * then setting each key's position.
 */
package com.tibco.solution.xref.tools.upgrade;

import com.tibco.bw.palette.smartmapper.common.fw.jdbc.ConnectionManager;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.Transaction;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.TransactionContext;
import com.tibco.bw.palette.smartmapper.common.xref.XRefUtil;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.solution.webui.schemacontainer.DataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpgradeJdbcService
{
	/**
	 * Generated once when the class loads, so the pool name is unique to this run and is shared by
	 * all methods.
	 */
	public static final String DATASOURCE_STR = XRefUtil.s_GUIDGenerator.newGUID().toString();
	public static final String KEY_INDEX = "key_index";
	private static UpgradeJdbcService instance = new UpgradeJdbcService();

	private UpgradeJdbcService() {}

	public static UpgradeJdbcService getInstance()
	{
		return instance;
	}

	protected void initDatasource(DataSource dbProps)
			throws Exception
	{
		ConnectionManager.addDatasource(DATASOURCE_STR, dbProps.getDBDriver(), dbProps.getDBURL(), dbProps.getDBUser(), dbProps.getDBPass(), 10, 10);
	}

	/**
	 * Reads only the result set metadata of participant_key, so the answer does not depend on the
	 * table having any rows. The name is compared ignoring case because databases may report it as
	 * KEY_INDEX.
	 */
	protected boolean hasKeyIndexColumn()
			throws Exception
	{
		boolean hasKeyIndexColumn = false;

		String sql = " select * from participant_key ";
		Transaction transaction = null;
		try
		{
			transaction = TransactionContext.startTransaction();
			Connection connection = transaction.getConnection(DATASOURCE_STR);
			PreparedStatement statement = transaction.prepareStatement(connection, sql);
			ResultSet rs = transaction.executeQuery(statement);
			ResultSetMetaData rsMeta = rs.getMetaData();
			int columnCnt = rsMeta.getColumnCount();
			for (int i = 1; i <= columnCnt; i++) {
				if (KEY_INDEX.equalsIgnoreCase(rsMeta.getColumnName(i)))
				{
					hasKeyIndexColumn = true;
					break;
				}
			}
			transaction.commit();
			return hasKeyIndexColumn;
		}
		catch (SQLException e)
		{
			// Only an SQLException triggers a rollback. Other exceptions go straight to the
			// cleanup in finally.
			transaction.rollback();
			throw e;
		}
		finally
		{
			Transaction.cleanup(transaction);
		}
	}

	protected Map<String, String> getPartIdName()
			throws Exception
	{
		Map<String, String> partIdName = new HashMap();

		// Rows flagged as deleted are excluded, so only live participants are compared with the
		// model.
		String sql = "select part_id, part_name from participant where deleted = 'N' ";
		Transaction transaction = null;
		try
		{
			transaction = TransactionContext.startTransaction();
			Connection connection = transaction.getConnection(DATASOURCE_STR);
			Statement statement = transaction.createStatement(connection);
			ResultSet rs = statement.executeQuery(sql);
			while (rs.next()) {
				// If two live rows share a part_id, the later row's name replaces the earlier one.
				partIdName.put(rs.getString(1), rs.getString(2));
			}
			transaction.commit();
		}
		catch (SQLException e)
		{
			transaction.rollback();
			throw e;
		}
		finally
		{
			Transaction.cleanup(transaction);
		}
		return partIdName;
	}

	protected List<String> getKeyPartNamesByPartId(String partId)
			throws Exception
	{
		List<String> keyPartNames = new ArrayList();

		// Returns live key names only, in the order the database returns them. An unknown partId
		// gives an empty list.
		String sql = "select key_name from participant_key where deleted = 'N' and part_id = ?";
		Transaction transaction = null;
		try
		{
			transaction = TransactionContext.startTransaction();
			Connection connection = transaction.getConnection(DATASOURCE_STR);
			PreparedStatement statement = transaction.prepareStatement(connection, sql);
			statement.setString(1, partId);
			ResultSet rs = statement.executeQuery();
			while (rs.next()) {
				keyPartNames.add(rs.getString(1));
			}
			transaction.commit();
		}
		catch (SQLException e)
		{
			transaction.rollback();
			throw e;
		}
		finally
		{
			Transaction.cleanup(transaction);
		}
		return keyPartNames;
	}

	protected void addKeyIndexColumn(Collection<Participant> participants, String dbType)
			throws Exception
	{
		Transaction transaction = null;
		try
		{
			transaction = TransactionContext.startTransaction();
			Connection connection = transaction.getConnection(DATASOURCE_STR);
			Statement statement = transaction.createStatement(connection);
			// The column has to exist before the update below is prepared, because that statement
			// names key_index.
			statement.execute(getAddingKeyIndexColumnSQL(dbType));

			PreparedStatement updateStatement = transaction.prepareStatement(connection,
					"update participant_key set key_index = ? where deleted = 'N' and part_id = ? and key_name = ?");
			// The DDL and every index update share one transaction and one commit.
			updateKeyIndexes(updateStatement, participants);
			transaction.commit();
		}
		catch (SQLException e)
		{
			transaction.rollback();
			throw e;
		}
		finally
		{
			Transaction.cleanup(transaction);
		}
	}

	// Key index is the 1-based position of the key part within its participant.
	private void updateKeyIndexes(PreparedStatement statement, Collection<Participant> participants)
			throws SQLException
	{
		// Only participants from the model are updated. Rows of automatic participants keep the
		// column default.
		for (Participant participant : participants) {
			if (!participant.isAutomatic())
			{
				String participantId = participant.getId();
				List<KeyPart> keyParts = participant.getKeyParts();
				int size = keyParts.size();
				for (int i = 0; i < size; i++)
				{
					KeyPart keyPart = keyParts.get(i);
					// For example, key parts [code, region] get key_index 1 for code and 2 for
					// region.
					statement.setInt(1, i + 1);
					statement.setString(2, participantId);
					statement.setString(3, keyPart.getName());

					// Runs one update per key. A key with no matching live row updates 0 rows
					// without raising an error.
					statement.executeUpdate();
				}
			}
		}
	}

	/**
	 * DB2 needs the "add column ... with default" form. Every other dbType, matched ignoring case,
	 * gets the generic statement with default 0.
	 */
	private String getAddingKeyIndexColumnSQL(String dbType)
	{
		String sql = "alter table participant_key add key_index int default 0";
		if (dbType.equalsIgnoreCase("DB2")) {
			sql = "alter table participant_key add column key_index INTEGER with default ";
		}
		return sql;
	}
}

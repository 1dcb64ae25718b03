package com.tibco.bw.palette.smartmapper.common.fw.jdbc;

import java.io.File;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * A transaction object represents all of the connections created while in this
 * transaction object.  When commit is called, all connections created as part
 * of these object are committed.
 * <p>
 * Note: <i>This class is not thread-safe</i>.  You cannot use a single transaction
 * from multiple threads.
 * <p>
 * Transactions share the nesting level of their TransactionContext; the actual
 * commit happens when the outermost level completes.
 */
public class Transaction extends Tracker {

	/**
	 * True from begin until commit, rollback or closeWithoutCommit. cleanup rolls back only while
	 * it is true.
	 */
	private boolean inTxn = false;

	private TransactionContext ctx;
	/**
	 * Captured before begin, so while this level is open the context level is nextTxnLevel + 1.
	 */
	private int nextTxnLevel;
	
	/*
	 * To spot long running transactions, keep a "timestamp" variable.
	 */
	private long timestamp = 0;	//used to measure transaction duration
	
	///////////////////////////////////////////////////////////
	/**
	 * when "true", transaction durations are written to sql_execute.log
	 */
	private static String canDebugSpeed = "false";
	/**
	 * Opened once per class load when the canDebugSpeed property is "true". If opening fails, pw
	 * stays null and timing is not logged.
	 */
	private static PrintWriter pw = null;
	static {
		canDebugSpeed = System.getProperty("canDebugSpeed", "false");
		if (canDebugSpeed()) {
			File file = new File("sql_execute.log");
			try {
				if(!file.exists()) file.createNewFile();
				pw = new PrintWriter(file);
			} catch (Exception ex) {
			}
		}
	}
	
	static boolean canDebugSpeed() {
		return "true".equals(canDebugSpeed);
	}
	///////////////////////////////////////////////////////////
	//----------------------------------------------------------------------------------//
	Transaction(TransactionContext ctx)
	{
		this.ctx =ctx;
		nextTxnLevel = ctx.getCurrentTxnLevel();
		
	}//end of Transaction
	//----------------------------------------------------------------------------------//

	/**
	 * This is returning the connection from the pool.   You can call this method multiple
	 * times to get multiple connections from the pool.
	 *
	 * @param datasource
	 * @return A Handle to the connection from the pool is returned
	 * @throws SQLException
	 * @throws TransactionException
	 */
	public Connection getConnection(String datasource) throws SQLException, TransactionException {
		return ctx.getConnection(datasource);
	}//end of getConnection
	//----------------------------------------------------------------------------------//
	/**
	 * Begins a transaction level in the context and records the start time.
	 * 
	 * @param readOnly
	 * @throws SQLException
	 * @throws TransactionException
	 */
	void begin(boolean readOnly) throws SQLException, TransactionException {
		ctx.begin(readOnly);
		inTxn = true;
		timestamp = System.currentTimeMillis();
		
	}//end of begin
	//----------------------------------------------------------------------------------//
	/**
	 * Completes this transaction level; the real commit happens when the
	 * outermost level completes.
	 * 
	 * @throws SQLException
	 * @throws TransactionException
	 */
	public void commit() throws SQLException, TransactionException {
		// Committing is valid only for the innermost open level. Otherwise the context is aborted
		// first, and rollback throws if the level still does not match.
		if (nextTxnLevel != ctx.getCurrentTxnLevel() -1){
			// Not at the expected nesting level, so roll back instead of committing.
			rollback();
		}
		ctx.setComplete();
		
		inTxn = false;
	}//end of commit
	//----------------------------------------------------------------------------------//
	/**
	 * If called instead of commit, this closes this transaction level
	 * without committing or rolling back.
	 */
	public void closeWithoutCommit(){
		// Only lowers the context level. Connections stay in the context with autocommit off,
		// neither committed nor closed.
		if (inTxn == true){
			if (canDebugSpeed() && pw!=null) {
				pw.println("bulk_" + (System.currentTimeMillis() - timestamp));
				pw.flush();
			}
			
			ctx.reduceLevel();
			inTxn = false;
		}
	}//end of closeWithoutCommit
	//----------------------------------------------------------------------------------//
	/**
	 *
	 * @throws TransactionException
	 */
	public void rollback() throws TransactionException{
		// abort always lowers the level by one, so afterwards the level must equal the one this
		// transaction started from.
		ctx.abort();
		inTxn = false;
		if (nextTxnLevel != ctx.getCurrentTxnLevel()){
			throw new TransactionException("Invalid transaction nest level.");
		}
		
	}//end of rollback
	
	/**
	 * Class method.  Call this method to close the Transaction properly.
	 * Rolls back the transaction if it is still open, then closes the tracked
	 * statements, result sets and connection, so you do not leave a connection open.
	 */
	public static void cleanup(Transaction trans) {
		// The tracked connection is closed only if track(Connection) was called, because this
		// constructor sets none.
		if (trans != null) {
			if (canDebugSpeed() && pw!=null) {
				pw.println(System.currentTimeMillis() - trans.timestamp);
				pw.flush();
			}
			
			if (trans.inTxn) {
				try {
					trans.rollback();
				} catch (Exception e) {
					// exceptions at this level cannot, and should not propagate
				}
			}
			
			trans._cleanup();
		}
	}
	


}

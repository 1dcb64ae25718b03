package com.tibco.bw.palette.smartmapper.common.fw.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The transaction context allows connections that are from the same thread to be part
 * of the same transaction.  You should use the <i> Transaction </i> classes that are
 * created with the startTransaction() method for nested transaction support (yes, synchronous 
 * nested transactions).
 */
//----------------------------------------------------------------------------------//
public class TransactionContext{
	
	/**
	 * Counts nested begins. When setComplete brings it back to 0, all held connections are
	 * committed and closed.
	 */
	private int txnLevel = 0;
	/**
	 * Once set, begin, getConnection and setComplete throw until the level returns to 0.
	 */
	private boolean txnAborted = false;
	private Hashtable cns;
	/**
	 * Set by any writable begin. Nothing in this class sets it back to false.
	 */
	private boolean inTxn = false;

	/**
	 * One context per thread.
	 */
	private static LocalContext thisContext =  new LocalContext();
	
	//----------------------------------------------------------------------------------//
	/**
	 * Constructor
	 */
	public TransactionContext(){
		super();
		txnAborted = false;
		txnLevel = 0;
		// connections of this context, keyed by datasource
		cns = new Hashtable();
		
	}//end of TransactionContext
	//----------------------------------------------------------------------------------//
	/**
	 * Returns the transaction context of the current thread.
	 * @return TransactionContext
	 */
	public static TransactionContext getCurrent(){
		return (TransactionContext)thisContext.get();
	}//end of getCurrent
	//----------------------------------------------------------------------------------//
	public static void setCurrent (TransactionContext context){
		thisContext.set(context);
	}//end of setCurrent
	//----------------------------------------------------------------------------------//
	/**
	 * @return Transaction
	 */
    public static synchronized Transaction startTransaction() throws TransactionException, SQLException {
		return getCurrent().beginTransaction();
    }//end of startTransaction
	//----------------------------------------------------------------------------------//
	/**
	 * @return Transaction
	 */
	public static synchronized Transaction startReadOnlyTransaction() throws
																 TransactionException,
																 SQLException {
		return getCurrent().beginReadOnlyTransaction();
	}//end of startReadOnlyTransaction
	//----------------------------------------------------------------------------------//
	public synchronized void reduceLevel(){
		this.txnLevel--;
	}
	
	/**
	 * Begins a transaction by returning a Transaction Object
	 * @return Transaction
	 */
	public synchronized Transaction beginTransaction() throws TransactionException, SQLException {
		Transaction trans = new Transaction(this);
		
		trans.begin(false);
		return trans;
	}//end of beginTransaction
	
	/**
	 * Start a Read-Only Transaction;
	 */
	public synchronized Transaction beginReadOnlyTransaction() throws TransactionException, SQLException {
		Transaction trans = new Transaction(this);
		trans.begin(true);
		return trans;
	}
	//----------------------------------------------------------------------------------//
	/**
	 * @return the current txnLevel
	 */
	public int getCurrentTxnLevel(){
		return this.txnLevel;
	}//end of getCurrentTxnLevel
	//----------------------------------------------------------------------------------//
	synchronized void begin(boolean readOnly) throws SQLException, TransactionException {
		checktxnAborted();
		
		// Only the outermost begin turns autocommit off on connections already held. Later
		// connections are handled in getConnection.
		if (txnLevel == 0){
			Enumeration e = cns.elements();
			
			while (e.hasMoreElements()){
				Connection cn = (Connection) e.nextElement();
				
					cn.setAutoCommit(false);
				
			}
		}
		
		txnLevel++;
		if (!readOnly){
			inTxn = true;
		}	
	}//end of begin
		
	//----------------------------------------------------------------------------------//
	synchronized void abort(){
		// Connections are rolled back and closed at most once per aborted context, and only if a
		// writable level began. The table is replaced first, so those connections leave the
		// context.
		if (txnAborted == false && inTxn == true) {
			Enumeration e = cns.elements();
			cns = new Hashtable();
			
			while (e.hasMoreElements()){
				rollbackAndClose((Connection) e.nextElement());
			}
			txnAborted = true;
		}
		txnLevel--;
		// Once the outermost level is aborted, the context becomes usable again.
		if (txnLevel == 0) {
			txnAborted = false;
		}
	}//end of abort
	//----------------------------------------------------------------------------------//
	/**
	 * 
	 * @throws SQLException
	 * @throws TransactionException
	 */
	synchronized void setComplete() throws SQLException, TransactionException
	{
		// An aborted context cannot complete, and the level stays unchanged when this throws.
		checktxnAborted();
		txnLevel--;
		if (txnLevel == 0 ){
			commit();
		}
	}//end of setComplete
	//----------------------------------------------------------------------------------//
	/**
	 * 
	 * @throws SQLException
	 * @throws TransactionException
	 */
	private synchronized void commit() throws SQLException, TransactionException{
		// Every stored connection must be a PooledConnection. It is committed only if some level
		// was writable, and closed either way.
		Enumeration e = cns.elements();
		cns = new Hashtable();
		
		try {
			while (e.hasMoreElements()){
				PooledConnection cn = (PooledConnection) e.nextElement();
				
				try {
					if (inTxn == true) {
						cn.commit();
					}
				} catch (SQLException ex) {
					// the pool does not reset connections, so undo the failed work before returning it
					rollbackAndClose(cn);
					throw ex;
				} finally {
					cn.close();
				}
			}
		} finally {
			// roll back and close whatever is left when an earlier connection failed
			while (e.hasMoreElements()){
				rollbackAndClose((Connection) e.nextElement());
			}
		}
	}//end of commit

	/**
	 * Rolls the connection back and hands it back, ignoring a failure of either step.
	 */
	private static void rollbackAndClose(Connection cn) {
		try {
			cn.rollback();
		} catch (SQLException e1) {
		}
		try {
			cn.close();
		} catch (SQLException e1) {
		}
	}
	//----------------------------------------------------------------------------------//
	/**
	 * 
	 * @param datasource
	 * @return Connection
	 * @throws TransactionException
	 * @throws SQLException
	 */
	synchronized Connection getConnection(String datasource) throws SQLException, TransactionException {
		checktxnAborted();
		// One connection per datasource per context, so repeated calls in the same thread return
		// the same connection.
		Connection cn = (Connection)cns.get(datasource);

		if (cn == null){

			// we don't currently have a connection from this thread for this pool, so
			// get one from the connection pool
			try
			{
				cn = ConnectionManager.getConnection(datasource);
			} catch  (Exception e)
			{
				throw (new TransactionException("Failed to get connection: " + datasource,
						e));
			}
			
			// A connection fetched inside an open level joins that transaction.
			if (txnLevel > 0) {
				// we are currently under a transaction context, so we want to make
				// sure this connection follows too

				cn.setAutoCommit(false);
			}

			// we need to remember this connection so that we can track it until
			// the thread stops or commits/rolls back
			cns.put(datasource, cn);
		}
		
		return cn;
	}//end of getConnection
	
	//----------------------------------------------------------------------------------//
	/**
	 * 
	 * @throws SQLException
	 * @throws TransactionException
	 */
	private void checktxnAborted() throws SQLException, TransactionException
	{
		if( txnAborted == true) {
			// Only this thread's context is dropped; it gets a fresh one on its next getCurrent.
			thisContext.remove();
			throw new TransactionException(
					"Invalid operation. This transaction was aborted.");

		}
	}//end of checkTxnAborted
	//----------------------------------------------------------------------------------//
	/**
	 * Thread-local holder that creates a new TransactionContext for each thread.
	 */
	private static class LocalContext extends ThreadLocal
	{
		//----------------------------------------------------------------------------------//
		protected Object initialValue() {
			return new TransactionContext();
		}//end of initialValue
	}//class LocalContext
}//end of class TransactionContext

package com.tibco.bw.palette.smartmapper.common.fw.jdbc;

import com.tibco.bw.palette.smartmapper.common.fw.NestedException;

/**
 * Thrown whenever a failure as part of a transaction occurs.  This implies
 * you should abort the transaction.
 * 
 */

public class TransactionException extends NestedException {
    public TransactionException() {
    }

    public TransactionException(String s) {
        super(s);
    }

    /**
     * Keeps the cause, as used when TransactionContext fails to get a connection from
     * ConnectionManager.
     */
    public TransactionException(String s, Throwable ex) {
        super(s, ex);
    }

    public TransactionException(Throwable ex) {
        super(ex);
    }

}

/*
 * Type codes for the supported JDBC stores, switched on by XRefStoreJdbcFactory.
 */
package com.tibco.bw.palette.smartmapper.common.xref.store;

public interface XRefStoreJDBCConstants {
    final int JDBCSTORE_ORACLE = 1;

    final int JDBCSTORE_SQLSERVER = 2;

    final int JDBCSTORE_DB2 = 3;

    final int JDBCSTORE_MYSQL = 4;
}

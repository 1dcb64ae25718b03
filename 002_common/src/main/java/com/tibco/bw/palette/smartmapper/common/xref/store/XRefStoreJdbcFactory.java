/*
 * Rebuilds a JDBC store as the class for its database type, keeping the same datasource name.
 */
package com.tibco.bw.palette.smartmapper.common.xref.store;

import com.tibco.bw.palette.smartmapper.common.xref.XRefService;

public class XRefStoreJdbcFactory implements XRefStoreJDBCConstants {

    /**
     * The SQL Server, DB2 and MySQL codes each get a fresh instance built from the same
     * datasource. Oracle and any unknown code fall to default, and the argument itself is
     * returned.
     */
    public static XRefService createNewService( XRefStoreJdbc jdbcstore ) {
        int type = jdbcstore.getType( );
        switch ( type ) {
            case JDBCSTORE_SQLSERVER:
                jdbcstore = new XRefStoreSqlServer64( jdbcstore.getDatasource( ) );
                break;
            case JDBCSTORE_DB2:
                jdbcstore = new XRefStoreDB264( jdbcstore.getDatasource( ) );
                break;
            case JDBCSTORE_MYSQL:
                jdbcstore = new XRefStoreMySql64(jdbcstore.getDatasource( ) );
                break;
            default:
                break;
        }

        return jdbcstore;
    }

}

package com.tibco.bw.palette.smartmapper.common.xref.store;

import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;

/**
 * SQL Server store that uses int id columns; XRefStoreJdbcFactory replaces it with
 * XRefStoreSqlServer64, which shares the same type code and uses bigint columns.
 */
public class XRefStoreSqlServer extends XRefStoreSqlServer64 {

    public XRefStoreSqlServer(String datasource) {
        super(datasource);
    }

    /**
     * Only these three create statements are rewritten; every other statement is inherited
     * unchanged from XRefStoreSqlServer64.
     */
    protected String createParticipantTableSql(Participant part, boolean audit) throws Exception {
        return toIntIds(super.createParticipantTableSql(part, audit));
    }

    protected String createAuditTableSql(Relationship rel) throws Exception {
        return toIntIds(super.createAuditTableSql(rel));
    }

    protected String createMappingTableSql(Relationship rel) throws Exception {
        return toIntIds(super.createMappingTableSql(rel));
    }

    /**
     * This is a plain text replacement on the generated SQL: "id bigint not null" becomes "id int
     * not null". A bigint column written any other way stays bigint.
     */
    private static String toIntIds(String sql) {
        return sql.replace(" bigint not null", " int not null");
    }
}

/*
 * Builds the MySQL-protocol databases the 004 tool tests use, on the server named by the
 * xref.test.db.* properties. ds maps a database name to a DataSource by replacing the database
 * part of the URL; query and update run single statements against it. create drops and rebuilds a
 * database at one of three levels: level 1 reconciles the store with sample-ermodel.xml, and level
 * 2 also adds two Customers, one Account and a CustomerXRef mapping. main prepares the four
 * databases named in its comment.
 */
package com.tibco.solution.xref.tools;

import com.tibco.bw.palette.smartmapper.common.fw.jdbc.ConnectionManager;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.XRefServiceFactory;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;
import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreJdbc;
import com.tibco.solution.webui.schemacontainer.DataSource;
import com.tibco.solution.xref.tools.common.FileSqlUtil;
import com.tibco.solution.xref.tools.common.SchemaUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

/**
 * Creates the MariaDB databases the tests and the README commands use, on the server of the
 * xref.test.db.* settings. Run as a program it prepares the README's stores.
 */
public class SampleStores {
    public static final String URL = System.getProperty("xref.test.db.url", "jdbc:mysql://127.0.0.1:3306/xref_test");
    public static final String USER = System.getProperty("xref.test.db.user", "xref");
    public static final String PW = System.getProperty("xref.test.db.password", "xref");
    public static final String MODEL = "sample-ermodel.xml";

    public static DataSource ds(String db) {
        // The URL is cut after its last slash and db appended, so ds("") gives the bare server
        // URL.
        return new DataSource("mysql", "com.mysql.cj.jdbc.Driver", URL.substring(0, URL.lastIndexOf('/') + 1) + db, USER, PW);
    }

    public static Object query(String db, String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(ds(db).getDBURL(), USER, PW);
             ResultSet rs = c.createStatement().executeQuery(sql)) {
            // Returns the first column of the first row, or null when there are no rows.
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    public static void update(String db, String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(ds(db).getDBURL(), USER, PW)) {
            c.createStatement().executeUpdate(sql);
        }
    }

    /** (Re)creates db: empty (level 0), base tables plus the sample model (1), plus data (2). */
    public static DataSource create(String db, int level) throws Exception {
        // Connects with ds(""), because db may not exist yet.
        try (Connection c = DriverManager.getConnection(ds("").getDBURL(), USER, PW); Statement s = c.createStatement()) {
            s.execute("drop database if exists " + db);
            s.execute("create database " + db);
            s.execute("use " + db);
            // Level 0 runs no statements, leaving an empty database.
            for (String sql : level > 0 ? FileSqlUtil.readBaseTableSQL("../sql/mysql/mysql_xref.sql") : List.<String>of()) {
                s.execute(sql);
            }
        }
        if (level > 0) {
            DataSource d = ds(db);
            XRefStoreJdbc store = (XRefStoreJdbc) XRefServiceFactory.createXRefServiceJdbc(d.getDbType(), d.getDBDriver(),
                    d.getDBURL(), USER, PW, -1, -1, false, -1, -1, null);
            // The store's current schema is reconciled with the model file. The returned schema
            // resolves participants and relationships for the data below.
            XRefSchema schema = store.reconcile(false, store.getSchema(), SchemaUtils.loadSchema(MODEL));
            if (level > 1) {
                XRefObject c1 = object(schema, "Customer", "custId", "C1", "region", "north");
                XRefObject c2 = object(schema, "Customer", "custId", "C2", "region", "south");
                XRefObject a1 = object(schema, "Account", "acctNo", "A1");
                store.createObjects(new XRefObject[] {c1, c2, a1});
                // C1 and A1 are mapped together in CustomerXRef; C2 stays unmapped.
                store.createMapping(new MapEntry[] {new MapEntry(schema.getRelationshipByName("CustomerXRef"), c1),
                        new MapEntry(schema.getRelationshipByName("CustomerXRef"), a1)}, true);
            }
            // The store and the ConnectionManager are both closed once the model and data are
            // written.
            store.close();
            ConnectionManager.close();
        }
        return ds(db);
    }

    /**
     * kv holds alternating key names and values; for example "custId","C1","region","north" adds
     * two key values. An odd-length kv throws ArrayIndexOutOfBoundsException at kv[i + 1].
     */
    private static XRefObject object(XRefSchema schema, String entity, String... kv) {
        XRefObject o = new XRefObject(schema.getParticipantByName(entity), null);
        for (int i = 0; i < kv.length; i += 2) {
            // The last flag is true only for the first pair, since i is 0 only there.
            o.addKeyValue(kv[i], kv[i + 1], true, i == 0);
        }
        return o;
    }

    /** Prepares the stores of the README: xref_tools (model and data), xref_tools_load (model),
     * xref_tools_old (model without participant_key.key_index), xref_tools_copy (empty). */
    public static void main(String[] args) throws Exception {
        create("xref_tools", 2);
        create("xref_tools_load", 1);
        create("xref_tools_old", 1);
        // Dropping key_index leaves this store without the column the upgrade tool adds.
        update("xref_tools_old", "alter table participant_key drop column key_index");
        create("xref_tools_copy", 0);
        System.out.println("sample stores ready");
    }
}

/*
 * Copies a level 2 store into an empty database with MigrateStratagy and checks that key rows,
 * Customer rows and id counters match the source.
 */
package com.tibco.solution.xref.tools.migrate;

import static org.junit.Assert.assertEquals;

import com.tibco.solution.xref.tools.SampleStores;

import org.junit.Test;

public class MigrateStratagyTest {
    @Test
    public void copiesStoreIntoEmptyDatabase() throws Exception {
        MigrateStratagy m = new MigrateStratagy(SampleStores.create("xref_tools_msrc", 2), SampleStores.create("xref_tools_mdst", 0));
        try {
            // close runs in finally, so connections are released even when migrate fails.
            m.migrate();
        } finally {
            m.close();
        }
        // The Customer table name is read from the source and used in both databases.
        String table = (String) SampleStores.query("xref_tools_msrc", "select table_name from participant where part_name = 'Customer'");
        for (String sql : new String[] {"select count(*) from participant_key", "select count(*) from " + table,
                "select group_concat(name, next_value order by name) from id_generation"}) {
            assertEquals(sql, SampleStores.query("xref_tools_msrc", sql), SampleStores.query("xref_tools_mdst", sql));
        }
        // Two Customers, C1 and C2, must arrive in the destination.
        assertEquals(2L, SampleStores.query("xref_tools_mdst", "select count(*) from " + table));
    }
}

/*
 * Runs BulkLoad on a level 1 sample store, first with entity lines and then with a relationship
 * line, written one per line to target/load/in.txt. It checks the tool's success and failure
 * counts, then counts rows in the tables the store names for Customer and CustomerXRef.
 */
package com.tibco.solution.xref.tools.bulk;

import static org.junit.Assert.assertEquals;

import com.tibco.solution.webui.schemacontainer.DataSource;
import com.tibco.solution.xref.tools.SampleStores;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class BulkLoadTest {
    @Test
    public void loadsGoodLinesAndCountsBadOne() throws Exception {
        DataSource d = SampleStores.create("xref_tools_ld", 1);
        // The second line uses the field colour, which the model does not define, so it is counted
        // as a failure while the other two load.
        BulkLoad entities = load(d, true, "{\"name\":\"Customer\",\"fields\":{\"custId\":\"C7\",\"region\":\"east\"}}",
                "{\"name\":\"Customer\",\"fields\":{\"custId\":\"C8\",\"colour\":\"red\"}}",
                "{\"name\":\"Account\",\"fields\":{\"acctNo\":\"A7\"}}");
        assertEquals(2, entities.successCount);
        assertEquals(1, entities.failureCount);
        // entity is false here, so the line is read as a relationship naming its two participants.
        BulkLoad rels = load(d, false, "{\"name\":\"CustomerXRef\",\"participants\":[{\"name\":\"Customer\","
                + "\"fields\":{\"custId\":\"C7\",\"region\":\"east\"}},{\"name\":\"Account\",\"fields\":{\"acctNo\":\"A7\"}}]}");
        assertEquals(1, rels.successCount);
        // The participant table's name is looked up first, since the test does not know it in
        // advance.
        String table = (String) SampleStores.query("xref_tools_ld", "select table_name from participant where part_name = 'Customer'");
        // One Customer row, C7, because C8 failed to load.
        assertEquals(1L, SampleStores.query("xref_tools_ld", "select count(*) from " + table));
        String map = (String) SampleStores.query("xref_tools_ld", "select mapping_table_name from relationship where rel_name = 'CustomerXRef'");
        // The relationship adds two mapping rows, one per participant.
        assertEquals(2L, SampleStores.query("xref_tools_ld", "select count(*) from " + map));
    }

    private BulkLoad load(DataSource d, boolean entity, String... lines) throws Exception {
        File f = new File("target/load/in.txt");
        // mkdirs creates target/load if it does not exist yet; each call then overwrites in.txt.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), List.of(lines));
        BulkLoad tool = new BulkLoad(f, entity, d);
        tool.execute();
        return tool;
    }
}

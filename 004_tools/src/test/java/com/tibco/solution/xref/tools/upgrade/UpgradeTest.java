/*
 * Runs Upgrade on a level 1 store whose participant_key.key_index column was dropped. It checks
 * that the first run fills each key's index from the model and that a second run leaves an
 * existing value alone.
 */
package com.tibco.solution.xref.tools.upgrade;

import static org.junit.Assert.assertEquals;

import com.tibco.solution.xref.tools.SampleStores;

import org.junit.Test;

public class UpgradeTest {
    @Test
    public void addsKeyIndexOnceFromModel() throws Exception {
        Upgrade u = new Upgrade();
        u.setDbProp(SampleStores.create("xref_tools_upg", 1));
        u.setErModelFileName(SampleStores.MODEL);
        // The column is dropped after the store is built, so the upgrade has something to add.
        SampleStores.update("xref_tools_upg", "alter table participant_key drop column key_index");
        u.executeCmd();
        String sql = "select group_concat(key_name, key_index order by key_name) from participant_key";
        // Key name and index are concatenated and the rows joined by commas, in key-name order:
        // custId 1, region 2, acctNo 1.
        assertEquals("acctNo1,custId1,region2", SampleStores.query("xref_tools_upg", sql));
        SampleStores.update("xref_tools_upg", "update participant_key set key_index = 7 where key_name = 'region'");
        // The second run keeps region at 7, so a key_index that already exists is not overwritten
        // from the model.
        u.executeCmd();
        assertEquals("acctNo1,custId1,region7", SampleStores.query("xref_tools_upg", sql));
    }
}

/*
 * Compares two model files and expects them to differ, checking the report text, then compares a
 * freshly created level 1 store with the model it was built from and expects no difference.
 */
package com.tibco.solution.xref.tools.diff;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tibco.bw.palette.smartmapper.common.fw.jdbc.ConnectionManager;
import com.tibco.solution.webui.schemacontainer.DataSource;
import com.tibco.solution.xref.tools.SampleStores;

import org.junit.Test;

public class DiffStratagyTest {
    @Test
    public void diffsFileWithFileAndDbWithFile() throws Exception {
        DiffStratagy files = new DiffStratagy(null);
        // doDiff returns false when the two sides differ.
        assertFalse(files.doDiff(new String[] {"file", "sample-ermodel-v2.xml"}, new String[] {"file", SampleStores.MODEL}));
        String info = files.getDifferentInfo();
        // Each change appears as a heading followed by the name on its own line, indented by two
        // tabs.
        for (String s : new String[] {"added Entity\n\t\tInvoice", "changed Entity\n\t\tAccount", "removed Entity\n\t\tTicket",
                "added Relationship\n\t\tCustomerInvoices", "removed Relationship\n\t\tCustomerTickets"}) {
            assertTrue(info, info.contains(s));
        }
        DataSource d = SampleStores.create("xref_tools_diff", 1);
        // A store reconciled from the model must match that model file.
        assertTrue(new DiffStratagy(null).doDiff(new String[] {"db", d.getDbType(), d.getDBDriver(), d.getDBURL(),
                d.getDBUser(), d.getDBPass()}, new String[] {"file", SampleStores.MODEL}));
        // Closes connections left open by the database diff.
        ConnectionManager.close();
    }
}

/*
 * Runs the BulkExtract command-line tool on a level 2 sample store, parsing arguments as a user
 * would give them, and reads back the lines it writes to target/extract/out.txt. It checks an
 * unfiltered entity extract, a where criterion on an entity key, and a relationship extract
 * filtered by a participant key.
 */
package com.tibco.solution.xref.tools.bulk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tibco.solution.webui.schemacontainer.DataSource;
import com.tibco.solution.xref.tools.SampleStores;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.apache.commons.cli.BasicParser;
import org.junit.Test;

public class BulkExtractTest {
    @Test
    public void extractsEntityAndRelationshipWithCriteria() throws Exception {
        DataSource d = SampleStores.create("xref_tools_ext", 2);
        // -db is followed by five values: type, driver, URL, user and password.
        String db = String.join(" ", "-db", d.getDbType(), d.getDBDriver(), d.getDBURL(), d.getDBUser(), d.getDBPass());
        // The level 2 store holds two customers, C1 and C2.
        assertEquals(2, extract(db + " -e Customer").size());
        List<String> entities = extract(db + " -e Customer -c where,custId,='C2'");
        assertEquals(List.of("{\"name\":\"Customer\",\"fields\":{\"custId\":\"C2\",\"region\":\"south\"}}"), entities);
        // The criterion field is qualified by participant; C1's one mapping carries account A1.
        List<String> rels = extract(db + " -r CustomerXRef -c where,Customer.custId,='C1'");
        assertEquals(1, rels.size());
        assertTrue(rels.get(0).contains("\"acctNo\":\"A1\""));
    }

    private List<String> extract(String args) throws Exception {
        File f = new File("target/extract/out.txt");
        BulkExtract tool = new BulkExtract();
        // Arguments are split on single spaces, so no value may contain a space. -f names the
        // output file the lines are read from.
        tool.handle(new BasicParser().parse(tool.createOptions(), (args + " -f " + f).split(" ")));
        return Files.readAllLines(f.toPath());
    }
}

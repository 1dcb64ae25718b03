/*
 * Checks that the bulk tools' option parsing and the DB settings reader reject bad input before
 * any database is touched.
 */
package com.tibco.solution.xref.tools.bulk;

import static org.junit.Assert.assertThrows;

import com.tibco.solution.xref.tools.common.DBPropertiesManager;
import com.tibco.solution.xref.tools.common.UnsupportDBTypeException;

import org.apache.commons.cli.AlreadySelectedException;
import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.MissingOptionException;
import org.junit.Test;

public class OptionChecksTest {
    @Test
    public void rejectsBadOptions() {
        BasicParser p = new BasicParser();
        // The arguments leave out -f, which extract() in BulkExtractTest always supplies.
        assertThrows(MissingOptionException.class,
                () -> p.parse(new BulkExtract().createOptions(), new String[] {"-db", "tools", "-e", "Customer"}));
        // -r and -e are exclusive, so giving both throws.
        assertThrows(AlreadySelectedException.class,
                () -> p.parse(new BulkLoad().createOptions(), new String[] {"-db", "tools", "-f", "x.txt", "-r", "-e"}));
        // A postgresql type is rejected with UnsupportDBTypeException.
        assertThrows(UnsupportDBTypeException.class, () -> new DBPropertiesManager().getDataSource(
                new String[] {"postgresql", "org.postgresql.Driver", "jdbc:postgresql://127.0.0.1/xref", "xref"}));
    }
}

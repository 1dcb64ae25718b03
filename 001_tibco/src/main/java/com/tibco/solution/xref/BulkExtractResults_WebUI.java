package com.tibco.solution.xref;

import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractContext;
import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractResults;

import java.util.ArrayList;

/**
 * One page of extracted items together with the total number of matching rows.
 */
public class BulkExtractResults_WebUI extends BulkExtractResults {

    /**
     * Total number of matching rows; it can be larger than the number of items in this page.
     */
    private int count;

    public BulkExtractResults_WebUI(BulkExtractContext context, ArrayList results, int count) {
        super(context, results);
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}

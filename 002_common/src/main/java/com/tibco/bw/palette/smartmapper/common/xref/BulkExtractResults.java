/*
 * Pairs a bulk-extract context with the list of rows fetched under it. addToResults appends to the
 * list given at construction, so that list must not be null.
 */
package com.tibco.bw.palette.smartmapper.common.xref;

import java.util.ArrayList;

public class BulkExtractResults {
	
	BulkExtractContext context = null;
	ArrayList results = null;

	public BulkExtractResults( BulkExtractContext context, ArrayList results ){
		this.context = context;
		this.results = results;
	}

	public ArrayList getResults(){ return this.results; }

	public BulkExtractContext getContext(){ return this.context; }

	public void setContext(BulkExtractContext context) { this.context = context; }

	public void addToResults( Object resultItem ) { results.add( resultItem );	}
}

/*
 * Holds the cross-reference store's English messages as a list resource bundle: one for missing
 * version info in the metadata tables, one for a database model older than version 7.0.
 */
package com.tibco.bw.palette.smartmapper.common.xref.store;

import java.util.ListResourceBundle;

public class XRefStoreResouceBundle extends ListResourceBundle {
	static final Object[][] contents = {{"version.info.missing", "If Migrating from previous version, please make sure the migration script is run. Otherwise create metadata tables. Please refer to \"Setting up a DBMS\" section in the documentaion."},
						{"db.version.lessthan6", "Version dismatch. Your database ER-Model version is less than SM version 7.0, please using upgrade tool to update database ER-Model to version 7.0 at least."},
	};
	
	@Override
	protected Object[][] getContents() {
		return contents;
	}

}

/*
 * Runs a mapping maintenance step against the JDBC store directly rather than through XRefService.
 * It can run in two ways. execute asks the store to maintain the mapping at once. executeBatched
 * passes a caller-supplied list to the store's batched variant. Either path stores the single
 * LookupResult in the holder returned by getResult.
 */
package com.tibco.bw.palette.smartmapper.common.xref.batch;

import com.tibco.bw.palette.smartmapper.common.xref.AsyncResult;
import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreJdbc;

import java.util.List;

public class JdbcMaintainMapping implements Operation {

	public MapEntry baseEntry;
	public MapEntry newEntry;
	/**
	 * The holder and store fields are package-private, unlike the public entry fields.
	 */
	AsyncResult result;
	XRefStoreJdbc service;

	public JdbcMaintainMapping(MapEntry _baseEntry, MapEntry _newEntry, XRefStoreJdbc _service) {
		this.result = new AsyncResult();
		this.baseEntry = _baseEntry;
		this.newEntry = _newEntry;
		this.service = _service;
	}

	public void execute() throws XRefException {
		try {
			LookupResult lookupResult = service.maintainMapping(baseEntry, newEntry);
			result.setObject(lookupResult);
		} catch (Throwable th) {
			if (th instanceof XRefException) {
				throw (XRefException) th;
			} else {
				throw new XRefException("ERR_MAINTAIN_MAPPING", "Error in MaintainMapping ", th);
			}
		}
	}

	/**
	 * executeBatched is not part of Operation, so callers need the concrete type to use it. The
	 * list is handed to the store untouched.
	 */
	public void executeBatched(List sqlList) throws XRefException {
		try {
			LookupResult lookupResult = service.maintainMappingBatched(baseEntry, newEntry, sqlList);
			result.setObject(lookupResult);
		} catch (Throwable th) {
			if (th instanceof XRefException) {
				throw (XRefException) th;
			} else {
				throw new XRefException("ERR_MAINTAIN_MAPPING", "Error in MaintainMapping ", th);
			}
		}
	}

	public AsyncResult getResult() throws XRefException {
		return result;
	}
}

/*
 * Wraps the maintenance of a one-to-many mapping as a deferred Operation. The constructor stores a
 * single entry, an array of related entries, an integer mode and a fresh AsyncResult. execute
 * passes all three to the service and stores the OneToManyResult in that holder. getResult returns
 * the same holder.
 */
package com.tibco.bw.palette.smartmapper.common.xref.batch;

import com.tibco.bw.palette.smartmapper.common.xref.AsyncResult;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.OneToManyResult;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefService;

public class MaintainMappingOneToMany implements Operation {

	public MapEntry oneEntry;
	public MapEntry[] manyEntries;
	/**
	 * The mode is forwarded to the service without any range check here, so its accepted values
	 * are decided there.
	 */
	protected int maintainMode;
	protected AsyncResult result;
	protected XRefService service;

	public MaintainMappingOneToMany(MapEntry _oneEntry, MapEntry[] _manyEntries, int _maintainMode,
			XRefService _service) {
		this.result = new AsyncResult();
		this.oneEntry = _oneEntry;
		this.manyEntries = _manyEntries;
		this.maintainMode = _maintainMode;
		this.service = _service;
	}

	public void execute() throws XRefException {
		try {
			OneToManyResult oneToManyResult = service.maintainMappingOneToMany(oneEntry, manyEntries, maintainMode);
			result.setObject(oneToManyResult);
		} catch (Throwable th) {
			if (th instanceof XRefException) {
				throw (XRefException) th;
			} else {
				throw new XRefException("ERR_MAINTAIN_MAPPING_ONE_TO_MANY",
						"Error in MaintainMappingOneToMany ", th);
			}
		}
	}

	public AsyncResult getResult() throws XRefException {
		return result;
	}
}

/*
 * Command shape for cross-reference work: execute performs the work, and getResult returns the
 * holder for its outcome.
 */
package com.tibco.bw.palette.smartmapper.common.xref.batch;

import com.tibco.bw.palette.smartmapper.common.xref.AsyncResult;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;

public abstract interface Operation {

	/**
	 * This one shared instance is stored by operations that produce no value of their own.
	 */
	public static final Integer NEGATIVE_ONE = new Integer(-1);

	public abstract void execute() throws XRefException;

	public abstract AsyncResult getResult() throws XRefException;

}

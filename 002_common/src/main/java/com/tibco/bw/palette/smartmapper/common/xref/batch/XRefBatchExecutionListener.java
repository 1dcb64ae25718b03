/*
 * Callback told whether a batch execution finished successfully.
 */
package com.tibco.bw.palette.smartmapper.common.xref.batch;

public interface XRefBatchExecutionListener {
	
	public void executionComplete(boolean wasExecSucessful);

}

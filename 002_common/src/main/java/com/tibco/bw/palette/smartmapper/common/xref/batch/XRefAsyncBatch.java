/*
 * A batch whose execute is given an XRefBatchExecutionListener.
 */
package com.tibco.bw.palette.smartmapper.common.xref.batch;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;

public abstract interface XRefAsyncBatch
  extends XRefBatch
{
  public abstract void execute(XRefBatchExecutionListener listener)
    throws XRefException;
}

package com.tibco.bw.palette.smartmapper.common.xref.batch;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreXmlFile;

/**
 * XML File batches can simply call the default implementation.
 */
public class XRefXmlFileBatch extends XRefDefaultBatch
{
  public XRefXmlFileBatch(XRefStoreXmlFile service)
  {
    super(service);
  }

  public void execute() throws XRefException
  {
    // Call the save operations once at the beginning and once at the end.
    XRefStoreXmlFile fileService = (XRefStoreXmlFile)service;
    // beginSave is called before the operations run and endSave after them. save is called only if
    // every operation completed without throwing.
    fileService.beginSave();
    try
    {
      super.execute();
      fileService.save();
    }
    finally
    {
      // Runs even when execute or save throws, so every beginSave is matched by an endSave.
      fileService.endSave();
    }
  }
}

/*
 * Wraps a bulk tool's work in execute, which logs a start banner, runs the subclass's executeCmd,
 * and then reports the elapsed whole seconds and the success and failure counters. Subclasses call
 * initService once dbProps is set, to build the JDBC-backed XRefService and load its schema. They
 * call closeServiceAndConnection afterwards to release the service and the connection manager.
 */
package com.tibco.solution.xref.tools.bulk;

import com.tibco.bw.palette.smartmapper.common.fw.jdbc.ConnectionManager;
import com.tibco.bw.palette.smartmapper.common.xref.XRefService;
import com.tibco.bw.palette.smartmapper.common.xref.XRefServiceFactory;
import com.tibco.solution.xref.tools.CommandLineTool;

import java.io.File;

/**
 * Abstract parent class of bulk command-line tools.
 */
public abstract class Bulk extends CommandLineTool {
    /**
     * Subclasses increment these counters per item, and endLog reports them.
     */
    protected int successCount = 0;
	protected int failureCount = 0;
    protected XRefService service;
    protected File file;
    private long beginTime;
    
    /**
     * The service is created lazily, so a second call reuses the existing one; dbProps must be
     * non-null on the first call. The schema is loaded before any lookup can use it.
     */
    protected void initService() throws Exception {
        if (null == service) {
	        service = XRefServiceFactory.createXRefServiceJdbc(
                dbProps.getDbType(),
	            dbProps.getDBDriver(),
	            dbProps.getDBURL(),
	            dbProps.getDBUser(),
	            dbProps.getDBPass(),
	            -1,
	            -1,
                false,
                -1,
                -1,
                null);
	        service.loadSchema();
        }
    }
    
    protected void closeServiceAndConnection() throws InterruptedException {
    	if (null != service) {
    		service.close();
    	}
    	// The connection manager is closed even when no service was ever created.
    	ConnectionManager.close();
	}
    
    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
    
    private void startLog() {
    	logger.info("***********************       " + this.getClass().getSimpleName() + " START       ***********************");
        beginTime = System.nanoTime();
	}
    
    private void endLog() {
        long endTime   = System.nanoTime();
        // Integer division truncates to whole seconds, so 2,700,000,000 ns is reported as 2.
        long totalTime = (endTime - beginTime) / 1000000000;
        logger.info("Total time : " + totalTime + " second(s)");
        logger.info("Success Count: " + successCount + "  Failure Count: " + failureCount);
        logger.info("***********************        " + this.getClass().getSimpleName() + " END        ***********************");
    }

	/**
	 * Exceptions from executeCmd are logged and not rethrown, so callers return normally, and
	 * endLog runs in either case.
	 */
	public void execute() throws Exception {
		startLog();
		try {
		    executeCmd();
		} catch( Exception e) {
		    logger.error("",e);
		} finally {
		    endLog();
		}
	}
 
 
	public abstract void executeCmd() throws Exception;
}

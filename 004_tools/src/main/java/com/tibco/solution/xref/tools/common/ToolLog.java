/*
 * Sets up log4j for a command-line tool and hands out a logger named after it. The first
 * getToolLog call builds the shared instance, which replaces any existing log4j setup with
 * INFO-level console and rolling-file output on the root logger; named loggers inherit those
 * appenders. Later calls return that first instance and logger, whatever name they pass.
 */
package com.tibco.solution.xref.tools.common;

import java.io.IOException;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Applies the Log4J library for logging information and errors.
 * 
 */
public class ToolLog
{

    private Logger logger = null;
    private String toolName = null;
    
    
    private static ToolLog _instance = null;
    
    public static ToolLog getToolLog(String toolName) throws IOException
	{
    	if (_instance == null)
		{
    		synchronized (ToolLog.class)
			{
    			_instance = new ToolLog(toolName);
				_instance.logger = Logger.getLogger(toolName);
			}
		}
    	return _instance;
	}
    
    public static Logger getLogger(String toolName) throws IOException
	{
    	return getToolLog(toolName).logger;
	}
	
    private ToolLog(String toolName) throws IOException {
        this.toolName = toolName;
        
        initLogContext();
    }
    
    public Logger getLogger()
	{
		return logger;
	}
    
    private void initLogContext() throws IOException
	{

        // Drops any previously loaded log4j configuration so only the appenders added below are
        // active.
        LogManager.resetConfiguration();
        
		Logger rootLogger = LogManager.getRootLogger();
        rootLogger.setLevel(Level.INFO);
        //add console linstener
        PatternLayout layout = new PatternLayout();
        // A timestamp to the second, then the message; the console and the file share this layout.
        String conversionPattern = "%d{yyyy-MM-dd HH:mm:ss}: %m%n";
        layout.setConversionPattern(conversionPattern);

        ConsoleAppender consoleAppender = new ConsoleAppender(layout ,"System.out" );
        rootLogger.addAppender(consoleAppender );

        //add file linstener
        RollingFileAppender fileAppender = new RollingFileAppender(layout, "logs/" + toolName + ".log", true) ;
        // The file is logs/<toolName>.log under the working directory, appended to, rolled at
        // 10MB, with up to 10 backups kept.
        fileAppender.setMaxFileSize( "10MB" ) ;
        fileAppender.setMaxBackupIndex(10);

        rootLogger.addAppender(fileAppender);
	}
    
    public void shutdown() {
    	// Flushes and closes every appender, the log file included, so call it when the tool ends.
    	LogManager.shutdown();
    }
}

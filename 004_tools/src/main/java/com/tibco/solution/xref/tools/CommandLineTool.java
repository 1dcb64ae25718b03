/*
 * Turns raw command-line arguments into a process exit code through one fixed sequence, with a
 * subclass supplying the option set, the help text and the work done in handle. Help is detected
 * on the raw arguments before parsing, so a help request is never held to the required-option
 * checks. The static logger is shared by all subclasses and is expected to be assigned by them
 * before invoke runs. dbProps is the data source that a subclass fills in handle or through the
 * setter.
 */
package com.tibco.solution.xref.tools;

import com.tibco.solution.webui.schemacontainer.DataSource;
import com.tibco.solution.xref.tools.common.CommandLineUtils;

import java.util.List;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.log4j.Logger;

/**
 * Abstract parent class of command-line tools
 */
public abstract class CommandLineTool {
    protected static Logger logger;
    protected DataSource dbProps;
    
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    public static final String DB_CONFIG_MSG = "You can use the database alias specified in the properties file as the value of the -db parameter,"
            + LINE_SEPARATOR
            + "if not, you must enter the database type, driver, URL, username,  and password as the "
            + "value of the " + LINE_SEPARATOR + "-db parameter to connect to the database.";
    
    protected abstract Options createOptions();
    protected abstract void printHelpMsg(Options options);
    protected abstract void handle(CommandLine cmd) throws Exception;
    
    /**
     * Parses args, validates, then runs the tool. The process exits with 0 when handle succeeded
     * and with -1 when anything threw, unless help was requested.
     */
    public void invoke(String[] args) {
        
        BasicParser parser = new BasicParser();
        Options options = null;
        
        try {
            
            // This check comes before parse because parse enforces required options, and a
            // help-only argument list would otherwise fail for the missing ones.
            boolean isHelp = CommandLineUtils.containsHelp(args);
            options = createOptions();
            
            // A help request returns without calling System.exit, so the JVM ends normally.
            if (isHelp) {
                printHelpMsg(options);
                return;
            }
            
            CommandLine cmd = parser.parse(options, args);
            validate(cmd);
            handle(cmd);
            System.exit(0);
        } catch (Exception e) {
        	// A failure from createOptions, parsing, validation or handle is logged here and then
        	// falls through to exit -1.
        	logger.error("", e);
        }
        System.exit(-1);
    }
    
    public DataSource getDbProp() {
    	return dbProps;
    }
    
    public void setDbProp(DataSource dbProps) {
        this.dbProps = dbProps;
    }
    
    /*
     * Check for invalid arguments.
     */
    private void validate(CommandLine cmd) throws CommandLineException {
        // getArgList holds the tokens that the parser matched to no option. For example, "-f
        // out.txt extra" leaves ["extra"], which is rejected, and only the first leftover token is
        // named in the message.
        List<String> argList = cmd.getArgList();
        if (null != argList && argList.size() > 0) {
            throw new CommandLineException("Invalid argument [" + argList.get(0) + "]");
        }
    }
}

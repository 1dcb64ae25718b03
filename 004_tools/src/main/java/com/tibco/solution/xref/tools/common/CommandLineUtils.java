package com.tibco.solution.xref.tools.common;

import java.util.Arrays;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class CommandLineUtils 
{
    /** Line separator string.  This is the value of <code>line.separator</code>
     * property.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    
    
    
    /**
     * Name of the shared archive folder, kept as a plain constant with its space included.
     */
    public static final String SHARED_ARCHIVE_DIR = "Shared Archive.sar";
    
    /**
     * The same namespace and local name are declared in SchemaUtils; keep both copies equal or
     * schema lookup will not match.
     */
    public static final String JNDI_NS = "http://xsd.tns.tibco.com/amf/models/sharedresource/jndi";
    public static final String CONFIGURATION_LOCAL_NAME = "configuration";
    
    /**
     * Create only help option
     * @return
     */
    public static Options createHelpOptions()
    {
        Options options = new Options();
        addHelpOption(options);
        
        return options;
    }
    
    /**
     * Add help option into given options
     * @param options
     */
    public static void addHelpOption(Options options)
    {
        options.addOption(createHelpOption());
    }
    
    /**
     * Create a help option
     * @return
     */
    public static Option createHelpOption()
    {
        return new Option("h", false, "print this help message"); 
    }
    
    /**
     * add databse config option.  Using default option name "db"
     * @param options
     */
    public static void addDBConfigOption(Options options)
    {
        options.addOption(createDBConfigOption());
    }

    /**
     * create database config option.  Default option name is "db"
     * @return
     */
    public static Option createDBConfigOption()
    {
        return createDBConfigOption("db", true);
    }
    
    /**
     * Builds a required-or-optional option that takes any number of values, either one alias or
     * the connection arguments type, driver, url, username and optional password.
     */
    public static Option createDBConfigOption(String opName, boolean isRequired)
    {
        // opName: database config
        OptionBuilder.hasArgs();
        // OptionBuilder keeps its settings in static state until create is called, so these calls
        // must run in order and are not thread safe.
        OptionBuilder.withArgName("db config");
        OptionBuilder builder = OptionBuilder.withDescription("database alias:  <alias>" + LINE_SEPARATOR + 
                                   "connection args: <type> <driver> <url> <username> <password>");
        if (isRequired)
            builder.isRequired();
        return builder.create(opName);
    }
    
    /**
     * Check if a string arrary contains '-h'
     * @param arguments
     * @return
     * @throws ParseException
     */
    public static boolean containsHelp(String[] arguments) throws ParseException
    {
        // A null or empty argument list is treated as a request for help, so tools print usage
        // instead of failing.
        if (null == arguments) return true;
        if (arguments.length == 0) return true;
        
        // Matches only the exact token "-h"; a combined form such as "-hx" is not detected.
        int n = Arrays.asList(arguments).indexOf("-h");
        if (n > -1) return true;
        
        return false;
    }

}

/*
 * Command-line entry point for migrating between two databases. start handles help, parses -src
 * and -dest with Commons CLI, rejects leftover arguments, and resolves both options into data
 * sources. It then runs MigrateStratagy.migrate on those two sources and closes the strategy
 * afterwards, whether or not migrate succeeded. Messages and errors go only to a log4j logger
 * created in a static block; if that logger could not be made, all output is dropped without
 * notice.
 */
package com.tibco.solution.xref.tools.migrate;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.solution.webui.schemacontainer.DataSource;
import com.tibco.solution.xref.tools.CommandLineException;
import com.tibco.solution.xref.tools.CommandLineTool;
import com.tibco.solution.xref.tools.common.AttributeNotFoundException;
import com.tibco.solution.xref.tools.common.CommandLineUtils;
import com.tibco.solution.xref.tools.common.DBPropertiesManager;
import com.tibco.solution.xref.tools.common.DBPropertiesNotFoundException;
import com.tibco.solution.xref.tools.common.ParameterNotCorrectException;
import com.tibco.solution.xref.tools.common.ToolLog;
import com.tibco.solution.xref.tools.common.UnsupportDBTypeException;

import java.io.IOException;
import java.util.List;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.log4j.Logger;

public class ERModelMigrateMain {

	public static final String TOOL_NAME = "migrate";

	/**
	 * Platform line separator, used to build the sample text in the help output.
	 */
	public String LINE_SEPARATOR = System.getProperty("line.separator");

	protected String SRC = "src";
	protected String DEST = "dest";

	/**
	 * Turns the value list of each option into a DataSource.
	 */
	private DBPropertiesManager mangaer = new DBPropertiesManager();

	static Logger _logger = null;

	static {
		try {
			// If the logger cannot be created, the IOException is swallowed and _logger stays
			// null; log and error then do nothing.
			_logger = ToolLog.getLogger(TOOL_NAME);
		} catch (IOException e) {}
	}

	public static void main(String[] args) {
		new ERModelMigrateMain().start(args);
	}

	protected void start(String[] args) {
		CommandLineParser parser = null;
		DataSource[] properties;
		try {
			// Help is checked on the raw arguments before parsing, so it works even next to
			// options that would fail to parse.
			if (CommandLineUtils.containsHelp(args)) {
				printlnHelp();
				return;
			}

			parser = new BasicParser();

			CommandLine commandLine = parser.parse(createOptions(), args);

			// Validation runs before any data source is built, so stray positional arguments fail
			// early.
			validate(commandLine);
			properties = getParams(commandLine);
		} catch (Throwable e) {
			error("", e);
			return;
		}

		MigrateStratagy stratagy = null;
		boolean failed = false;
		try {
			// properties[0] is the source and properties[1] the destination, in the order
			// getParams builds them.
			stratagy = new MigrateStratagy(properties[0], properties[1]);
			stratagy.migrate();
			log("migrate successfully.");
		} catch (Throwable e) {
			failed = true;
			error("", e);
		} finally {
			// stratagy is null here only if the constructor threw.
			if (stratagy != null) {
				stratagy.close();
			}
		}
		// Runs after success as well as failure; the exit code is 0 on success and -1 on failure.
		// A parse failure returns instead and never reaches it.
		System.exit(failed ? -1 : 0);
	}

	private void validate(CommandLine commandLine) throws CommandLineException {
		List argList = commandLine.getArgList();
		// Options take their own values, so anything left over is an unknown positional argument;
		// only the first one is reported.
		if (null != argList && argList.size() > 0) {
			throw new CommandLineException("Invalid argument [" + argList.get(0) + "]");
		}
	}

	protected Options createOptions() {
		Options options = new Options();
		options.addOption(CommandLineUtils.createHelpOption());
		options.addOption(CommandLineUtils.createDBConfigOption(this.SRC, true));
		options.addOption(CommandLineUtils.createDBConfigOption(this.DEST, true));
		return options;
	}

	protected void printlnHelp() {
		HelpFormatter formatter = new HelpFormatter();
		// The usage line and option list come from the same options that are used for parsing.
		formatter.printHelp(TOOL_NAME + " -src -dest", createOptions());
		System.out.println(this.LINE_SEPARATOR + "Sample:" + this.LINE_SEPARATOR + "  " + TOOL_NAME + " -src mysql com.mysql.jdbc.Driver jdbc:mysql://localhost:3306/test root root" + this.LINE_SEPARATOR + "          -dest oracle oracle.jdbc.OracleDriver jdbc:oracle:thin:@//localhost:1521/orcl sr sr" + this.LINE_SEPARATOR + this.LINE_SEPARATOR + "  " + TOOL_NAME + " -src mysql com.mysql.jdbc.Driver jdbc:mysql://localhost:3306/test root root" + this.LINE_SEPARATOR + "          -dest oracledest" + this.LINE_SEPARATOR + this.LINE_SEPARATOR + CommandLineTool.DB_CONFIG_MSG);
	}

	protected static void log(Object message) {
		if (_logger != null) {
			_logger.info(message);
		}
	}

	protected static void error(Object message, Throwable e) {
		if (_logger != null) {
			_logger.error(message, e);
		}
	}

	private DataSource[] getParams(CommandLine commandLine) throws XRefException, AttributeNotFoundException, DBPropertiesNotFoundException, ParameterNotCorrectException, UnsupportDBTypeException {
		DataSource[] properties = new DataSource[2];
		properties[0] = this.mangaer.getDataSource(commandLine.getOptionValues(this.SRC));
		// The destination is looked up through the two-argument overload with false, unlike the
		// source.
		properties[1] = this.mangaer.getDataSource(commandLine.getOptionValues(this.DEST), false);
		return properties;
	}

}

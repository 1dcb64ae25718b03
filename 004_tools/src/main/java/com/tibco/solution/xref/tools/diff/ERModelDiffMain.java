/*
 * Command-line entry point for the diff tool: it parses the required -src and -dest options with
 * Commons CLI, checks each value list's type keyword and length, then hands both lists to
 * DiffStratagy and logs "same!" or the difference report. A help request prints usage and returns
 * before any parsing. Parse and validation errors are logged and return without calling
 * System.exit; once the diff has started, ConnectionManager.close runs whatever happens and the
 * process exits with 0 or -1. All output except help goes through a static log4j logger from
 * ToolLog; if obtaining it throws IOException, the logger stays null and log and error do nothing.
 */
package com.tibco.solution.xref.tools.diff;

import com.tibco.bw.palette.smartmapper.common.fw.jdbc.ConnectionManager;
import com.tibco.solution.xref.tools.CommandLineException;
import com.tibco.solution.xref.tools.CommandLineTool;
import com.tibco.solution.xref.tools.common.CommandLineUtils;
import com.tibco.solution.xref.tools.common.ToolLog;

import java.io.IOException;
import java.util.List;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

public class ERModelDiffMain {
	/**
	 * Used both as the logger name and in the usage text.
	 */
	public static final String TOOL_NAME = "diff";
	
	/**
	 * The four type keywords are compared case-insensitively against the first value of each
	 * option.
	 */
	public static final String TYPE_EAR = "ear";
	
	public static final String TYPE_JAR = "jar";
	
	public static final String TYPE_FILE = "file";
	
	public static final String TYPE_DB = "db";
	
	/**
	 * Option names, written after a dash on the command line.
	 */
	public String CMD_SRC = "src";

	public String CMD_DEST = "dest";


	static Logger _logger = null;
	
	static {
		try {
			// On IOException the logger stays null, which the null checks in log and error allow
			// for.
			_logger = ToolLog.getLogger(TOOL_NAME);

		}catch (IOException e){}
	}
	
	String LINE_SEPARATOR = System.getProperty("line.separator");
	
	public static void main(String[] args) {
		new ERModelDiffMain().start(args);
	}
	
	public void start(String[] args) {

		CommandLine line = null;
		try {
			/*show help*/
			if (CommandLineUtils.containsHelp(args)) {
				printlnHelp();
				return;
			}
			/*construct the command line*/
			line = generateArgs(args);
			/*validate command line */
			validateCommandLine(line);

		} catch (Throwable t) {
			// The empty message leaves the throwable's own message and stack trace as the report.
			error("", t);
			return;
		}
		
		boolean failed = false;
		try {
			// A null configuration is passed, so db arguments are resolved by DBPropertiesManager
			// with no configuration value.
			DiffStratagy stratagy = new DiffStratagy(null);
			// getDifferentInfo is reached only after doDiff has returned false, so the xfd field
			// it reads is set.
			String msg = stratagy.doDiff(line.getOptionValues(CMD_SRC), line.getOptionValues(CMD_DEST))?"same!":stratagy.getDifferentInfo();
			log(msg);
		} catch (Throwable t) {
			failed = true;
			error("", t);
		} finally {
			// Runs on success and on failure, before the exit call below.
			ConnectionManager.close();
		}
		// Reached on success and on failure after parsing; the exit status is 0 on success and -1
		// on failure. The early returns above end without calling exit.
		System.exit(failed ? -1 : 0);
	}
	
	void validateCommandLine(CommandLine commandLine) throws Exception {
		// Both options are marked required in createOptions, so the parser rejects a command line
		// that lacks either before this runs.
		String[] xSrcString = commandLine.getOptionValues(CMD_SRC);
		String[] xDestString = commandLine.getOptionValues(CMD_DEST);

		validateParams(xSrcString, CMD_SRC);
		validateParams(xDestString, CMD_DEST);

	}
	
	private void validateParams(String[] params, String optionName) throws Exception {
		// The type keyword is checked before the lengths, so a wrong keyword is reported even when
		// the count is also wrong.
		if (!this.isValidType(params[0])) {
			throw new Exception("Unknown format tpye [" + params[0] + "] for " + optionName + ". We only support four types : " + TYPE_EAR + "," + TYPE_JAR + "," + TYPE_FILE + "," + TYPE_DB + ".");
		}

		if (params[0].equalsIgnoreCase(TYPE_DB)){
			// Counts include the keyword: "db alias" has 2 values and "db type driver url user
			// password" has 6.
			if (params.length != 2 && params.length != 5 && params.length != 6) {
				throw new Exception("The command " + optionName + " can have two, five or six parameters.");
			}
		} else {
			if (params.length != 2){
				throw new Exception("The command for " + optionName + " can have two parameters.");
			}
			// String.split drops trailing empty strings, so "a.ear!b.jar!" counts as 2 parts and
			// is rejected; a file value is checked only for its count.
			if (params[0].equalsIgnoreCase(TYPE_EAR) && (params[1].split("!").length != 3)){
				throw new Exception("The file name [" + params[1] + "] for " + params[0] + " of " + optionName + " is not valid.");
			} else if (params[0].equalsIgnoreCase(TYPE_JAR) && (params[1].split("!").length != 2)){
				throw new Exception("The file name [" + params[1] + "] for " + params[0] + " of " + optionName + " is not valid.");
			}
		}

	}
	
	private boolean isValidType(String input){
		if (TYPE_EAR.equalsIgnoreCase(input) || TYPE_JAR.equalsIgnoreCase(input) || TYPE_FILE.equalsIgnoreCase(input) || TYPE_DB.equalsIgnoreCase(input)) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * print command line help
	 */
	void printlnHelp() {
		// Builds the usage text for both options, the samples and the database configuration
		// notes, and prints it to standard output instead of the log.
		StringBuilder sb = new StringBuilder();
		sb.append("usage: " + ERModelDiffMain.TOOL_NAME + " -" + CMD_SRC
				+ " -" + CMD_DEST + LINE_SEPARATOR);
		
		sb.append(" -" + CMD_SRC + " ");
		sb.append(" [" + TYPE_EAR + " <EAR file directory!jar file directory!ER Model file path>]");
		sb.append(" | [" + TYPE_FILE +" <ER Model file path>]");
		sb.append(" | [" + TYPE_DB +" <type> <driver> <url> <username> <password>]");
		sb.append(" | [" + TYPE_DB +" <alias>]");
		sb.append(" | [" + TYPE_JAR +" <jar file directory!ER Model file path>] ");
		sb.append(LINE_SEPARATOR);
		
		sb.append(" -" + CMD_DEST + " ");
		sb.append(" [" + TYPE_EAR + " <EAR file directory!jar file directory!ER Model file path>]");
		sb.append(" | [" + TYPE_FILE +" <ER Model file path>]");
		sb.append(" | [" + TYPE_DB +" <type> <driver> <url> <username> <password>]");
		sb.append(" | [" + TYPE_DB +" <alias>]");
		sb.append(" | [" + TYPE_JAR +" <jar file directory!ER Model file path>] ");
		sb.append(LINE_SEPARATOR);

		sb.append(" -h    print this help message" + LINE_SEPARATOR + LINE_SEPARATOR);

		sb.append("Samples:" + LINE_SEPARATOR);

		sb.append("  " + ERModelDiffMain.TOOL_NAME + " -" + CMD_SRC+ "  " + TYPE_EAR + "  " + "c:/tmp/lookup-entity.ear" + "!" + "lookup-entity.jar" + "!" + "Resources/project1/SmartMapperERModel.smartmapperermodel" + LINE_SEPARATOR);
		sb.append("       -" + CMD_DEST+ " " + TYPE_FILE + " " + "c:/tmp/SmartMapperERModel.smartmapperermodel"+LINE_SEPARATOR + LINE_SEPARATOR);
		
		sb.append("  " + ERModelDiffMain.TOOL_NAME + " -" + CMD_SRC+ "  " + TYPE_FILE + " " + "c:/tmp/SmartMapperERModel.smartmapperermodel"+LINE_SEPARATOR);
		sb.append("       -" + CMD_DEST+ " "  + TYPE_DB + "   mysql com.mysql.jdbc.Driver jdbc:mysql://localhost:3306/test root root" + LINE_SEPARATOR + LINE_SEPARATOR);

		sb.append("  " + ERModelDiffMain.TOOL_NAME + " -" + CMD_SRC+ "  "  + TYPE_DB + "  mysql com.mysql.jdbc.Driver jdbc:mysql://localhost:3306/test root root "  + LINE_SEPARATOR);
		sb.append("       -" + CMD_DEST+ " " + TYPE_EAR + " " + "c:/tmp/lookup-entity.ear" + "!" + "lookup-entity.jar" + "!" + "Resources/project1/SmartMapperERModel.smartmapperermodel"+LINE_SEPARATOR + LINE_SEPARATOR);
		
		sb.append("  " + ERModelDiffMain.TOOL_NAME + " -" + CMD_SRC+ "  "  + TYPE_DB + "  mysql"  + LINE_SEPARATOR);
		sb.append("       -" + CMD_DEST+ " " + TYPE_EAR + " " + "c:/tmp/lookup-entity.ear" + "!" + "lookup-entity.jar" + "!" + "Resources/project1/SmartMapperERModel.smartmapperermodel"+LINE_SEPARATOR + LINE_SEPARATOR);
		
		sb.append("  " + ERModelDiffMain.TOOL_NAME + " -" + CMD_SRC+ "  "  + TYPE_DB + "  mysql"  + LINE_SEPARATOR);
		sb.append("       -" + CMD_DEST+ " "  + TYPE_JAR + " " + "c:/tmp/lookup-entity.jar" + "!" + "Resources/project1/SmartMapperERModel.smartmapperermodel"+LINE_SEPARATOR + LINE_SEPARATOR);
		
		// Quoting keeps a path with spaces as one argument, which matters because
		// generateDiffModel reads only args[1] for file paths.
		sb.append("Notice that if ermodel file path contains blank character, you should use double quote characters \"\","+LINE_SEPARATOR);
		sb.append("Notice that ear file model should use ! character to split file path and ermodel file."+LINE_SEPARATOR + LINE_SEPARATOR);
		
		// Appends the database configuration message shared with CommandLineTool.
		sb.append(CommandLineTool.DB_CONFIG_MSG);
		
		System.out.println(sb.toString());
	}
	
	private Options createOptions() {
		Options options = new Options();

		// OptionBuilder keeps its settings in static state until create is called, so each group
		// of calls must end with create before the next begins.
		OptionBuilder.isRequired();
		// hasArgs lets an option take every following value up to the next option token, which is
		// how multi-value db arguments arrive in one array.
		OptionBuilder.hasArgs();
		OptionBuilder.withArgName("args");
		OptionBuilder.withDescription("source data");
		options.addOption(OptionBuilder.create(CMD_SRC));

		OptionBuilder.isRequired();
		OptionBuilder.hasArgs();
		OptionBuilder.withArgName("args");
		OptionBuilder.withDescription("destination data");
		options.addOption(OptionBuilder.create(CMD_DEST));
		
		return options;
	}

	CommandLine generateArgs(String[] args) throws ParseException,CommandLineException {
		CommandLineParser parser = new BasicParser();
		// Required-option and unknown-option errors come out of parse as ParseException, which
		// start logs.
		CommandLine cmd = parser.parse(createOptions(), args);
		validate(cmd);
		return cmd;
	}
	
	private void validate(CommandLine line) throws CommandLineException {
		// Any token not taken as an option value, such as one placed before -src, ends up in the
		// leftover list and is rejected.
		List argList = line.getArgList();
		if (null != argList && argList.size() > 0) {
			throw new CommandLineException("Invalid argument [" + (String) argList.get(0) + "]");
		}
	}
	
	public static void log(Object obj) {
		// Does nothing when the logger could not be created.
		if (_logger != null) {
			_logger.info(obj);
		}
	}

	public static void error(Object c) {
		if (_logger != null) {
			_logger.error(c);
		}
	}

	public static void error(Object c, Throwable t) {
		if (_logger != null) {
			_logger.error(c, t);
		}
	}
}

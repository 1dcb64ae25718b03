/*
 * Command-line tool that adds a key_index column to the participant_key table and fills it from an
 * ER model file. handle reads the ermodel and db options into ermodelFileName and the inherited
 * dbProps, then calls executeCmd. executeCmd registers the datasource with the shared
 * UpgradeJdbcService. It returns early if the column already exists. Otherwise it loads the
 * model's participants and checks that their ids, names and key names match the database, and only
 * then alters the table. Every database call depends on initDatasource having run first, because
 * the service finds its connection by the name it registers there.
 */
package com.tibco.solution.xref.tools.upgrade;

import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.solution.xref.tools.CommandLineTool;
import com.tibco.solution.xref.tools.common.CommandLineUtils;
import com.tibco.solution.xref.tools.common.DBPropertiesManager;
import com.tibco.solution.xref.tools.common.SchemaUtils;
import com.tibco.solution.xref.tools.common.ToolLog;
import com.tibco.solution.xref.tools.upgrade.exception.UpgradeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class Upgrade extends CommandLineTool
{
	public static final String TOOL_NAME = "upgrade";
	/**
	 * Printed under the commons-cli usage text. The second sample passes only the database type to
	 * -db.
	 */
	private static final String SAMPLE = "Samples: " + LINE_SEPARATOR 
		+ "        upgrade -db mysql com.mysql.jdbc.Driver jdbc:mysql://localhost:3306/test root root " 
		+ LINE_SEPARATOR + "                -ermodel c:/tmp/SmartMapperERModel.smartmapperermodel " + LINE_SEPARATOR
		+ "        upgrade -db mysql -ermodel c:/tmp/SmartMapperERModel.smartmapperermodel " + LINE_SEPARATOR
		+ DB_CONFIG_MSG;
	private static final String HELP_INFO = "upgrade -db <db config> -ermodel <ermodel file> ";
	/**
	 * The process-wide singleton, so the datasource registered here is the one every later query
	 * uses.
	 */
	private UpgradeJdbcService upgradeJdbcService = UpgradeJdbcService.getInstance();
	private String ermodelFileName;

	public String getErModelFileName()
	{
		return this.ermodelFileName;
	}

	public void setErModelFileName(String ermodelFileName)
	{
		this.ermodelFileName = ermodelFileName;
	}

	/**
	 * Needs ermodelFileName and dbProps to be set first, as handle does. Running it a second time
	 * does nothing, because the column check comes before the model is read.
	 */
	public void executeCmd()
			throws Exception
	{
		this.upgradeJdbcService.initDatasource(this.dbProps);
		if (this.upgradeJdbcService.hasKeyIndexColumn())
		{
			logger.info("The database is the latest, no update is required.");
			return;
		}
		Collection<Participant> participants = getParticipantsFromERModelFile();
		// Validation runs before any schema change, so a mismatch throws an UpgradeException while
		// participant_key is still unaltered.
		validate(participants);
		this.upgradeJdbcService.addKeyIndexColumn(participants, this.dbProps.getDbType());
		logger.info("Upgrade to BW-SM7.0 successfully.");
	}

	/**
	 * Builds an id-to-name map from the model and compares it with the database map. If two
	 * participants share an id, the later one overwrites the earlier one in the map.
	 */
	private void validate(Collection<Participant> participants)
			throws Exception
	{
		Map<String, String> partIdNameInDB = this.upgradeJdbcService.getPartIdName();
		Map<String, String> partIdNameInModel = new HashMap<String, String>();
		for (Participant participant : participants) {
			partIdNameInModel.put(participant.getId(), participant.getName());
		}
		comparePart(partIdNameInModel, partIdNameInDB);
		validateKeyPart(participants);
	}

	/**
	 * Skips automatic participants, as updateKeyIndexes does. Key names are compared by count and
	 * by containment in both directions, so order is ignored. For example, model [a, b] and
	 * database [b, a] pass, and the model order then decides each key_index.
	 */
	private void validateKeyPart(Collection<Participant> participants)
			throws Exception
	{
		for (Participant participant : participants) {
			if (!participant.isAutomatic())
			{
				String participantId = participant.getId();

				List<String> keyNamesInModel = new ArrayList<String>();
				for (int i = 0; i < participant.getKeyParts().size(); i++) {
					keyNamesInModel.add(participant.getKeyParts().get(i).getName());
				}
				List<String> keyNamesInDB = this.upgradeJdbcService.getKeyPartNamesByPartId(participantId);
				// A count mismatch fails at once. For example, 2 keys in the model and 3 in the
				// database throws before any names are compared.
				if (keyNamesInModel.size() != keyNamesInDB.size()) {
					throw new UpgradeException("The number of keys for participant [" + participant.getName() + "] in the ER model is [" + keyNamesInModel.size() + "] but in the database the number is [" + keyNamesInDB.size() + "].");
				}
				for (int i = 0; i < keyNamesInModel.size(); i++) {
					String keyName = keyNamesInModel.get(i);
					if (!keyNamesInDB.contains(keyName)) {
						throw new UpgradeException("The key [" + keyName + "] of participant [" + participant.getName() + "] found in ERModel file but not found in database.");
					}
				}
				for (int i = 0; i < keyNamesInDB.size(); i++) {
					String keyName = keyNamesInDB.get(i);
					if (!keyNamesInModel.contains(keyName)) {
						throw new UpgradeException("The key [" + keyName + "] of participant [" + participant.getName() + "] found in database but not found in ERModel file.");
					}
				}
			}
		}
	}

	/**
	 * The participants must match by count, and each id must carry the same name on both sides.
	 */
	private void comparePart(Map<String, String> partIdNameInModel, Map<String, String> partIdNameInDB)
			throws Exception
	{
		if (partIdNameInDB.size() != partIdNameInModel.size()) {
			throw new UpgradeException("The number of participants in the ER model is [" + partIdNameInModel.size() + "] but in the database the number is [" + partIdNameInDB.size() + "].");
		}
		Set<Map.Entry<String, String>> entrySet = partIdNameInModel.entrySet();
		for (Map.Entry<String, String> entry : entrySet)
		{
			String participantId = entry.getKey();
			String participantName = entry.getValue();
			// A name mismatch also fails here. For example, model {p1: Customer} against database
			// {p1: Client} throws the "found in ERModel file but not found in database" message
			// for Customer.
			if (!participantName.equals(partIdNameInDB.get(participantId))) {
				throw new UpgradeException("Participant [" + participantName + "] with id [" + participantId + "] found in ERModel file but not found in database.");
			}
		}
		entrySet = partIdNameInDB.entrySet();
		for (Map.Entry<String, String> entry : entrySet)
		{
			String participantId = entry.getKey();
			String participantName = entry.getValue();
			if (!partIdNameInModel.get(participantId).equals(participantName)) {
				throw new UpgradeException("Participant [" + participantName + "] with id [" + participantId + "] found in database but not found in ERModel file.");
			}
		}
	}

	private Collection<Participant> getParticipantsFromERModelFile()
			throws Exception
	{
		// Parses the ER model file and returns every participant it defines, automatic ones
		// included.
		return SchemaUtils.loadSchema(this.ermodelFileName).getParticipants();
	}

	protected Options createOptions()
	{
		Options options = new Options();

		options.addOption(CommandLineUtils.createHelpOption());
		options.addOption(CommandLineUtils.createDBConfigOption());

		// The ermodel option is marked required with one argument, so commons-cli rejects a
		// command line that omits it.
		Option opt = OptionBuilder.isRequired().hasArgs(1).withArgName("ermodel file").withDescription("ermodel file").create("ermodel");

		options.addOption(opt);
		return options;
	}

	protected void printHelpMsg(Options options)
	{
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp(HELP_INFO, options);
		System.out.println(SAMPLE);
	}

	/**
	 * Fills both inputs that executeCmd reads, then runs it.
	 */
	protected void handle(CommandLine commandLine)
			throws Exception
	{
		this.ermodelFileName = commandLine.getOptionValue("ermodel");
		// Passes every token after -db, for example "mysql com.mysql.jdbc.Driver <url> <user>
		// <password>" or only "mysql", for DBPropertiesManager to turn into a DataSource.
		this.dbProps = new DBPropertiesManager().getDataSource(commandLine.getOptionValues("db"));
		executeCmd();
	}

	public static void main(String[] args)
	{
		Upgrade t = new Upgrade();
		t.invoke(args);
	}

	/**
	 * Sets the inherited logger under the tool name. If ToolLog throws an IOException, it is
	 * ignored and logger keeps its earlier value.
	 */
	static
	{
		try
		{
			logger = ToolLog.getLogger(TOOL_NAME);
		}
		catch (IOException localIOException) {}
	}
}

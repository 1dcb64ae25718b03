/*
 * Loads a text file of one JSON object per line into the cross-reference service, either as entity
 * objects or as relationship mappings. executeCmd first initialises the service, then opens the
 * file and chooses the loop from entityType. Its finally block closes the reader and the service
 * whatever happens. Each line is parsed with a duplicate-key-rejecting JSON object, checked
 * against the service schema, converted to XRefObject or MapEntry values and written. A bad line
 * only increments failureCount and is logged. From the command line, handle sets file, mode and
 * data source before calling execute.
 */
package com.tibco.solution.xref.tools.bulk;

import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.XRefService;
import com.tibco.bw.palette.smartmapper.common.xref.autoid.AutoIdGenerator;
import com.tibco.bw.palette.smartmapper.common.xref.autoid.DefaultAutoIdGenerator;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.solution.webui.schemacontainer.DataSource;
import com.tibco.solution.xref.tools.bulk.exception.BulkLoadException;
import com.tibco.solution.xref.tools.common.CommandLineUtils;
import com.tibco.solution.xref.tools.common.DBPropertiesManager;
import com.tibco.solution.xref.tools.common.ToolLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.codehaus.jettison.json.JSONTokener;

public class BulkLoad extends Bulk {

	private final static String TOOL_NAME = "bulk_load";
	/**
	 * Printed after the generated option help by printHelpMsg.
	 */
	private final static String SAMPLE = "Samples: " +
			LINE_SEPARATOR +
			"        bulkload -db mysql com.mysql.jdbc.Driver jdbc:mysql://localhost:3306/test root root -f rel.txt -r" +
			LINE_SEPARATOR +
			"        bulkload -db mysql -f entity.txt -e" +
			LINE_SEPARATOR +
			DB_CONFIG_MSG;
	
	private final static String HELP_INFO = "bulkload -db <db config> -f <filename> -r | -e";
	
	static {
		try {
			logger = ToolLog.getLogger(TOOL_NAME);
		} catch (IOException ignore) {
		}
	}
	/**
	 * Shared by all instances and used only for automatic participants whose id field is absent or
	 * blank.
	 */
	private static final AutoIdGenerator GUID_GEN = new DefaultAutoIdGenerator();
	
	/**
	 * Opened in executeCmd, read by whichever load loop runs, and closed in executeCmd's finally
	 * block.
	 */
	private BufferedReader br;
	
	/**
	 * True selects loadEntity and false selects loadRelationship.
	 */
	private boolean entityType;
	
	public BulkLoad () {
	}
	
	public BulkLoad (File file, boolean entityType) {
		this.file = file;
		this.entityType = entityType;
	}
	
	public BulkLoad (File file, boolean entityType, DataSource dbProps) {
		this(file, entityType);
		this.dbProps = dbProps;
	}
	
	public BulkLoad (File file, boolean entityType, String[] dbConfig) throws Exception {
		this(file, entityType);
		// Exceptions from resolving the configuration propagate out of this constructor.
		this.dbProps = new DBPropertiesManager().getDataSource(dbConfig);
	}
	
	public BulkLoad (File file, boolean entityType, XRefService service) {
		this(file, entityType);
		this.service = service;
	}
	
	/**
	 * initService must run before the loops, because they call service for the schema and the
	 * writes; closeServiceAndConnection runs even when init or the file open failed.
	 */
	public void executeCmd() throws Exception {
		try {
			initService();
			br = new BufferedReader(new FileReader(file));
			if (isEntityType()) {
				loadEntity();
			} else {
				loadRelationship();
			}
		} finally {
			if (null != br) {
				br.close();
			}
			closeServiceAndConnection();
		}
	}
	
	/**
	 * Each non-blank line is a single entity, written with its own createObjects call on a
	 * one-element array. Parse, schema and service errors are counted and logged with the line
	 * text, and the loop goes on; only readLine errors leave the method.
	 */
	private void loadEntity() throws Exception {
		String line = null;
		while(null != (line = br.readLine())) {
			if ("".equals(line.trim()))
				continue;
			try {
				LoadJSONObject jsonObj = new LoadJSONObject(line.trim());
				XRefObject xRefObject = convertJSONObjToXRefObj(jsonObj);
				XRefObject[] xRefObjects = {xRefObject};
				service.createObjects(xRefObjects);
				successCount++;
			} catch (Exception ex) {
				failureCount++;
				logger.error(line, ex);
			}
		}
	}
	
	/**
	 * Each non-blank line becomes one createMapping call carrying all of that line's participants.
	 */
	private void loadRelationship() throws Exception {
		String line = null;
		while(null != (line = br.readLine())) {
			if ("".equals(line.trim()))
				continue;
			try {
				MapEntry[] mapEntry = convertJSONObjToMapEntries(line);
				service.createMapping(mapEntry, true);
				successCount++;
			} catch (Exception ex) {
				failureCount++;
				logger.error(line, ex);
			}
		}
	}
	
	/**
	 * Expects a line such as
	 * {"name":"R","participants":[{"name":"A","fields":{...}},{"name":"B","fields":{...}}]}. The
	 * relationship comes from the schema by name, and participants are validated before any
	 * conversion.
	 */
	private MapEntry[] convertJSONObjToMapEntries(String line) throws Exception {
		LoadJSONObject jsonObj = new LoadJSONObject(line.trim());
		
		Relationship relationship = service.getSchema().getRelationshipByName(jsonObj.getString("name"));
		if (null == relationship) {
			throw new BulkLoadException("Relationship ["+jsonObj.getString("name")+"] not found.");
		}
		JSONArray participants = jsonObj.getJSONArray("participants");
		validateRelParts(relationship, participants);
		List<MapEntry> mapEntries = new ArrayList<MapEntry>();
		for (int i = 0, s = participants.length(); i < s; i++) {
			JSONObject participantObj = participants.getJSONObject(i);
			XRefObject xRefObj = convertJSONObjToXRefObj(participantObj);
			MapEntry mapEntry = new MapEntry(relationship, xRefObj);
			mapEntry.setBulkLoadEntry(true);
			mapEntries.add(mapEntry);
		}
		
		// An identity relationship passes validateRelParts with an empty participants array, so
		// this check is what rejects it.
		if (mapEntries.size() > 0) {
			return mapEntries.toArray(new MapEntry[0]);
		} else {
			throw new BulkLoadException("Invalid JSON string : ["+line+"].");
		}
	}
	
	/**
	 * A missing "fields" object makes getJSONObject throw. For automatic participants only id is
	 * used. Otherwise each schema key part is looked up in fields, with isKey and isRequired taken
	 * from the "Y" flags.
	 */
	private XRefObject convertJSONObjToXRefObj(JSONObject jsonObj) throws Exception {
		
		Participant part = service.getSchema().getParticipantByName(jsonObj.getString("name"));
		if (null == part) {
			throw new BulkLoadException("Participant ["+jsonObj.getString("name")+"] not found.");
		}
		JSONObject fields = jsonObj.getJSONObject("fields");
		validatePartKeys(part, fields);
		
		XRefObject xRefObj = new XRefObject(part, null);
		if (part.isAutomatic()) {
            String autoId = fields.optString("id");
            if (null == autoId || autoId.trim().equals("")) {
            	autoId = GUID_GEN.generateId(part.getName());
            }
            // The id is added as both key and required.
            xRefObj.addKeyValue("id", autoId, true, true);
		} else {
			for (KeyPart keyPart : part.getKeyParts()) {
				String key = keyPart.getName();
				String value = fields.optString(key);
				if (value != null)
					xRefObj.addKeyValue(key, value,
						keyPart.getIsKey().equals("Y") ? true : false,
						keyPart.getIsRequired().equals("Y") ? true : false);
			}
		}
		return xRefObj;
	}
	
	/**
	 * For automatic participants, fields must be empty or match isValid. For others, at least one
	 * field is needed, every required key part must be present, and each field name must be a key
	 * part or creation_date or modified_date.
	 */
	private void validatePartKeys(Participant part, JSONObject fields) throws Exception {
		if (part.isAutomatic()) {
			if (fields.length() == 0) {
				return;
			} else if (isValid(fields)){
				return;
			}
			throw new BulkLoadException("The only key id should be provided one value or null string because of the participant ["+part.getName()+"] is automatic.");
		}
		
		if (fields.length() < 1)
			throw new BulkLoadException("At least one key should be provided one value for participant ["+part.getName()+"].");
		Iterator<KeyPart> keyIterator  = part.getKeyParts().iterator();
		List<String> keyLst = new ArrayList<String>();
		while (keyIterator.hasNext()) {
			KeyPart keyPart = keyIterator.next();
			String keyName = keyPart.getName();
			// opt returns null for an absent key, so a required key missing from fields fails
			// here.
			if (keyPart.getIsRequired().equals("Y") && null == fields.opt(keyName)) {
				throw new BulkLoadException("The key ["+keyName+"] of participant ["+part.getName()+"] is required. It should be provided one value.");
			}
			keyLst.add(keyName);
		}
		
		Iterator<String> fieldKeys = fields.keys();
		while (fieldKeys.hasNext()) {
			String fieldKey = fieldKeys.next();
			if (!"creation_date".equals(fieldKey) && !"modified_date".equals(fieldKey) && !keyLst.contains(fieldKey)) {
				throw new BulkLoadException("Participant [" + part.getName() + "] does not have key [" + fieldKey + "].");
			}
		}
	}
	
	/**
	 * Accepts exactly {id} or {id, creation_date, modified_date}; for example, {id, creation_date}
	 * has length 2 and is rejected.
	 */
	private boolean isValid (JSONObject fields) {
		if (fields.length() == 1 && fields.has("id")) {
			return true;
		}
		if (fields.length() == 3 && fields.has("id") 
			&& fields.has("creation_date") && fields.has("modified_date")) {
			return true;
		}
		return false;
	}
	
	/**
	 * The relationship's participants are indexed by name. A non-identity relationship needs
	 * exactly two participants with different names. An identity relationship accepts any count,
	 * including repeated names. Every supplied name must belong to the relationship.
	 */
	private void validateRelParts(Relationship relationship, JSONArray participants) throws Exception {
		Map<String, Participant> partsMap = new HashMap<String, Participant>();
		Iterator<Relationship.ParticipantEntry> partsEntryIterator = relationship.getParticipantEntries().iterator();
		while (partsEntryIterator.hasNext()) {
			Relationship.ParticipantEntry partEntry = partsEntryIterator.next();
			Participant part = partEntry.getParticipant();
			partsMap.put(part.getName(), part);
		}
		
		int partCount = participants.length();
		if (!relationship.isIdentityRealtionship()) {
			if (partCount != 2) {
				throw new BulkLoadException("Relationship ["+relationship.getName()+"] is asscoation type. It need two participants. ");
			}
			// Indexes 0 and 1 exist here because the count was just checked to be 2.
			if (participants.getJSONObject(0).getString("name").equals(
					participants.getJSONObject(1).getString("name"))) {
				throw new BulkLoadException("Relationship ["+relationship.getName()+"] is asscoation type. Two participants do not have the same name. ");
			}
		}
		for (int i = 0; i < partCount; i++) {
			String partName = participants.getJSONObject(i).getString("name");
			if (partsMap.get(partName) == null) {
				throw new BulkLoadException("Participant ["+partName+"] does not belong to relationship ["+relationship.getName()+"].");
			}
		}
	}

	public boolean isEntityType() {
		return entityType;
	}

	public void setEntityType(boolean entityType) {
		this.entityType = entityType;
	}

	@Override
	protected Options createOptions() {
		Options options = new Options();
		options.addOption(CommandLineUtils.createHelpOption());
		options.addOption(CommandLineUtils.createDBConfigOption());
		// OptionBuilder keeps these settings in static state until create consumes them, so each
		// chain must end in create before the next starts.
		OptionBuilder.isRequired();
		OptionBuilder.hasArgs(1);
		OptionBuilder.withArgName("filename");
		OptionBuilder.withDescription("import file name");
		options.addOption(OptionBuilder.create("f"));
		
		OptionGroup group = new OptionGroup();
		//Relationship
		{
			OptionBuilder.isRequired();
			OptionBuilder.hasArg(false);
			OptionBuilder.withDescription("relationship type");
			group.addOption(OptionBuilder.create("r"));
		}
		//Entity
		{
			OptionBuilder.isRequired();
			OptionBuilder.hasArg(false);
			OptionBuilder.withDescription("entity type");
			group.addOption(OptionBuilder.create("e"));
		}
		group.setRequired(true);
		options.addOptionGroup(group);
		
		return options;
	}

	@Override
	protected void handle(CommandLine cl) throws Exception {
		this.file = new File(cl.getOptionValue("f"));
		// The required group guarantees one of -r or -e, so the absence of -e means relationship
		// mode.
		this.entityType = cl.hasOption("e") ? true : false;
		this.dbProps = new DBPropertiesManager().getDataSource(cl.getOptionValues("db"));
		this.execute();
	}

	@Override
	protected void printHelpMsg(Options options) {
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp(HELP_INFO, options);
		System.out.println(SAMPLE);
	}
	
	 public static void main(String[] args) {
	     // Uses the no-argument constructor; file, mode and data source are filled in later by
	     // handle.
	     BulkLoad bulkLoad = new BulkLoad();
	     bulkLoad.invoke(args);
	 }
	 
	/**
	 * Returns a LoadJSONObject wherever the tokener builds an object, so nested objects such as
	 * participants and fields also reject duplicate keys.
	 */
	private static class LoadJSONTokener extends JSONTokener{

		public LoadJSONTokener(String s) {
			super(s);
		}
		
		protected JSONObject newJSONObject() throws JSONException {
			return new LoadJSONObject(this);
		}
	}
	
	private static class LoadJSONObject extends JSONObject {

		public LoadJSONObject(String source) throws JSONException {
			this(new LoadJSONTokener(source));
		}

		public LoadJSONObject(LoadJSONTokener tk) throws JSONException {
			super(tk);
		}
		
		// Rejects duplicate keys instead of overwriting them
		protected JSONObject doPut(String key, Object value, int depth, boolean flat) throws JSONException {
			// The JSONException thrown here reaches the per-line catch in the load loops, so the
			// whole line is counted as a failure.
			if (has(key)) {
				throw new JSONException("Duplicate key ["+key+"].");
			}
			return super.doPut(key, value, depth, flat);
		}
		
	}
	
}

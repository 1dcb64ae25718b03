/*
 * Exports cross-reference data for one entity or one relationship to a file, writing one JSON
 * object per line. handle copies the parsed options into fields and calls execute, which runs
 * executeCmd. executeCmd loads the service and schema, checks the names and the criteria string,
 * opens the output and hands off to the entity or the relationship extraction. Both extractions
 * build a BulkExtractContext from the criteria and look up subsets until the context reports the
 * last one, converting each object through convertXRefObjToJSONObj. The writer and the service are
 * released in a finally block whatever the outcome.
 */
package com.tibco.solution.xref.tools.bulk;

import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractContext;
import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractContext_Filter;
import com.tibco.bw.palette.smartmapper.common.xref.KeyValue;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.XRefUtil;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.solution.xref.tools.bulk.exception.BulkExtractException;
import com.tibco.solution.xref.tools.common.CommandLineUtils;
import com.tibco.solution.xref.tools.common.DBPropertiesManager;
import com.tibco.solution.xref.tools.common.ToolLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * This class provide the function to export xref data to the specific file.
 * <p>
 * The command name is 'bulkextract'. The options '-f', '-db' and either '-r' or '-e' are required, the option '-c' is optional.
 * <p><pre>
 * -f: The name of the export file. (required)
 * -r: The name of the relationship to extract. (either '-r' or '-e' is required)
 * -e: The name of the entity to extract. (either '-r' or '-e' is required)
 * -db: The parameter specifies your database configuration info.
 *      You can use a database alias or the db parameters like '-db {dbType} {DriverClass} {URL} {user} {pwd}'. (required)
 * -c: The parameter specifies the query criteria. (optional)
 * </pre>
 */
public class BulkExtract extends Bulk {
    /**
     * This name is passed to ToolLog to obtain this tool's logger.
     */
    private static final String TOOL_NAME = "bulk_extract";
    /**
     * Passed to BulkExtractContext as the size of each looked-up subset.
     */
    private static final int DEFAULT_SUBSET_SIZE = 1000;
    private static final String HELP_INFO = "bulkextract -db <db config> -f <filename> -r <relname> | -e <entityname> [-c <criteria>]";
    private static final String SAMPLE = "Samples: " + LINE_SEPARATOR
            + "        bulkextract -db mysql com.mysql.jdbc.Driver jdbc:mysql://localhost:3306/test root root " 
            + LINE_SEPARATOR
            + "                    -f rel.txt -r R1 -c \"where,A.key1,='a11';orWhere,C.key1,='c1'\" " + LINE_SEPARATOR
            + "        bulkextract -db mysql -f entity.txt -e A -c \"where,key1,like'%1%';where,key1,!='a21'\" " + LINE_SEPARATOR
            + DB_CONFIG_MSG;
    private static final String CRITERIA_HELP_INFO = LINE_SEPARATOR
            + "Each condition consists of three parameters which separated by comma. The first parameter is either " + LINE_SEPARATOR
            + "'where' or 'orWhere'. The second parameter is the participant field name, the name should include both " + LINE_SEPARATOR
            + "the participant name and field name separated by a dot if you extract for relationship. The third parameter " + LINE_SEPARATOR
            + "is a filter criteria. You could write many conditions that separated by semicolon." + LINE_SEPARATOR
            + "Samples: " + LINE_SEPARATOR
            + "        entity:  \"where,key1,like'%1%';where,key1,!='a21'\" " + LINE_SEPARATOR
            + "        relationship:  \"where,A.key1,='a11';orWhere,C.key1,='c1'\" ";
    
	static {
        // Assigns the logger shared through CommandLineTool when the class loads; an IOException
        // from ToolLog is ignored.
        try {
            logger = ToolLog.getLogger(TOOL_NAME);
        } catch (IOException e) {
        }
    }
    
	
	
    /**
     * Holds the raw -c value: semicolon-separated conditions of the form kind,field,filter, where
     * null or empty means no filtering.
     */
    private String criteria;
    /**
     * When this is non-null, entity extraction is chosen over relationship extraction.
     */
    private String entityName;
    private String relationshipName;
    
    /**
     * Opened in executeCmd with auto-flush, so each println reaches the file.
     */
    private PrintWriter pw;
    
    private static final int MAX_ROWS = 0;
    private static final boolean SHOW_AUDIT_INFO = true;
    
    @Override
    public void executeCmd() throws Exception {
        try {
            // The service must be loaded first because validateInputArgs looks the names up in its
            // schema.
            initService();
            
            validateInputArgs();
            
            // The file is opened only after validation, so invalid arguments fail before an
            // existing file is truncated by FileWriter.
            pw = new PrintWriter(new BufferedWriter(new FileWriter(file)), true);
        	// The option group lets exactly one of -e and -r arrive from the command line; if both
        	// are set through the setters, the entity wins.
        	if (null != entityName) {
        		extractEntity();
        	} else {
        		extractRelationship();
        	}
        } finally {
            if (null != pw) {
                pw.close();
            }
            // This runs even when validation or extraction throws, so the service and the
            // connection are released on failure as well.
            closeServiceAndConnection(); 
        }
    }
    
    private void validateInputArgs() throws BulkExtractException {
        // An unknown name fails before any output file is opened.
        if (null != entityName && null == service.getSchema().getParticipantByName(entityName)) {
            throw new BulkExtractException("Participant [" + entityName + "] not found.");
        }
        if (null != relationshipName && null == service.getSchema().getRelationshipByName(relationshipName)) {
            throw new BulkExtractException("Relationship [" + relationshipName  + "] not found.");
        }
        
        if (null != criteria && !"".equals(criteria)) {
            // split drops trailing empty strings, so "a;b;" gives two filters, and ";" alone gives
            // an empty array, which the next check catches.
            String[] filters = criteria.split(";");
            if (null == filters || filters.length == 0) {
                throw new BulkExtractException("Criteria [" + criteria + "] is invalid.");
            }
            for (String filter : filters) {
                // Each condition must split into exactly three parts, so a filter statement cannot
                // itself contain a comma. For example, "where,A.key1,='a11'" gives where, A.key1
                // and ='a11'. A trailing comma, as in "where,key1,", yields only two parts and
                // fails here.
                String[] conds = filter.split(",");
                if (null == conds || conds.length != 3) {
                    throw new BulkExtractException("Criteria [" + criteria + "] is invalid. " 
                            + "Each criteria must have three params that separated by comma. ");
                }
                if (!"where".equals(conds[0].trim()) && !"orWhere".equals(conds[0].trim())) {
                    throw new BulkExtractException("Criteria [" + criteria + "] is invalid. " 
                            + "The first param of each criteria is either 'where' or 'orWhere'. ");
                }
                if ("".equals(conds[1].trim())) {
                    throw new BulkExtractException("Criteria [" + criteria + "] is invalid. " 
                            + "Participant field name must be provided in criteria.");
                }
                // This is reached only with a non-empty third part, so it catches whitespace-only
                // filters such as "where,key1, ".
                if ("".equals(conds[2].trim())) {
                    throw new BulkExtractException("Criteria [" + criteria + "] is invalid. " 
                            + "Filter statement must be provided in criteria.");
                }
            }
        }
    }
    
    private void extractEntity() throws Exception {
    	
    	
    	BulkExtractContext ctx = loadContext();
    	
    	Participant p = service.getSchema().getParticipantByName(entityName);
    	
    	JSONObject jsonObj;
    	XRefObject xrefObj;
    	
    	// The loop ends only when the context reports its last subset, and the lookup is the only
    	// call in the loop that receives ctx.
    	while (!ctx.isLastSubset()) {
    	    // Each result is an XRefObject, written as one JSON line and counted as one success.
    	    final Object[] objs = service.lookupObjects(p, ctx).getResults().toArray();
    	    for (int i = 0; i < objs.length; i++) {
    	        xrefObj = (XRefObject) objs[i];
                jsonObj = convertXRefObjToJSONObj(xrefObj);
                
                pw.println(jsonObj.toString());
                
                successCount++;
            }
        }
    }
    
    private void extractRelationship() throws Exception {
    	
        BulkExtractContext ctx = loadContext();
    	
    	Relationship r = service.getSchema().getRelationshipByName(relationshipName);
    	
        JSONObject jsonObj  = null;
        
        
        while (!ctx.isLastSubset()) {
            // Each result is a list of MapEntry objects, one for each participant object in the
            // relationship.
            final Object[] objs = service.lookupRelationships(r, ctx).getResults().toArray();
            for (int i = 0; i < objs.length; i++) {
                jsonObj = new JSONObject();
                jsonObj.put("name", relationshipName);
                // The audit dates are read from the entry at index 1, so with auditing enabled
                // each result needs at least two entries. A line then looks like
                // {"name":"R1","creation_date":…,"modified_date":…,"participants":[…]}.
                if (r.isAuditingEnabled()) {
                    jsonObj.put("creation_date", ((MapEntry) ((ArrayList)objs[i]).get(1)).getObject().getKeyValue("creation_date"));
                    jsonObj.put("modified_date", ((MapEntry) ((ArrayList)objs[i]).get(1)).getObject().getKeyValue("modified_date"));
                }
                jsonObj.put("participants", convertMapEntryListToJSONArray((ArrayList)objs[i]));
                
                pw.println(jsonObj.toString());
                
                successCount++;
            }
        }
    }
    
    private BulkExtractContext loadContext() throws Exception {
    	// Each context gets a fresh GUID as its identifier, along with MAX_ROWS, the subset size
    	// and the audit flag.
    	BulkExtractContext ctx = new BulkExtractContext(
                XRefUtil.s_GUIDGenerator.newGUID().toString(), MAX_ROWS, DEFAULT_SUBSET_SIZE, 
                BulkExtract.SHOW_AUDIT_INFO);
    	
    	// Relies on validateInputArgs having run, since conds[1] and conds[2] are indexed without
    	// checks.
    	if (null != criteria && !"".equals(criteria)) {
    	    List<BulkExtractContext_Filter> attrFilters = new ArrayList<BulkExtractContext_Filter>();
            String[] filters = criteria.split(";");
            for (String filter : filters) {
                String[] conds = filter.split(",");
                
                String participantFieldName = conds[1].trim();
                String whereFilterStatement = "";
                String orWhereFilterStatement = "";
                String currFilterStatement = conds[2].trim();
                
                // Each condition fills one statement slot and leaves the other empty. For example,
                // "orWhere,C.key1,='c1'" becomes a filter on C.key1 with an empty where statement
                // and ='c1' as the orWhere statement.
                if ("where".equals(conds[0].trim())) {
                    whereFilterStatement = currFilterStatement;
                } else {
                    orWhereFilterStatement = currFilterStatement;
                }
                attrFilters.add(new BulkExtractContext_Filter(participantFieldName, whereFilterStatement, orWhereFilterStatement));
            }
            ctx.setExtractionFilter(attrFilters);
    	}
    	
    	return ctx;
    }

	@SuppressWarnings("unchecked")
	private JSONArray convertMapEntryListToJSONArray(final List<MapEntry> mapEntryList) throws JSONException {
    	
    	// A null or empty list gives an empty JSON array; otherwise there is one object per entry,
    	// in list order.
    	JSONArray jsonArray = new JSONArray();
    	JSONObject tmpJsonObject;
    	
    	if (null != mapEntryList && mapEntryList.size() > 0) {
    		for (final MapEntry me : mapEntryList) {
        		tmpJsonObject = convertXRefObjToJSONObj(me.getObject());
        		jsonArray.put(tmpJsonObject);
    		}
    	}
    	return jsonArray;
    }

    @SuppressWarnings("unchecked")
    private JSONObject convertXRefObjToJSONObj(final XRefObject xrefObj) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        // The output has the shape {"name": participant, "fields": {…}}, and the fields member is
        // omitted when the object has no key values.
        jsonObj.put("name", xrefObj.getParticipant().getName());
        
        Collection<KeyValue> kvs = xrefObj.getKeyValues();
        if (null == kvs || kvs.isEmpty()) {
            return jsonObj;
        }
        
        JSONObject jsonObjField = new JSONObject();
        for (final KeyValue kv : kvs) {
        	// relationshipName is null in entity mode, so the renaming applies only to
        	// relationship extraction on auditing participants. The plain creation_date and
        	// modified_date are dropped because the relationship object carries its own copies.
        	if (xrefObj.getParticipant().isAuditingEnabled() && null != relationshipName) {
        	    
        	    // If extract relationship, set date value with new name
        	    if ("part_creation_date".equals(kv.getName()) || "part_modified_date".equals(kv.getName())) {
        	        // Strips the five-character "part_" prefix, so part_modified_date is written
        	        // as modified_date.
        	        jsonObjField.put(kv.getName().substring("part_".length()), kv.getValue());
        	    } else if ("creation_date".equals(kv.getName()) || "modified_date".equals(kv.getName())) {
        	        // skipped: these dates are written on the relationship itself
        	        ;
        	    } else {
        	        jsonObjField.put(kv.getName(), kv.getValue());
        	    }
            } else {
                jsonObjField.put(kv.getName(), kv.getValue());
            }
        }
        jsonObj.put("fields", jsonObjField);
        
        return jsonObj;
    }

    /**
     * Getter method for a property criteria. 
     *
     * @return  Returns the criteria.
     */
    public String getCriteria() {
        return criteria;
    }

    /**
     * Setter method for a property criteria. 
     *
     * @param criteria  The criteria property to set.
     */
    public void setCriteria(String criteria) {
        this.criteria = criteria;
    }

    /**
     * Getter method for a property entityName. 
     *
     * @return  Returns the entityName.
     */
    public String getEntityName() {
        return entityName;
    }

    /**
     * Setter method for a property entityName. 
     *
     * @param entityName  The entityName property to set.
     */
    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    /**
     * Getter method for a property relationshipName. 
     *
     * @return  Returns the relationshipName.
     */
    public String getRelationshipName() {
        return relationshipName;
    }

    /**
     * Setter method for a property relationshipName. 
     *
     * @param relationshipName  The relationshipName property to set.
     */
    public void setRelationshipName(String relationshipName) {
        this.relationshipName = relationshipName;
    }
    
    
    @Override
    protected Options createOptions() {
        Options options = new Options();
        options.addOption(CommandLineUtils.createHelpOption());
        options.addOption(CommandLineUtils.createDBConfigOption());
        
        Option opt;
        // The export file name is required and takes exactly one argument.
        opt = OptionBuilder.isRequired().hasArgs(1).withArgName("filename").withDescription("export file name").create("f");
        options.addOption(opt);
        
        // Grouping -r and -e lets at most one of them be given, and setRequired(true) makes one
        // mandatory, so the parser rejects both or neither.
        OptionGroup group = new OptionGroup();
        
        opt = OptionBuilder.isRequired().hasArgs(1)
                .withArgName("relname").withDescription("relationship name").create("r");
        group.addOption(opt);

        opt = OptionBuilder.isRequired().hasArgs(1)
                .withArgName("entityname").withDescription("entity name").create("e");
        group.addOption(opt);
        
        group.setRequired(true);
        options.addOptionGroup(group);
        
        // The criteria option is optional, and its format is checked only later, in
        // validateInputArgs.
        opt = OptionBuilder.isRequired(false).hasArgs(1)
                .withArgName("criteria").withDescription("the parameter specifies the query criteria").create("c");
        options.addOption(opt);
        
        return options;
    }

    @Override
    protected void printHelpMsg(Options options) {
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp(HELP_INFO, options);
        // The samples and the criteria syntax are printed to standard output after the generated
        // usage.
        System.out.println(SAMPLE + LINE_SEPARATOR + CRITERIA_HELP_INFO);
    }

    @Override
    protected void handle(CommandLine cmd) throws Exception {
        
        File f = new File(cmd.getOptionValue("f"));
        // Missing parent directories are created; a bare file name has no parent and resolves
        // against the working directory.
        if (null != f.getParentFile() && !f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
        this.file = f;
        
        // All -db tokens are passed to DBPropertiesManager to build the data source.
        dbProps = new DBPropertiesManager().getDataSource(cmd.getOptionValues("db"));
        // An option that was not given yields null, which the later null checks treat as absent.
        entityName = cmd.getOptionValue("e");
        relationshipName = cmd.getOptionValue("r");
        criteria = cmd.getOptionValue("c");
        
        // execute logs and swallows extraction errors, so handle returns normally afterwards.
        execute();
    }
    
    
    public static void main(String[] args) {
        // invoke ends the process with System.exit except on a help request.
        new BulkExtract().invoke(args);
    }
}

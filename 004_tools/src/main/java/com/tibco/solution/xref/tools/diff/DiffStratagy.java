/*
 * Builds two schema models from argument arrays whose first value names a source type (ear, file,
 * db or jar), compares their cross-reference schemas with XRefSchemaDiff and reports whether they
 * match. doDiff must run before getDifferentInfo, because it sets the xfd field that
 * getDifferentInfo reads. generateDiffModel turns "!"-separated paths or database settings into a
 * DiffModelInterface and has it check its own parameters. getDifferentInfo writes the added,
 * changed and removed applications, relationships and entities as indented text through
 * extractInfo.
 */
package com.tibco.solution.xref.tools.diff;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Application;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchemaDiff;
import com.tibco.solution.webui.schemacontainer.DataSource;
import com.tibco.solution.xref.tools.common.AttributeNotFoundException;
import com.tibco.solution.xref.tools.common.DBPropertiesManager;
import com.tibco.solution.xref.tools.common.DBPropertiesNotFoundException;
import com.tibco.solution.xref.tools.common.ParameterNotCorrectException;
import com.tibco.solution.xref.tools.common.UnsupportDBTypeException;
import com.tibco.solution.xref.tools.diff.model.DBModel;
import com.tibco.solution.xref.tools.diff.model.DiffModelInterface;
import com.tibco.solution.xref.tools.diff.model.EARFileModel;
import com.tibco.solution.xref.tools.diff.model.JarFileModel;
import com.tibco.solution.xref.tools.diff.model.ProjectFileModel;

import java.util.Collection;
import java.util.Iterator;

public class DiffStratagy
{
	
	/**
	 * Model built from the source arguments, replaced on each doDiff call.
	 */
	private DiffModelInterface orginal;
	
	private DiffModelInterface target;
	
	/**
	 * Result of the latest doDiff; null until doDiff has run, so getDifferentInfo needs doDiff
	 * first.
	 */
	private XRefSchemaDiff xfd;
	
	private DBPropertiesManager dbPropertiesManager = null;
	
	/**
	 * The configuration is used only when a db-type argument list is resolved in
	 * generateDiffModel.
	 */
	public DiffStratagy(String dbConfig) {
		dbPropertiesManager = new DBPropertiesManager(dbConfig);
	}
	
    public boolean doDiff(String[] srcArgs, String[] destArgs) throws Exception{
    	
        // Build the source and destination models from the command line arguments
    	orginal = generateDiffModel(srcArgs);
        // Both models are built before either null check, so an exception from the source side
        // stops the run before the destination is built; null comes back only when the type
        // keyword matches none of the four types.
        target = generateDiffModel(destArgs);
        
        if(orginal == null){
        	throw new Exception("src service initial fail, please check command line parameter.");
        }

        if(target == null){
        	throw new Exception("dest service initial fail, please check command line parameter.");
        }
	  
        ERModelDiffMain.log("diff ["+orginal.getDiffLog()+"] with ["+target.getDiffLog()+"]");
        
        // The target schema is passed first and the original second.
        xfd = new XRefSchemaDiff(target.getXRefSchema(),orginal.getXRefSchema());
        
        return xfd.isSchemaSame();
    }
    
	public String getDifferentInfo(){

		StringBuilder builder = new StringBuilder();
		// A section heading appears only when at least one of its three lists is non-empty;
		// sections always come in the order Application, Relationship, Entity, and participants
		// are labelled Entity.
		if( xfd.getAddedApplications().size() != 0 ||
			xfd.getChangedApplications().size() != 0 ||
			xfd.getRemovedApplications().size() != 0){
			builder.append("\n").append("Application:");
			extractInfo(builder,xfd.getAddedApplications(),"added Application");
			extractInfo(builder,xfd.getChangedApplications(),"changed Application");
			extractInfo(builder,xfd.getRemovedApplications(),"removed Application");
		}
		
		if( xfd.getAddedRelationships().size() != 0 ||
			xfd.getChangedRelationships().size() != 0 ||
			xfd.getRemovedRelationships().size() != 0){
			
			builder.append("\n").append("Relationship:");
			extractInfo(builder,xfd.getAddedRelationships(),"added Relationship");
			extractInfo(builder,xfd.getChangedRelationships(),"changed Relationship");
			extractInfo(builder,xfd.getRemovedRelationships(),"removed Relationship");
		}
		
		if( xfd.getAddedParticipants().size() != 0 ||
			xfd.getChangedParticipants().size() != 0 ||
			xfd.getRemovedParticipants().size() != 0){
			
			builder.append("\n").append("Entity:");
			extractInfo(builder,xfd.getAddedParticipants(),"added Entity");
			extractInfo(builder,xfd.getChangedParticipants(),"changed Entity");
			extractInfo(builder,xfd.getRemovedParticipants(),"removed Entity");	
		}
		return builder.toString();
	}
	
	private void extractInfo(StringBuilder builder,Collection<?> collection,String title){
		if(collection.size() != 0){
			// For one added application named A the output is "\n\tadded Application\n\t\tA";
			// empty collections add nothing.
			builder.append("\n").append("\t").append(title);
			Iterator<?> itr = collection.iterator();
			while(itr.hasNext()){
				Object item = itr.next();
				// Items that are not an Application, Relationship or Participant are skipped
				// without output.
				if( item instanceof Application){
					builder.append("\n").append("\t\t").append(((Application)item).getName());
				}
				else if(item instanceof Relationship){
					builder.append("\n").append("\t\t").append(((Relationship)item).getName());
				}
				else if(item instanceof Participant){
					builder.append("\n").append("\t\t").append(((Participant)item).getName());
				}
			}
		}
	}

	/**
	 * generate the necessary data for generating model
	 */
	protected DiffModelInterface generateDiffModel(String[] args) throws XRefException,AttributeNotFoundException,DBPropertiesNotFoundException,ParameterNotCorrectException, UnsupportDBTypeException{

		DiffModelInterface dmi = null;
		// The type keyword is matched case-insensitively; for ear, file and jar the path is taken
		// from args[1] only.
		String type = args[0];
		if(ERModelDiffMain.TYPE_EAR.equalsIgnoreCase(type)){
		
			// An ear value "x.ear!y.jar!m/model" gives directory "x.ear", jarFile "y.jar" and
			// modelFile "m/model"; extra parts are ignored, and fewer than three make the indexing
			// throw.
			String directory = args[1].split("!")[0];
			String jarFile = args[1].split("!")[1];		
			String modelFile = args[1].split("!")[2];
			dmi = new EARFileModel(directory,jarFile,modelFile);
		}
		else if(ERModelDiffMain.TYPE_FILE.equalsIgnoreCase(type)){
			
			String modelPath = args[1];
			dmi = new ProjectFileModel(modelPath);	
		}
		else if(ERModelDiffMain.TYPE_DB.equalsIgnoreCase(type)){
			// The type keyword is dropped and the rest goes to the properties manager, so {"db",
			// "alias"} becomes {"alias"}.
			String[] dbArgs = new String[args.length-1];
			System.arraycopy(args, 1, dbArgs, 0, args.length - 1);

			DataSource dataSource = dbPropertiesManager.getDataSource(dbArgs);
			String dbType = dataSource.getDbType();
			String dbDriver = dataSource.getDBDriver();
			String dburl = dataSource.getDBURL();
			String dbUser = dataSource.getDBUser();
			String dbPass = dataSource.getDBPass();
			dmi = new DBModel(dbType, dbDriver, dburl, dbUser, dbPass);
		}
		else if(ERModelDiffMain.TYPE_JAR.equalsIgnoreCase(type)){
			
			// A jar value "y.jar!m/model" gives directory "y.jar" and modelFile "m/model".
			String directory = args[1].split("!")[0];
			String modelFile = args[1].split("!")[1];
			dmi = new JarFileModel(directory,modelFile);
		}
		// Only a built model is checked; for an unknown type null is returned unchecked.
		if(null != dmi){
			dmi.checkParams();
		}
        return dmi;
	}

}

/*
 * Converts an ERModel into a fresh XRefSchema in two passes. The first pass adds every
 * application, with each of its entities as a participant. The second pass adds relationships,
 * whose participants are resolved by name against those already in the schema, so applications
 * must be loaded first. Key-part details are carried over only for entities that are not
 * TIBCO-managed.
 */
package com.tibco.bw.sharedresource.smartmapper.design.utils;

import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Application;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ERModel;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Entity;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.KeyPart;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Participant;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationship;

import java.util.List;

import org.eclipse.emf.common.util.EList;

/**
 * This class builds an XRefSchema from the applications,
 * entities and relationships of a Model file.
 *
 */
public class ERModelSchemaUtil {

	public static XRefSchema createSchema(ERModel model) throws Exception {		
		XRefSchema xref = new XRefSchema();

		//load application
		List<Application> applications = model.getAppAllForGenerator();
		for(Application app : applications){
			loadApplication(app, xref);
		}

		//load relationship
		List<com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationship> relationships = model.getRelAllForGenerator();
		// Relationships are loaded last, because loadParticipant can only find participants that
		// the application pass has already added.
		for(com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationship rela : relationships){
			loadRelationship(rela, xref);
		}

		return xref;
	}

	protected static void loadRelationship(
			Relationship relationship, XRefSchema xref) {
		//main info
		String id = relationship.getId();
		String name = relationship.getName();
		String relType = relationship.getRelationship_Type();
		com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship schemaRel
		= new com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship(id, name, null, relType, false, null);
		xref.addRelationship(schemaRel);

		//load participant
		EList<Participant> participants = relationship.getParticipant();
		for(Participant participant : participants){
			loadParticipant(schemaRel, participant, xref);
		}		
	}

	/**
	 * load application info into the schema
	 * @param application
	 * @param xref
	 */
	protected static void loadApplication(Application application, XRefSchema xref) {
		//application node
		String id = application.getId();
		String name = application.getName();
		com.tibco.bw.palette.smartmapper.common.xref.schema.Application aApplication
		= new com.tibco.bw.palette.smartmapper.common.xref.schema.Application(id,name);
		xref.addApplication(aApplication);

		//load entity
		EList<Entity> entitys = application.getEntity();
		// A null entity list is skipped, so an application without one still appears in the
		// schema, just with no participants.
		if(entitys != null){
			for(Entity entity : entitys){
				loadEntity(aApplication, entity, xref);
			}
		}
	}

	/**
	 * load entity info into the schema as a participant
	 * @param app
	 * @param entity
	 * @param xref
	 */
	protected static void loadEntity(com.tibco.bw.palette.smartmapper.common.xref.schema.Application app, Entity entity, XRefSchema xref) {
		//main info
		String id = entity.getId();
		String name = entity.getName();
		boolean automatic = entity.isTIBCO_Managed_Entity();
		com.tibco.bw.palette.smartmapper.common.xref.schema.Participant participant 
		= new com.tibco.bw.palette.smartmapper.common.xref.schema.Participant(id, app, name, null, automatic); 
		xref.addParticipant(participant);

		//keyparts info
		if(participant.isAutomatic()){
			// Managed (automatic) entities get no key parts in the schema, even if the model holds
			// some.
			return;
		}    	

		int ordinal = 0;
		EList<KeyPart> keyParts = entity.getKeyParts();
		for(int index = 0, indLen = keyParts.size(); index < indLen; index++){
			KeyPart entityKeyPart = keyParts.get(index);

			String keyPartName = entityKeyPart.getName();
			String keyPartType = entityKeyPart.getType();
			// Length is kept only for type "S"; for example, a key part of type "I" with length 10
			// is written with length 0.
			int length = "S".equals(keyPartType) ? entityKeyPart.getLength() : 0;
			boolean extKey = entityKeyPart.isKey();
			boolean isReq = entityKeyPart.isIs_Required();

			participant.addKeyPart(new com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart(
					keyPartName, keyPartType, length, extKey?"Y":"N", isReq?"Y":"N", ++ordinal));        		
		}
	}

	/**
	 * add a relationship participant to the schema relationship
	 * @param schemaRel
	 * @param participant
	 * @param xref
	 */
	protected static void loadParticipant(com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship schemaRel, 
			Participant participant, XRefSchema xref) {
		//main info
		boolean cardinality = participant.isCardinality_is_many();

		String pName = participant.getName();
		// The lookup uses the participant's name; a name with no schema participant is skipped,
		// and the relationship is left without it.
		com.tibco.bw.palette.smartmapper.common.xref.schema.Participant schemaParti = xref.getParticipantByName(pName);
		if(schemaParti != null){
			schemaRel.addParticipant(schemaParti, cardinality ? com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship.CARDINALITY_MANY
					: com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship.CARDINALITY_ONE);
		}    
	}
}

/*
 * A static front end over several singletons that hold entity-relationship metadata. Default
 * relationships, default participants, display names and field orders are read and written by
 * passing straight through to the MetadataCache singleton. Two lookups first check their own
 * per-participant caches and fill them on a miss. Field orders go to ParticipantFieldOrderCache,
 * and sorted key-field names go to ParticipantPrimaryFieldCache, built from the participant in the
 * SmapperSchemaCache schema. Any setup that MetadataCache needs is started through init().
 */
package com.tibco.solution.webui.ermodel_metadata;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.solution.webui.schemacontainer.ParticipantFieldOrderCache;
import com.tibco.solution.webui.schemacontainer.ParticipantPrimaryFieldCache;
import com.tibco.solution.webui.schemacontainer.SmapperSchemaCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MetadataFactory {
	
	public static void init() throws Exception {
		MetadataCache.getInstance().init();
	}

	public static void setDefaultRelationship(String relationship_name,
			String relationship_type) throws XRefException {
		MetadataCache.getInstance().setDefaultRelationship(relationship_name,relationship_type);
	}

	public static void setDefaultEntity(String entity_name)throws XRefException {
		MetadataCache.getInstance().setDefaultEntity(entity_name);
	}
	
	public static void setDefaultParticipant(String relationship_name,
			String participant_name, String relationship_type)throws XRefException {
		MetadataCache.getInstance().setDefaultParticipant(relationship_name,participant_name, relationship_type);
	}

	public static String getDefaultRelationship(String relationship_type)throws XRefException {
		return MetadataCache.getInstance().getDefaultRelationship(relationship_type);
	}

	public static String getDefaultParticipant(String relationship_name)throws XRefException {
		return MetadataCache.getInstance().getDefaultParticipant(relationship_name);
	}
	
	public static String getPartFieldsOrder(String relationship_name,String participant_name)throws XRefException {
		return MetadataCache.getInstance().getPartFieldsOrder(relationship_name,participant_name);
	}
	
	public static void setPartFieldsOrder(String relationship_name,String participant_name,String order,boolean check)throws XRefException {
		MetadataCache.getInstance().setPartFieldsOrder(relationship_name,participant_name, order,check);
	}

	public static void updatePartDisplayName(Relationship rs,
			Map<String, String> nodeDisplayMap)  throws XRefException {
		MetadataCache.getInstance().updatePartDisplayName(rs,nodeDisplayMap);
	}

	public static void updateRelationshipDisplayName(Map<String, String> relationshipDisplayMap) throws XRefException {
		MetadataCache.getInstance().updateRelationshipDisplayName(relationshipDisplayMap);
	}

	public static String getPartDisplayName(String relationship_name,
			String participant_name) throws XRefException {
		return MetadataCache.getInstance().getPartDisplayName(relationship_name,participant_name) ;
	}

	public static String getRelationshipDisplayName(String relationship_name) throws XRefException {
		return MetadataCache.getInstance().getRelationshipDisplayName(relationship_name);
	}
	
	/**
	 * Checks the cache first and otherwise loads the comma-separated order string through
	 * getPartFieldsOrder. Whatever ParticipantFieldOrderCache.put returns for that string is given
	 * back, so later calls for the same pair are served from the cache without reaching
	 * MetadataCache.
	 */
	public static List<String> getPartFieldsOrderSet(String relationship_name,String participant_name)throws XRefException {
		if(ParticipantFieldOrderCache.getInstance().contains(relationship_name,participant_name)) {
			return ParticipantFieldOrderCache.getInstance().get(relationship_name, participant_name);
		}
		String order = getPartFieldsOrder(relationship_name,participant_name);
		return ParticipantFieldOrderCache.getInstance().put(relationship_name, participant_name, order);
	}
	
	/**
	 * On a cache miss the participant is resolved by name from the shared schema, and its
	 * key-field list is computed and stored. The same list object is returned now and on every
	 * later hit for that name.
	 */
	public static List<String> getKeyPartNamesByParticipant_name(String participant_name) throws XRefException {
		List<String> keyParts = null;
		if(ParticipantPrimaryFieldCache.getInstance().contains(participant_name)){
			keyParts = ParticipantPrimaryFieldCache.getInstance().get(participant_name);
		}else{
			Participant bpart = SmapperSchemaCache.getSchema().getParticipantByName(participant_name);
			keyParts = generateKeyFields(bpart);
			ParticipantPrimaryFieldCache.getInstance().put(participant_name, keyParts);
		}
		return keyParts;
	}
	
	/**
	 * Keeps only the key parts whose isKey flag is exactly "Y" and returns their names in String
	 * natural order. For example, parts A(Y), C(N) and B(Y) give [A, B]. The ordering is
	 * case-sensitive, so "Z" sorts before "a".
	 */
	public static List<String> generateKeyFields(Participant part) {
		List<String> keyparts = new ArrayList<String>();
		java.util.ArrayList fields = part.getKeyParts();
		for (int i = 0; i < fields.size(); i++)
			if ("Y".equals(((KeyPart) fields.get(i)).getIsKey()))
				keyparts.add(((KeyPart) fields.get(i)).getName());
		Collections.sort(keyparts, new Comparator<String>(){
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}});
		return keyparts;
	}
	
}

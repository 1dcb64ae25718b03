/*
 * Writes a spaces XML element describing cache spaces for an XRef schema. For each relationship it
 * writes one entry space per participant, then one mapping space named after the relationship.
 * Each space has simple setting elements, a FieldDef list of rows and a KeyDef row, all built
 * through small helpers that write to one writer. The writer must be an XMLWriter_SM, because
 * createAttr casts to it to close single-value elements.
 */
package com.tibco.bw.sharedresource.smartmapper.design.xref.cache.export;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.internal.resources.XMLWriter;

public class ExportSpaceDefGenerator {

	private XRefSchema schema;
	private int capacity;
	private int replicationCount;
	private XMLWriter writer;
	public ExportSpaceDefGenerator(XMLWriter writer,XRefSchema schema,int capacity,int replicationCount) {
		this.writer = writer;
		this.schema = schema;
		this.capacity = capacity;
		this.replicationCount = replicationCount;
	}
	
    enum ExportFieldType { INTEGER, STRING, LONG }	
	
	/**
	 * Relationships and their participant entries are written in the order their collections
	 * return them, all inside one spaces element.
	 */
	public void createSpaceNodes() throws XRefException {
		
		writer.startTag("spaces", null);
		for(Relationship relationship:(Collection<Relationship>) (Collection) schema.getRelationships()) {
			// create Entry space defs
			for(Relationship.ParticipantEntry participantEntry:(Collection<Relationship.ParticipantEntry>) (Collection) relationship.getParticipantEntries()) {
				createEntrySpaceDef(participantEntry);
			}
			createMappingspaceDef(relationship);	
		}
		writer.flush();
		writer.endTag("spaces");
		
	}
	
	void createEntrySpaceDef(Relationship.ParticipantEntry participantEntry) {
		// The entry space name joins the relationship and participant names, so Order and CRM give
		// Order_CRM; its capacity is always unbounded.
		startSpace(participantEntry.getRelationship().getName()+"_"+participantEntry.getParticipant().getName());
		createAttr("Capacity", ExportSpaceDefConstants.UNBOUNDED_CAPACITY);
		createAttr("ReplicationCount", replicationCount);
		startElement("FieldDef");
		createFieldDef(ExportSpaceDefConstants.LINK_ID, ExportFieldType.LONG, false);
		createFieldDef(ExportSpaceDefConstants.REL_ID, ExportFieldType.STRING, false);
		
		// Key parts that are required or marked as key are joined with colons: parts a (required),
		// b (neither) and c (key) give a:c once the trailing colon is cut.
		String keyDef = "";
		for(KeyPart keyPart: (List<KeyPart>) participantEntry.getParticipant().getKeyParts()) {
			// A part is non-nullable only when it is required ("Y"); any other value, including
			// null, makes the field nullable.
			createFieldDef(keyPart.getName(), ExportFieldType.STRING, ("Y".equals(keyPart.getIsRequired())) ? false:true);
			if (("Y".equals(keyPart.getIsRequired())) || ("Y".equals(keyPart.getIsKey()))) {
				keyDef += keyPart.getName()+":";
			}
		}
		// If no part qualifies, the key stays empty and is still written as an empty FieldNames
		// value.
		if (keyDef.length() > 0) {
			keyDef = keyDef.substring(0, keyDef.length()-1);
		}
		
		endElement("FieldDef");
		startElement("KeyDef");
		createKeyDef(keyDef);
		endElement("KeyDef");
		
		endSpace();
	}
	
	void createMappingspaceDef(Relationship r) {
		startSpace(r.getName());
		createAttr("Capacity", capacity);
		createAttr("ReplicationCount", replicationCount);
		createAttr("EvictionPolicy", ExportSpaceDefConstants.DEFAULT_EVICTION_POLICY);
		
		startElement("FieldDef");
		createFieldDef(ExportSpaceDefConstants.LINK_ID, ExportFieldType.LONG, false);
		createFieldDef(ExportSpaceDefConstants.REL_ID, ExportFieldType.STRING, false);
		for(Relationship.ParticipantEntry participantEntry:(Collection<Relationship.ParticipantEntry>) (Collection) r.getParticipantEntries()) {
			// Each participant gets a nullable string column named after it, and the mapping space
			// is keyed on linkId alone.
			createFieldDef(participantEntry.getParticipant().getName(), ExportFieldType.STRING, true);
		}
		endElement("FieldDef");
		startElement("KeyDef");
		createKeyDef(ExportSpaceDefConstants.LINK_ID);
		endElement("KeyDef");
		
		
		endSpace();		
	}
	
	/**
	 * This map is static, so every generator instance shares it; startSpace puts the name in it
	 * and clears it right after the tag is written.
	 */
	static HashMap attrs = new HashMap(1);
	void setMap(String key, String value) { attrs.put(key, value); }
	void clearMap() { attrs.clear(); }
	
	void startSpace(String spaceName) {
		setMap("name", spaceName);
		writer.startTag("space", attrs);
		clearMap();		
	}
	
	void endSpace() {
		writer.endTag("space");
	}
	
	void startElement(String name) {
		writer.startTag(name, null);
	}
	
	void endElement(String name) {
		writer.endTag(name);
	}

	
	/**
	 * Writes the name, value and closing tag on one line, because the opening tag adds no newline;
	 * value must be non-null, since toString is called on it.
	 */
	void createAttr(String name,Object value) {
		writer.startTag(name, null,false);
		writer.print(value.toString().trim());
		((XMLWriter_SM)writer).endContentTag(name);		
	}
	
	void createFieldDef(String name,ExportFieldType fieldType,boolean nullable) {
		startElement("row");
		createAttr("Name",name);
		createAttr("Type", fieldType);
		createAttr("Nullable", nullable);
		endElement("row");
	}
	
	void createKeyDef(String fieldNames) {
		
		startElement("row");
		createAttr("FieldNames",fieldNames);
		endElement("row");
		
		
	}
	
}

package com.tibco.solution.webui.ermodel_metadata;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.solution.webui.ermodel_metadata.info.MetaInfo;
import com.tibco.solution.webui.ermodel_metadata.info.MetaInfo.ParticipantInfo;
import com.tibco.solution.webui.ermodel_metadata.info.MetaInfo.PartFieldsOrder;
import com.tibco.solution.webui.ermodel_metadata.info.MetaInfo.RelationshipInfo;
import com.tibco.solution.webui.permission.info.AbstractFlushToXmlFile;
import com.tibco.solution.webui.schemacontainer.ParticipantFieldOrderCache;
import com.tibco.solution.webui.schemacontainer.SmapperSchemaCache;
import com.tibco.solution.webui.util.SmapperConstants;
import com.tibco.solution.webui.util.SmapperResponseUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * The labels of the ER model kept by the web UI (display names, defaults, field orders), held as a
 * MetaInfo and saved to ./config/system/label_management.xml on every change.
 */
public class MetadataCache extends AbstractFlushToXmlFile {

	private static final String TYPE_IDENTITY = "identity";

	private static MetadataCache _instance = new MetadataCache();

	private Lock lock = new ReentrantLock();

	private MetaInfo metaInfo = new MetaInfo();

	private MetadataCache() {
	}

	public static MetadataCache getInstance() {
		return _instance;
	}

	/**
	 * Replaces the whole MetaInfo with what the file holds; changes not yet flushed are lost.
	 */
	public synchronized void init() throws Exception {
		SAXReader reader = new SAXReader();
		// External entities are off, so the parse reads only this file.
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document document = reader.read(prepareFile());
		metaInfo = new MetaInfo(document.getRootElement());
	}

	/**
	 * Creates the file with an empty configuration when it does not exist.
	 */
	protected File prepareFile() throws IOException {
		File xmlFile = new File(SmapperConstants.FILE_SYSTEM_DIRECTORY + SmapperConstants.FILE_METADATA_XML);
		// A new file gets an empty MetaInfo written at once, so the SAXReader in init always has a
		// parseable document. flushToXml also comes here, so a deleted file is recreated on the
		// next save.
		if (!xmlFile.exists()) {
			xmlFile.getParentFile().mkdirs();
			xmlFile.createNewFile();
			write(xmlFile, new MetaInfo());
		}
		return xmlFile;
	}

	private void write(File file, MetaInfo info) throws IOException {
		XMLWriter writer = null;
		try {
			writer = new XMLWriter(new FileOutputStream(file), OutputFormat.createPrettyPrint());
			writer.write(DocumentHelper.createDocument(info.toElement()));
			writer.flush();
		} finally {
			if (writer != null)
				writer.close();
		}
	}

	@Override
	protected void flushToXml() {
		// Holds the same lock as the setters, so a write never sees a half-applied change.
		try {
			lock.lock();
			write(prepareFile(), metaInfo);
		} catch (IOException e) {
			SmapperResponseUtil.println(e);
		} finally {
			lock.unlock();
		}
	}

	private RelationshipInfo relationshipInfo(String relationship_name) {
		RelationshipInfo rinfo = metaInfo.getRelationships().get(relationship_name);
		if (rinfo == null) {
			rinfo = new RelationshipInfo();
			rinfo.setName(relationship_name);
			metaInfo.addRelationshipInfo(rinfo);
		}
		return rinfo;
	}

	/**
	 * The participant entry within the relationship, or the entity entry when relationship_name is
	 * null; created when missing.
	 */
	private ParticipantInfo participantInfo(String relationship_name, String participant_name) {
		// A null relationship selects the entity-level map; otherwise the relationship entry is
		// created first when missing.
		Map<String, ParticipantInfo> map = relationship_name == null ? metaInfo.getParticipants()
				: relationshipInfo(relationship_name).getParticipants();
		ParticipantInfo pinfo = map.get(participant_name);
		if (pinfo == null) {
			pinfo = new ParticipantInfo();
			pinfo.setName(participant_name);
			map.put(participant_name, pinfo);
		}
		return pinfo;
	}

	public void setDefaultRelationship(String relationship_name, String relationship_type) throws XRefException {
		try {
			lock.lock();
			// Only changes memory; the flush after the lock saves it.
			metaInfo.setDefaultRelationship(relationshipInfo(relationship_name), relationship_type);
		} finally {
			lock.unlock();
		}
		flush();
	}

	public String getDefaultRelationship(String relationship_type) throws XRefException {
		// A null type reads the "identity" default.
		RelationshipInfo rinfo = metaInfo.getDefaultRelationship(relationship_type == null ? TYPE_IDENTITY : relationship_type);
		return rinfo == null ? null : rinfo.getName();
	}

	/**
	 * The default entity is kept as the default flag of the entity entry.
	 */
	public void setDefaultEntity(String entity_name) throws XRefException {
		try {
			lock.lock();
			// Clears every entity first, so only one entity is marked default afterwards. A name
			// not yet known gets a new entry.
			for (ParticipantInfo pinfo : metaInfo.getParticipants().values()) {
				pinfo.setIs_default("false");
			}
			participantInfo(null, entity_name).setIs_default(RelationshipInfo.ISDEFAULT);
		} finally {
			lock.unlock();
		}
		flush();
	}

	/**
	 * The resources pass the relationship first, then the participant. The relationship type is
	 * not needed to find the entry.
	 */
	public void setDefaultParticipant(String relationship_name, String participant_name, String relationship_type)
			throws XRefException {
		try {
			lock.lock();
			RelationshipInfo rinfo = relationshipInfo(relationship_name);
			rinfo.setDefaultParticipant(participantInfo(relationship_name, participant_name));
		} finally {
			lock.unlock();
		}
		flush();
	}

	/**
	 * Until one is set, the first participant of the relationship (MappingResource answers a new
	 * mapping with the entry of the default participant).
	 */
	public String getDefaultParticipant(String relationship_name) throws XRefException {
		// The fallback is computed, never stored, so it follows the schema until a default is set.
		String name = metaInfo.getDefaultParticipantByRelationship_name(relationship_name);
		if (name == null && relationship_name != null) {
			Relationship r = SmapperSchemaCache.getSchema().getRelationshipByName(relationship_name);
			if (r != null && !r.getParticipantEntries().isEmpty()) {
				// First in the iteration order of getParticipantEntries.
				name = ((Relationship.ParticipantEntry) r.getParticipantEntries().iterator().next()).getParticipant().getName();
			}
		}
		return name;
	}

	public String getPartFieldsOrder(String relationship_name, String participant_name) throws XRefException {
		return metaInfo.getPartFieldsOrderByrelationship_name(relationship_name, participant_name);
	}

	/**
	 * With check set, every field of the order must be a key of the participant ("bad_field"
	 * otherwise).
	 */
	public void setPartFieldsOrder(String relationship_name, String participant_name, String order, boolean check)
			throws XRefException {
		PartFieldsOrder pfo = new PartFieldsOrder(participant_name, order);
		// Checked before the lock is taken, so a bad order changes neither the MetaInfo nor
		// ParticipantFieldOrderCache.
		if (check) {
			pfo.checkFieldsIsInParticipant();
		}
		try {
			lock.lock();
			// Both copies change under the same lock, so readers of either see the same order.
			participantInfo(relationship_name, participant_name).setPartFieldsOrder(pfo);
			ParticipantFieldOrderCache.getInstance().put(relationship_name, participant_name, order);
		} finally {
			lock.unlock();
		}
		flush();
	}

	/**
	 * Display names by participant name, within the relationship or, for a null relationship, of the
	 * entities.
	 */
	public void updatePartDisplayName(Relationship relationship, Map<String, String> displayNames) throws XRefException {
		String relationship_name = relationship == null ? null : relationship.getName();
		try {
			lock.lock();
			// Names missing from the map stay as they were; an empty map still rewrites the file.
			for (Map.Entry<String, String> e : displayNames.entrySet()) {
				participantInfo(relationship_name, e.getKey()).setDisplay_name(e.getValue());
			}
		} finally {
			lock.unlock();
		}
		flush();
	}

	public void updateRelationshipDisplayName(Map<String, String> displayNames) throws XRefException {
		try {
			lock.lock();
			for (Map.Entry<String, String> e : displayNames.entrySet()) {
				relationshipInfo(e.getKey()).setDisplay_name(e.getValue());
			}
		} finally {
			lock.unlock();
		}
		flush();
	}

	/**
	 * Within a relationship without its own label the entity label is shown.
	 */
	public String getPartDisplayName(String relationship_name, String participant_name) throws XRefException {
		String name = null;
		// With a null relationship only the entity label is looked up.
		if (relationship_name != null) {
			name = metaInfo.getParticipantDisplayNameByRelationship_name(relationship_name, participant_name);
		}
		return name != null ? name : metaInfo.getParticipantDisplayNameByParticipant_name(participant_name);
	}

	public String getRelationshipDisplayName(String relationship_name) throws XRefException {
		RelationshipInfo rinfo = metaInfo.getRelationships().get(relationship_name);
		return rinfo == null ? null : rinfo.getDisplay_name();
	}
}

/*
 * Keeps a cross-reference store inside a DOM element. The schema section holds applications, with
 * their participants and key parts, and relationships; the data section holds entity entries per
 * participant and mapping entries per relationship. loadSchema and loadMaps read the DOM into a
 * schema object and into in-memory indexes (entityMap, relationshipMap and the id-to-element
 * maps). Each write method changes the DOM and those indexes together, so later lookups see the
 * change at once, and the mapping and object operations are synchronized on the store. Entities
 * are matched by a string built from their key values, and mapping membership by a key built from
 * entity id and participant id, so loadMaps must run before existing data can be found.
 */
package com.tibco.bw.palette.smartmapper.common.xref.store;

import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractContext;
import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractResults;
import com.tibco.bw.palette.smartmapper.common.xref.KeyValue;
import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.OneToManyResult;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.batch.XRefBatch;
import com.tibco.bw.palette.smartmapper.common.xref.batch.XRefDefaultBatch;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Application;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XRefStoreDom extends XRefStore {

    /**
     * Root element handed to the constructor; the schema and data sections are looked up beneath
     * it.
     */
    protected Element    xrefStoreElem;
    /**
     * Container elements located or created by init; insert and create methods append new children
     * to them without checking for null.
     */
    protected Element    applicationsElem;
    protected Element    relationshipsElem;
    protected Element    entitiesElem;
    protected Element    mappingsElem;
    /**
     * Factory for every element this class creates, because DOM nodes can only be appended inside
     * the document that created them.
     */
    protected Document   document;
    /**
     * Application id to its application element, filled by loadApplications and insertApplication;
     * insertParticipant finds the parent element here, so an application has to be loaded or
     * inserted before its participants.
     */
    protected HashMap    applicationElems = new HashMap();
    /**
     * Relationship id to its relationship element; insertParticipant uses it to decide whether a
     * participant link can be written now.
     */
    protected HashMap    relationshipElems = new HashMap();
    /**
     * Participant id to its participant element; insertRelationship writes a link only for
     * participants already present here.
     */
    protected HashMap    participantElems = new HashMap();

    /**
     * Set to true by each method that changes the DOM; nothing in this class sets it back to
     * false.
     */
    protected boolean    dirty = false;

    /**
     * Leaves every element field null; the other methods dereference those fields, so a subclass
     * using this constructor has to call init first.
     */
    protected XRefStoreDom() {}

    /**
     * doc has to be the document that owns xrefStoreElem, since new sections are created with doc
     * and appended under that element.
     */
    public XRefStoreDom(Element xrefStoreElem, Document doc) {
        init(xrefStoreElem, doc);
    }

    /**
     * Finds each section below the root and creates any that is missing, marking the store dirty,
     * so later code can append to the four container fields without null checks. The three
     * id-to-element maps are reset here; entityMap and relationshipMap are left as they are.
     */
    protected void init(Element xrefStoreElem, Document doc) {
        this.xrefStoreElem = xrefStoreElem;
        this.document = doc;
        this.applicationElems = new HashMap();
        this.relationshipElems = new HashMap();
        this.participantElems = new HashMap();

        // getChild matches at any depth below the root, not only among direct children.
        Element schemaElem = getChild(xrefStoreElem, "xrefSchema");
        if (schemaElem == null) {
            schemaElem = document.createElement("xrefSchema");
            xrefStoreElem.appendChild(schemaElem);
            dirty = true;
        }

        applicationsElem = getChild(schemaElem, "applications");
        if (applicationsElem == null) {
            applicationsElem = document.createElement("applications");
            schemaElem.appendChild(applicationsElem);
            dirty = true;
        }
        relationshipsElem = getChild(schemaElem, "relationships");
        if (relationshipsElem == null) {
            relationshipsElem = document.createElement("relationships");
            schemaElem.appendChild(relationshipsElem);
            dirty = true;
        }

        Element dataElem = getChild(xrefStoreElem, "xrefData");
        if (dataElem == null) {
            dataElem = document.createElement("xrefData");
            xrefStoreElem.appendChild(dataElem);
            dirty = true;
        }
        entitiesElem = getChild(dataElem, "entityData");
        if (entitiesElem == null) {
            entitiesElem = document.createElement("entityData");
            dataElem.appendChild(entitiesElem);
            dirty = true;
        }

        mappingsElem = getChild(dataElem, "mapData");
        if (mappingsElem == null) {
            mappingsElem = document.createElement("mapData");
            dataElem.appendChild(mappingsElem);
            dirty = true;
        }
    }

    /**
     * Builds a fresh XRefSchema from the DOM and hands it to setSchema. Applications are loaded
     * before relationships because loadRelationships resolves each participant link through
     * schema.getParticipant, which only loadParticipants fills. The container fields are re-read,
     * so they point at the sections present in the DOM at this moment.
     */
    @Override
    public synchronized XRefSchema loadSchema() throws com.tibco.bw.palette.smartmapper.common.xref.XRefException {
        XRefSchema schema = new XRefSchema();

        Element schemaElem = getChild(xrefStoreElem, "xrefSchema");
        applicationsElem = getChild(schemaElem, "applications");
        loadApplications(applicationsElem, schema);
        relationshipsElem = getChild(schemaElem, "relationships");
        loadRelationships(relationshipsElem, schema);

        setSchema(schema);
        return schema;
    }

    /**
     * Entity data is loaded before map data because loadMapping looks up each mapEntry's
     * participant in entityMap. Results are put into the existing index maps rather than fresh
     * ones.
     */
    public synchronized void loadMaps() throws com.tibco.bw.palette.smartmapper.common.xref.XRefException {
        loadAllEntityData();
        loadAllMapData();
    }

    /**
     * Indexes every relationshipMap element by its id attribute; if two elements share an id, the
     * one read later replaces the earlier in relationshipMap.
     */
    protected void loadAllMapData() {
        NodeList list = mappingsElem.getElementsByTagName("relationshipMap");
        for (int i = 0; i < list.getLength(); i++) {
            Element relElem = (Element)list.item(i);
            RelationshipMapInfo relInfo = loadRelationshipMap(relElem);
            relationshipMap.put(relInfo.id, relInfo);
        }
    }

    /**
     * Index for one relationshipMap element. The key in entityIdToMappingElem is the length of the
     * entity id, a colon, the entity id and the participant id. For example, entity "12" of
     * participant "3" gives "2:123". It maps to the mapping element holding that entry.
     */
    protected static class RelationshipMapInfo {
        /**
         * Relationship id, copied from the element's id attribute or from the caller in
         * getOrCreateRelationshipInfo.
         */
        public String id;
        /**
         * The relationshipMap element under which createMapping appends new mapping elements and
         * from which deleteMapping removes empty ones.
         */
        public Element elem;
        public HashMap entityIdToMappingElem = new HashMap();
    }

    /**
     * Relationship id to its RelationshipMapInfo, filled by loadAllMapData and by
     * getOrCreateRelationshipInfo on first use of a relationship.
     */
    protected HashMap relationshipMap = new HashMap();

    /**
     * Records the element and its id, then indexes every mapping element below it through
     * loadMapping.
     */
    protected RelationshipMapInfo loadRelationshipMap(Element relElem) {
        RelationshipMapInfo info = new RelationshipMapInfo();
        info.id = relElem.getAttribute("id");
        info.elem = relElem;
        NodeList list = relElem.getElementsByTagName("mapping");
        for (int i = 0; i < list.getLength(); i++) {
            Element mappingElem = (Element)list.item(i);
            loadMapping(mappingElem, info);
        }
        return info;
    }

    /**
     * For every mapEntry below mappingElem, records that its entity, within its participant,
     * belongs to this mapping. If one entity appears in two mapping elements of the same
     * relationship, the mapping read last wins in the index.
     */
    protected void loadMapping(Element mappingElem, RelationshipMapInfo relInfo) {
        HashMap entityIdsByPartId = new HashMap();
        NodeList list = mappingElem.getElementsByTagName("mapEntry");
        for (int i = 0; i < list.getLength(); i++) {
            Element entRefElem = (Element)list.item(i);
            String entId = entRefElem.getAttribute("id");
            String partId = entRefElem.getAttribute("partId");
            EntityInfo entityInfo = (EntityInfo)entityMap.get(partId);
            Element entityElem = (Element)entityInfo.entitiesById.get(entId);
            // The key is mapKey(entity id, participant id), the same key used by every other reader
            // of entityIdToMappingElem.
            relInfo.entityIdToMappingElem.put(mapKey(entId, partId), mappingElem);
        }
    }

    /**
     * Per-participant index of the entry elements below one entity element. entitiesById maps
     * entry id to entry element; entityIdsByEntity maps the stringified key values to the entry
     * id, so an object supplied by a caller can be found by its keys alone. Both maps have to
     * change together whenever an entry is added, rewritten or removed.
     */
    protected static class EntityInfo {
        public String id;
        public Element entityElem;
        public HashMap entitiesById = new HashMap();
        public HashMap entityIdsByEntity = new HashMap();
        /**
         * Returns null when no entry of this participant has the same stringified key values as
         * obj.
         */
        public String getEntityId(XRefObject obj) {
            return (String)entityIdsByEntity.get(stringifyEntityData(obj));
        }
        public Element getEntity(String id) {
            return (Element)entitiesById.get(id);
        }
    }

    /**
     * Participant id to its EntityInfo; the id attribute of an entity element holds the
     * participant id, as createObject writes it.
     */
    protected HashMap entityMap = new HashMap();

    /**
     * Each entity element becomes one EntityInfo keyed by its id attribute; a repeated id replaces
     * the earlier info.
     */
    protected void loadAllEntityData() {
        NodeList list = entitiesElem.getElementsByTagName("entity");
        for (int i = 0; i < list.getLength(); i++) {
            Element entityElem = (Element)list.item(i);
            EntityInfo info = loadEntity(entityElem);
            entityMap.put(info.id, info);
        }
    }

    /**
     * Indexes every entry element below entityElem through loadEntry.
     */
    protected EntityInfo loadEntity(Element entityElem) {
        String id = entityElem.getAttribute("id");
        EntityInfo info = new EntityInfo();
        info.id = id;
        info.entityElem = entityElem;
        NodeList list = entityElem.getElementsByTagName("entry");
        for (int i = 0; i < list.getLength(); i++) {
            Element entityDataElem = (Element)list.item(i);
            loadEntry(entityDataElem, info);
        }
        return info;
    }

    /**
     * Indexes one entry both ways. Two entries with the same key values leave only the later id
     * reachable through entityIdsByEntity, while both stay in entitiesById.
     */
    protected void loadEntry(Element entityDataElem, EntityInfo info) {
        String id = entityDataElem.getAttribute("id");
        info.entitiesById.put(id, entityDataElem);
        info.entityIdsByEntity.put(stringifyEntityData(entityDataElem), id);
    }

    /**
     * Builds the lookup key for an object: key values sorted by key name, then joined, each one
     * preceded by its length and a colon. Because of the sort, insertion order does not matter. For
     * example, {b="2", a="1"} gives "1:11:2". Key names are not part of the result. This must
     * produce the same string as the
     * Element overload for the same data, or getEntityId will miss entries that were loaded.
     */
    protected static String stringifyEntityData(XRefObject obj) {
        // The TreeMap orders values by key name; a repeated key name keeps only its last value.
        TreeMap sortedKeys = new TreeMap();
        for (Iterator iter = obj.getKeyValues().iterator(); iter.hasNext();) {
            KeyValue keyValue = (KeyValue)iter.next();
            sortedKeys.put(keyValue.getName(), keyValue.getValue());
        }
        StringBuffer buf = new StringBuffer();
        for (Iterator iter = sortedKeys.values().iterator(); iter.hasNext();) {
            String value = iter.next().toString();
            buf.append(value.length()).append(':').append(value);
        }
        return buf.toString();
    }

    /**
     * Reads the name and value attributes of every keyValue element below elem and builds the same
     * length-prefixed string as the XRefObject overload, so entries read from the DOM and objects
     * from callers meet at the same index key.
     */
    protected static String stringifyEntityData(Element elem) {
        TreeMap sortedKeys = new TreeMap();
        NodeList list = elem.getElementsByTagName("keyValue");
        for (int i = 0; i < list.getLength(); i++) {
            Element keyValue = (Element)list.item(i);
            String name = keyValue.getAttribute("name");
            String value = keyValue.getAttribute("value");
            sortedKeys.put(name, value);
        }

        StringBuffer buf = new StringBuffer();
        for (Iterator iter = sortedKeys.values().iterator(); iter.hasNext();) {
            String value = iter.next().toString();
            buf.append(value.length()).append(':').append(value);
        }
        return buf.toString();
    }

    /**
     * Each application element becomes an Application added to the schema, its element is
     * remembered by id, and the participants nested in it are loaded right away.
     */
    protected void loadApplications(Element applicationsElem, XRefSchema schema) {
        NodeList apps = applicationsElem.getElementsByTagName("application");
        for (int i = 0; i < apps.getLength(); i++) {
            Element appElem = (Element)apps.item(i);
            String id = appElem.getAttribute("id");
            String name = appElem.getAttribute("name");
            Application app = new Application(id, name);
            schema.addApplication(app);
            applicationElems.put(id, appElem);
            loadParticipants(appElem, app, schema);
        }
    }

    protected void loadParticipants(Element appElem, Application app, XRefSchema schema) {
        // getElementsByTagName searches all descendants of appElem, in document order.
        NodeList parts = appElem.getElementsByTagName("participant");
        for (int i = 0; i < parts.getLength(); i++) {
            Element partElem = (Element)parts.item(i);
            String id = partElem.getAttribute("id");
            String name = partElem.getAttribute("name");
            // Only "Y", in any letter case, marks a participant automatic; any other value, or
            // none, means not automatic.
            boolean automatic = "Y".equalsIgnoreCase(partElem.getAttribute("automatic"));
            Participant part = new Participant(id, app, name, null, automatic);

            // Key parts are read only for participants that are not automatic; key elements under
            // an automatic participant are ignored.
            if (!part.isAutomatic()) {
                NodeList keys = partElem.getElementsByTagName("key");
                for (int j = 0; j < keys.getLength(); j++) {
                    Element keyPartElem = (Element)keys.item(j);
                    String keyName = keyPartElem.getAttribute("name");
                    String type = keyPartElem.getAttribute("type");
                    int length = 0;
                    // A length attribute is parsed only for type "S", so type "S" with length "20"
                    // gives 20; every other type gets length 0.
                    if (type.equals("S")) {
                        length = Integer.parseInt(keyPartElem.getAttribute("length"));
                    }
                    KeyPart keyPart = new KeyPart(keyName, type, length);
                    part.addKeyPart(keyPart);
                }
            }

            schema.addParticipant(part);
            participantElems.put(part.getId(), partElem);
        }
    }

    /**
     * Each relationship element becomes a Relationship, and its nested participant elements are
     * links to participants already in the schema. Cardinality "many" gives CARDINALITY_MANY; any
     * other value gives CARDINALITY_ONE.
     */
    protected void loadRelationships(Element relationshipsElem, XRefSchema schema) {
        NodeList rels = relationshipsElem.getElementsByTagName("relationship");
        for (int i = 0; i < rels.getLength(); i++) {
            Element relElem = (Element)rels.item(i);
            String id = relElem.getAttribute("id");
            String name = relElem.getAttribute("name");
            Relationship rel = new Relationship(id, name, null);
            schema.addRelationship(rel);
            relationshipElems.put(id, relElem);

            NodeList parts = relElem.getElementsByTagName("participant");
            for (int j = 0; j < parts.getLength(); j++) {
                Element partElem = (Element)parts.item(j);
                String partId = partElem.getAttribute("id");
                String cardinalityStr = partElem.getAttribute("cardinality");
                int cardinality = Relationship.CARDINALITY_ONE;
                if ("many".equals(cardinalityStr)) {
                    cardinality = Relationship.CARDINALITY_MANY;
                }
                // The participant has to be loaded already, which loadSchema ensures by loading
                // applications first.
                Participant part = schema.getParticipant(partId);
                rel.addParticipant(part, cardinality);
            }
        }
    }

    /**
     * Appends a new application element and indexes it, so insertParticipant can find its parent
     * element by id.
     */
    @Override
    protected void insertApplication(Application app) throws com.tibco.bw.palette.smartmapper.common.xref.XRefException {
        Element appElem = document.createElement("application");
        appElem.setAttribute("id", app.getId());
        appElem.setAttribute("name", app.getName());
        applicationsElem.appendChild(appElem);
        applicationElems.put(app.getId(), appElem);
        dirty = true;
    }

    /**
     * Writes the relationship element, then a participant link for each of its participants
     * already in participantElems. A link is written by whichever of the two is inserted second:
     * if participant P exists before relationship R, the link is written here; if R exists first,
     * insertParticipant writes it.
     */
    @Override
    protected void insertRelationship(Relationship rel, XRefSchema resultSchema) throws com.tibco.bw.palette.smartmapper.common.xref.XRefException {
        Element relElem = document.createElement("relationship");
        relElem.setAttribute("id", rel.getId());
        relElem.setAttribute("name", rel.getName());
        relationshipsElem.appendChild(relElem);
        relationshipElems.put(rel.getId(), relElem);
        Iterator iter = rel.getParticipantEntries().iterator();
        while (iter.hasNext()) {
            Relationship.ParticipantEntry partEntry = (Relationship.ParticipantEntry)iter.next();
            Participant part = partEntry.getParticipant();
            Element partElem = (Element)participantElems.get(part.getId());
            // A link element is written only when a participant element with that id is already
            // indexed; otherwise insertParticipant writes it later.
            if (partElem != null) {
                appendParticipantLink(relElem, partEntry);
            }
        }
        dirty = true;
    }

    /** Appends the link of a relationship's participant, with its cardinality, under relElem. */
    private void appendParticipantLink(Element relElem, Relationship.ParticipantEntry partEntry) {
        // Builds one link from the participant id and its cardinality in this relationship.
        Element partLinkElem = document.createElement("participant");
        partLinkElem.setAttribute("id", partEntry.getParticipant().getId());
        // Any cardinality other than MANY is written as "one", matching how loadRelationships
        // reads it back.
        String cardinality = "one";
        if (partEntry.getCardinality() == Relationship.CARDINALITY_MANY) {
            cardinality = "many";
        }
        partLinkElem.setAttribute("cardinality", cardinality);
        relElem.appendChild(partLinkElem);
    }

    /**
     * Writes the participant under its application's element, which has to be in applicationElems
     * already, then a key element per key part and the relationship links that can be written now.
     * The length attribute is written for every key type, although the loader reads it only for
     * type "S".
     */
    @Override
    protected void insertParticipant(Participant part) throws com.tibco.bw.palette.smartmapper.common.xref.XRefException {
        Element partElem = document.createElement("participant");
        partElem.setAttribute("id", part.getId());
        partElem.setAttribute("name", part.getName());
        if (part.isAutomatic()) {
            partElem.setAttribute("automatic", "Y");
        } else {
            partElem.setAttribute("automatic", "N");
        }

        Element appElem = (Element)applicationElems.get(part.getApplication().getId());
        appElem.appendChild(partElem);
        participantElems.put(part.getId(), partElem);

        Iterator iter = part.getKeyParts().iterator();
        while (iter.hasNext()) {
            KeyPart key = (KeyPart)iter.next();
            Element keyElem = document.createElement("key");
            keyElem.setAttribute("name", key.getName());
            keyElem.setAttribute("type", key.getType());
            keyElem.setAttribute("length", Integer.toString(key.getLength()));
            partElem.appendChild(keyElem);
        }

        // Writes a link under each relationship the participant belongs to that is already
        // inserted; insertRelationship writes the links of the others.
        iter = part.getRelationships().iterator();
        while (iter.hasNext()) {
            Relationship rel = (Relationship)iter.next();
            Relationship.ParticipantEntry partEntry = rel.getParticipantEntry(part.getId());

            Element relElem = (Element)relationshipElems.get(rel.getId());
            if (relElem != null) {
                appendParticipantLink(relElem, partEntry);
            }
        }

        dirty = true;
    }

    // schema deletes and updates are not applied to the DOM store
    @Override
    protected void deleteParticipant(Participant part) throws com.tibco.bw.palette.smartmapper.common.xref.XRefException {
    }

    @Override
    protected void deleteApplication(Application app) throws com.tibco.bw.palette.smartmapper.common.xref.XRefException {
    }

    @Override
    protected void deleteRelationship(Relationship rel) throws com.tibco.bw.palette.smartmapper.common.xref.XRefException {
    }

    @Override
    protected void updateParticipant(Participant part, Participant oldPart, boolean auditEnabled) throws com.tibco.bw.palette.smartmapper.common.xref.XRefException {
    }

    @Override
    protected void updateApplication(Application app) throws com.tibco.bw.palette.smartmapper.common.xref.XRefException {
    }

    @Override
    protected void updateRelationship(Relationship newRel, Relationship oldRel) throws com.tibco.bw.palette.smartmapper.common.xref.XRefException {
    }

    /**
     * Returns the first element called name anywhere below parent, in document order, not only
     * among direct children. item(0) gives null when there is none, which is how init and the load
     * methods detect a missing section.
     */
    protected static Element getChild(Element parent, String name) {
        NodeList list = parent.getElementsByTagName(name);
        if (list != null) {
            return (Element)list.item(0);
        }
        return null;
    }


    /* create mappings */


    @Override
    public synchronized long addEntriesToMapping(MapEntry existingEntry, MapEntry[] newEntries, boolean createObjects) throws com.tibco.bw.palette.smartmapper.common.xref.XRefException {
        // Adds new entities to the mapping that already holds existingEntry, and returns -1 both
        // for an empty or null array and after success. Steps: find the mapping through the entity
        // id and mapKey, check that every entry is in the same relationship, refuse repeated ONE
        // participants, resolve or create entity ids, refuse entities mapped elsewhere, then
        // append mapEntry elements and index them.
        if (newEntries == null || newEntries.length == 0) {
            return -1;
        }

        validate(existingEntry);
        validate(newEntries);

        String relId = existingEntry.getRelationship().getId();
        RelationshipMapInfo relInfo = getRelationshipInfo(relId);
        String entityId = null;
        if (relInfo != null) {
            // entityId stays null when the relationship has no map yet, which ends in the
            // ERR_ENTRY_NOT_FOUND below.
            entityId = getEntityId(existingEntry.getObject());
        }
        Element mappingElem = null;
        if (entityId != null) {
            String partId = existingEntry.getObject().getParticipant().getId();
            mappingElem = (Element)relInfo.entityIdToMappingElem.get(mapKey(entityId, partId));
        }
        if (mappingElem == null) {
            throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_ENTRY_NOT_FOUND", "Invalid addEntriesToMapping call. The entry " + existingEntry.toString() + " does not exist");
        }

        // verify all the entries belong to the same relationship
        for (int i = 0; i < newEntries.length; i++) {
            if (!newEntries[i].getRelationship().getId().equals(relId)) {
                throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_WRONG_RELATIONSHIP", "Invalid addEntriesToMapping call. The entries do not belong to the same relationship");
            }
        }

        // verify the entries do not belong to the same participant id
        HashMap partIds = new HashMap();
        for (int i = 0; i < newEntries.length; i++) {
            String partId = newEntries[i].getObject().getParticipant().getId();
            if (partIds.get(partId) != null) {
                // Only a repeated participant whose cardinality is ONE is refused; two new entries
                // of a MANY participant pass this check.
                if (newEntries[i].getRelationship().getParticipantEntry(partId).getCardinality() == Relationship.CARDINALITY_ONE) {
                    throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_ONE_TO_MANY_SAME_PARTICIPANT", "Invalid addEntriesToMapping call. The entries do not belong to different participants");
                }
            }
            partIds.put(partId, partId);
        }

        ArrayList idList = new ArrayList();
        for (int i = 0; i < newEntries.length; i++) {
            // With createObjects an existing entity is reused and only missing ones are created.
            // Creation happens here, before the mapping checks that follow, so entities created
            // here stay in the store if a later check throws.
            if (createObjects) {
                String id = getEntityId(newEntries[i].getObject());
                if (id == null) {
                    Element elem = createObject(newEntries[i].getObject());
                    id = elem.getAttribute("id");
                }
                idList.add(id);
            }
            else {
                String newEntityId = getEntityId(newEntries[i].getObject());
                idList.add(newEntityId);
                if (newEntityId == null) {
                    throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_ENTRY_NOT_FOUND", "Invalid addEntriesToMapping call. This object does not exist: " + newEntries[i].getObject());
                }
            }
        }

        // An entity may be in only one mapping per relationship.
        for (int i = 0; i < idList.size(); i++) {
            // idList and newEntries share indexes, so newEntries[i] supplies the participant of
            // idList[i]. Being in this same mapping is allowed here; such an entity is caught by
            // the duplicate check below.
            Element otherMapping = (Element)relInfo.entityIdToMappingElem.get(mapKey((String)idList.get(i), newEntries[i].getObject().getParticipant().getId()));
            if (otherMapping != null && otherMapping != mappingElem) {
                throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_ENTRY_ALREADY_EXISTS", "Failed to add to the relationship instance. The entity is already mapped in this relationship." + newEntries[i]);
            }
        }

        for (int i = 0; i < idList.size(); i++) {
            String entId = (String)idList.get(i);
            String partId = newEntries[i].getObject().getParticipant().getId();

            Element mapEntry = document.createElement("mapEntry");
            mapEntry.setAttribute("id", entId);
            mapEntry.setAttribute("partId", partId);

            // findEntries reads the DOM, so it also sees mapEntry elements appended earlier in
            // this loop; a ONE participant therefore cannot be added twice in a single call.
            List entryList = findEntries(mappingElem, partId);

            // check for duplicate entry in the mapping
            if (!entryList.isEmpty()) {
                // A participant with cardinality ONE may have only one entry in a mapping, so any
                // existing entry for it refuses the add.
                if (newEntries[i].getRelationship().getParticipantEntry(partId).getCardinality() == Relationship.CARDINALITY_ONE) {
                    throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_ENTRY_ALREADY_EXISTS", "Failed to add to the relationship instance. An entry for the participant " + newEntries[i].getObject().getParticipant().getName() + "  already exists.");
                }

                Iterator iter = entryList.iterator();
                while (iter.hasNext()) {
                    Element mapEntryElem = (Element)iter.next();
                    // For a MANY participant, the same entity id may still appear only once in the
                    // mapping.
                    if (entId.equals(mapEntryElem.getAttribute("id"))) {
                        throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_DUPLICATE_ENTRY", "Failed to add to the relationship instance. Duplicate entry.");
                    }
                }
            }

            mappingElem.appendChild(mapEntry);
            EntityInfo entInfo = getEntityInfo(partId);
            Element entityElem = entInfo.getEntity(entId);
            // Indexing the new entity lets getMapping, lookup and later add calls reach this
            // mapping from it.
            relInfo.entityIdToMappingElem.put(mapKey(entId, partId), mappingElem);
        }

        dirty = true;

        return -1;
    }

    /**
     * Adds entities to the mapping of existingEntry without the validate, cardinality,
     * cross-mapping and duplicate checks of addEntriesToMapping; maintainMappingOneToMany makes
     * its own checks before calling it. With createObjects every object goes to createObject,
     * which throws ERR_ENTRY_ALREADY_EXISTS for a non-automatic object that already exists.
     * Returns -1 on every path that does not throw.
     */
    public synchronized int addEntriesToManyMapping(MapEntry existingEntry, MapEntry[] newEntries, boolean createObjects) throws com.tibco.bw.palette.smartmapper.common.xref.XRefException {
        if (newEntries == null || newEntries.length == 0) {
            return -1;
        }

        String relId = existingEntry.getRelationship().getId();
        RelationshipMapInfo relInfo = getRelationshipInfo(relId);
        String entityId = null;
        if (relInfo != null) {
            entityId = getEntityId(existingEntry.getObject());
        }
        Element mappingElem = null;
        if (entityId != null) {
            String partId = existingEntry.getObject().getParticipant().getId();
            mappingElem = (Element)relInfo.entityIdToMappingElem.get(mapKey(entityId, partId));
        }
        if (mappingElem == null) {
            throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_ENTRY_NOT_FOUND", "Invalid addEntriesToManyMapping call. The entry " + existingEntry.toString() + " does not exist");
        }

        // verify all the entries belong to the same relationship
        for (int i = 0; i < newEntries.length; i++) {
            if (!newEntries[i].getRelationship().getId().equals(relId)) {
                throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_WRONG_RELATIONSHIP", "Invalid addEntriesToManyMapping call. The entries do not belong to the same relationship");
            }
        }

        ArrayList idList = new ArrayList();
        for (int i = 0; i < newEntries.length; i++) {
            if (createObjects) {
                Element elem = createObject(newEntries[i].getObject());
                idList.add(elem.getAttribute("id"));
            }
            else {
                String newEntityId = getEntityId(newEntries[i].getObject());
                idList.add(newEntityId);
                if (newEntityId == null) {
                    throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_ENTRY_NOT_FOUND", "Invalid addEntriesToMapping call. This object does not exist: " + newEntries[i].getObject());
                }
            }
        }

        for (int i = 0; i < idList.size(); i++) {
            String entId = (String)idList.get(i);
            String partId = newEntries[i].getObject().getParticipant().getId();

            Element mapEntry = document.createElement("mapEntry");
            mapEntry.setAttribute("id", entId);
            mapEntry.setAttribute("partId", partId);
            mappingElem.appendChild(mapEntry);
            EntityInfo entInfo = getEntityInfo(partId);
            Element entityElem = entInfo.getEntity(entId);
            // put replaces any mapping recorded earlier for this entity in the relationship, so
            // the entity is then reached only through this mapping.
            relInfo.entityIdToMappingElem.put(mapKey(entId, partId), mappingElem);
        }
        dirty = true;
        return -1;
    }

    /**
     * Returns the map info of relId, creating a relationshipMap element under mapData on first
     * use. The new element stays in the DOM even if the calling method throws afterwards.
     */
    protected RelationshipMapInfo getOrCreateRelationshipInfo(String relId) {
        RelationshipMapInfo relInfo = (RelationshipMapInfo)relationshipMap.get(relId);
        if (relInfo == null) {
            relInfo = new RelationshipMapInfo();
            relInfo.elem = document.createElement("relationshipMap");
            relInfo.id = relId;
            relInfo.elem.setAttribute("id", relId);
            relationshipMap.put(relId, relInfo);
            mappingsElem.appendChild(relInfo.elem);
            dirty = true;
        }
        return relInfo;
    }

    /**
     * Builds one new mapping element holding a mapEntry per entry, all in the relationship of
     * entries[0], and returns -1. Without createObjects every entity has to exist already; with
     * it, missing entities are created and existing ones reused.
     */
    @Override
    public synchronized long createMapping(MapEntry[] entries, boolean createObjects) throws com.tibco.bw.palette.smartmapper.common.xref.XRefException {
        if (entries == null || entries.length == 0) {
            return -1;
        }

        validate(entries);

        String relId = entries[0].getRelationship().getId();
        RelationshipMapInfo relInfo = getOrCreateRelationshipInfo(relId);

        ArrayList idList = new ArrayList();
        Element mappingElem = document.createElement("mapping");

        Map mapping = new HashMap();

        if (!createObjects) {
            for (int i = 0; i < entries.length; i++) {
                String partId = entries[i].getObject().getParticipant().getId();
                EntityInfo info = getEntityInfo(partId);
                String id = null;
                // A participant with no entity element has no entries, so id stays null and the
                // call fails with ERR_ENTRY_NOT_FOUND.
                if (info != null) {
                    id = getEntityId(entries[i].getObject());
                }
                if (id == null) {
                    throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_ENTRY_NOT_FOUND", "Invalid createMapping call, the object " + entries[i] + " does not exist.");
                }

                if (!relId.equals(entries[i].getRelationship().getId())) {
                    throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_WRONG_RELATIONSHIP", "Invalid createMapping call. The entries do not belong to the same relationship");
                }

                idList.add(id);
                mapping.put(partId, info.getEntity(id));
            }
        }
        else {
            for (int i = 0; i < entries.length; i++) {
                if (!relId.equals(entries[i].getRelationship().getId())) {
                    throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_WRONG_RELATIONSHIP", "Invalid createMapping call. The entries do not belong to the same relationship");
                }

                String id = getEntityId(entries[i].getObject());
                String partId = entries[i].getObject().getParticipant().getId();
                if (id == null) {
                    Element entityElem = createObject(entries[i].getObject());
                    id = entityElem.getAttribute("id");
                    mapping.put(partId, entityElem);
                }
                else {
                    EntityInfo info = getEntityInfo(partId);
                    mapping.put(partId, info.getEntity(id));
                }
                idList.add(id);
            }
        }

        // Each entity is checked against the relationship index before it is added. On a clash at
        // position i, the keys put for positions 0 to i-1 are removed again and the unattached
        // mapping element is dropped. Example: entries A, B, A index A and B, the second A
        // clashes, the keys of A and B are removed and ERR_ENTRY_ALREADY_EXISTS is thrown.
        for (int i = 0; i < idList.size(); i++) {
            String entId = (String)idList.get(i);
            String partId = entries[i].getObject().getParticipant().getId();
            if (relInfo.entityIdToMappingElem.get(mapKey(entId, partId)) != null) {
                for (int j = 0; j < i; j++) {
                    relInfo.entityIdToMappingElem.remove(mapKey((String)idList.get(j), entries[j].getObject().getParticipant().getId()));
                }
                throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_ENTRY_ALREADY_EXISTS", "Cannot create this mapping. The entity is already mapped in this relationship." + entries[i]);
            }
            Element mapEntry = document.createElement("mapEntry");
            mapEntry.setAttribute("id", entId);
            mapEntry.setAttribute("partId", partId);
            mappingElem.appendChild(mapEntry);
            relInfo.entityIdToMappingElem.put(mapKey(entId, partId), mappingElem);
        }

        // Attached only after every entry passed, so a failed call adds no mapping element to the
        // DOM.
        relInfo.elem.appendChild(mappingElem);
        dirty = true;

        return -1;
    }

    /**
     * Null when the participant has no entity element yet, either from loadMaps or from
     * createObject.
     */
    protected EntityInfo getEntityInfo(String partId) {
        return (EntityInfo)entityMap.get(partId);
    }

    /**
     * Null when the participant has no entities or no entry has obj's key values.
     */
    protected String getEntityId(XRefObject obj) {
        EntityInfo entInfo = getEntityInfo(obj.getParticipant().getId());
        if (entInfo == null) {
            return null;
        }
        return entInfo.getEntityId(obj);
    }

    protected RelationshipMapInfo getRelationshipInfo(String relId) {
        return (RelationshipMapInfo)relationshipMap.get(relId);
    }

    /**
     * The length prefix keeps keys apart: ("1", "23") gives "1:123" and ("12", "3") gives "2:123",
     * whereas plain joining would give "123" for both.
     */
    private static String mapKey(String entId, String partId) {
        return entId.length() + ":" + entId + partId;
    }

    /**
     * Returns the mapping element in entry's relationship that holds entry's entity, or null when
     * the entity, the relationship's map or the index key is missing.
     */
    protected Element getMapping(MapEntry entry) {
        String entId = getEntityId(entry.getObject());
        if (entId == null) {
            return null;
        }
        RelationshipMapInfo relInfo = getRelationshipInfo(entry.getRelationship().getId());
        if (relInfo == null) {
            return null;
        }
        String partId = entry.getObject().getParticipant().getId();
        return (Element)relInfo.entityIdToMappingElem.get(mapKey(entId, partId));
    }

    /**
     * Returns the first mapEntry of partId in document order, or null; lookup relies on it, so for
     * a MANY participant only that first entry is seen.
     */
    protected Element findEntry(Element mappingElem, String partId) {
        NodeList list = mappingElem.getElementsByTagName("mapEntry");
        for (int i = 0; i < list.getLength(); i++) {
            Element mapEntryElem = (Element)list.item(i);
            if (partId.equals(mapEntryElem.getAttribute("partId"))) {
                return mapEntryElem;
            }
        }
        return null;
    }

    /**
     * Collects every mapEntry of partId in document order; the list is empty, never null, when
     * there is none.
     */
    protected List findEntries(Element mappingElem, String partId) {
        ArrayList entries = new ArrayList();
        NodeList list = mappingElem.getElementsByTagName("mapEntry");
        for (int i = 0; i < list.getLength(); i++) {
            Element mapEntryElem = (Element)list.item(i);
            if (partId.equals(mapEntryElem.getAttribute("partId"))) {
                entries.add(mapEntryElem);
            }
        }
        return entries;
    }

    /**
     * Finds the mapping that holds entry's entity and returns the entity of participant part in
     * it, rebuilt from its stored key values and wrapped with entry's relationship. Returns null
     * when the entity is not mapped in that relationship or the mapping has no entry for part.
     * With part set to the entity's own participant, any mapped entity gives a result, which
     * deleteObject uses to detect membership.
     */
    @Override
    public synchronized LookupResult lookup(MapEntry entry, Participant part) throws com.tibco.bw.palette.smartmapper.common.xref.XRefException {
        validate(entry);

        Element mappingElem = getMapping(entry);
        if (mappingElem == null) {
            return null;
        }

        Element mapEntry = findEntry(mappingElem, part.getId());
        if (mapEntry == null) {
            return null;
        }

        EntityInfo entInfo = getEntityInfo(part.getId());
        String entId = mapEntry.getAttribute("id");
        Element entityElem = entInfo.getEntity(entId);
        XRefObject resultObj = entityElemToXRefObj(entityElem, part);

        LookupResult result = new LookupResult(-1, new MapEntry(entry.getRelationship(), resultObj));
        return result;
    }

    /**
     * Copies the name and value of every keyValue below the entry into a new XRefObject of part,
     * in document order.
     */
    protected XRefObject entityElemToXRefObj(Element entityElem, Participant part) {
        XRefObject obj = new XRefObject(part, null);
        NodeList list = entityElem.getElementsByTagName("keyValue");
        for (int i = 0; i < list.getLength(); i++) {
            Element keyValue = (Element)list.item(i);
            obj.addKeyValue(keyValue.getAttribute("name"), keyValue.getAttribute("value"), true, true);
        }
        return obj;
    }

    /**
     * Appends a new entry under the participant's entity element and indexes it both ways. An
     * automatic object first gets a key value named "id" from generateAutoId with the
     * participant's name; a non-automatic object that already exists is refused. The participant's
     * entity element is created on first use.
     */
    protected Element createObject(XRefObject obj) throws com.tibco.bw.palette.smartmapper.common.xref.XRefException {
        if (obj.isAutomatic()) {
            obj.addKeyValue("id", generateAutoId(obj.getParticipant().getName()), true, true);
        }
        else if (getEntityId(obj) != null) {
            throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_ENTRY_ALREADY_EXISTS", "Invalid createObject call, the object " + obj + " already exists.");
        }

        String partId = obj.getParticipant().getId();
        EntityInfo info = getEntityInfo(partId);
        if (info == null) {
            info = new EntityInfo();
            info.id = partId;
            info.entityElem = document.createElement("entity");
            info.entityElem.setAttribute("id", partId);
            entityMap.put(partId, info);
            entitiesElem.appendChild(info.entityElem);
        }

        Element entData = document.createElement("entry");
        String lastId = "0";
        NodeList list = info.entityElem.getElementsByTagName("entry");
        if (list.getLength() > 0) {
            Element lastEnt = (Element)list.item(list.getLength()-1);
            lastId = lastEnt.getAttribute("id");
        }
        // The new id is one more than the id of the last entry in document order: a last entry
        // with id "5" gives "6", and no entries give "1".
        String newId = Integer.toString(Integer.parseInt(lastId)+1);
        entData.setAttribute("id", newId);

        for (Iterator iter = obj.getKeyValues().iterator(); iter.hasNext();) {
            KeyValue key = (KeyValue)iter.next();
            Element keyElem = document.createElement("keyValue");
            keyElem.setAttribute("name", key.getName());
            keyElem.setAttribute("value", key.getValue());
            entData.appendChild(keyElem);
        }

        info.entitiesById.put(newId, entData);
        // The index key is built from the element just written, the same way loadEntry computes it
        // when the document is loaded again.
        info.entityIdsByEntity.put(stringifyEntityData(entData), newId);
        info.entityElem.appendChild(entData);
        dirty = true;
        return entData;
    }

    // add mappings
    @Override
    public synchronized LookupResult maintainMapping(MapEntry baseEntry, MapEntry newEntry) throws com.tibco.bw.palette.smartmapper.common.xref.XRefException {
        // Makes sure baseEntry and newEntry end up in one mapping, creating entities and the
        // mapping as needed, and returns a result wrapping newEntry. If baseEntry's mapping
        // already has an entity of newEntry's participant, that result is returned when newEntry
        // is automatic or equal to it, and ERR_MAINTAIN_MAPPING_MISMATCH is thrown otherwise.
        // Exceptions other than XRefException are wrapped as ERR_MAINTAIN_MAPPING.
        try {
            validate(baseEntry);
            validate(newEntry);

            ArrayList objsToCreate = new ArrayList();

            boolean baseEntryLinked = false;
            boolean newEntryLinked = false;

            Element mappingElem = null;
            // An unknown base entity is queued for creation and cannot be in any mapping yet, so
            // baseEntryLinked stays false.
            if (getEntityId(baseEntry.getObject()) == null) {
                objsToCreate.add(baseEntry);
            }
            else {
                LookupResult result = lookup(baseEntry, newEntry.getObject().getParticipant());
                if (result != null) {
                    if (newEntry.getObject().isAutomatic()) {
                        return result;
                    }
                    if (result.getMapEntry().equals(newEntry)) {
                        return result;
                    }
                    throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_MAINTAIN_MAPPING_MISMATCH", "Maintain mapping failed. Mapping already exists but does not match input entries: " + baseEntry.toString() + " , " + newEntry.toString());
                }

                // The base entity exists but its mapping, if any, has no entity of newEntry's
                // participant.
                mappingElem = getMapping(baseEntry);
                if (mappingElem != null) {
                    baseEntryLinked = true;
                }
            }

            // mappingElem from baseEntry wins. newEntry's mapping is used only when baseEntry is
            // not mapped; when both are mapped, in different mappings, the call is refused.
            if (getEntityId(newEntry.getObject()) == null) {
                objsToCreate.add(newEntry);
            }
            else if (mappingElem == null) {
                mappingElem = getMapping(newEntry);
                if (mappingElem != null) {
                    newEntryLinked = true;
                }
            }
            else if (getMapping(newEntry) != null) {
                throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_MAINTAIN_MAPPING_MISMATCH", "Maintain mapping failed. Mapping already exists but does not match input entries: " + baseEntry.toString() + " , " + newEntry.toString());
            }

            // Objects are created before linking, so addEntriesToMapping and createMapping below
            // can run with createObjects false.
            for (int i = 0; i < objsToCreate.size(); i++) {
                MapEntry entry = (MapEntry)objsToCreate.get(i);
                createObject(entry.getObject());
            }

            // Each side not yet in mappingElem is added to it through the other side's entry.
            // Example: baseEntry mapped and newEntry just created, so only the first call runs and
            // adds newEntry next to baseEntry.
            if (mappingElem != null) {
                if (!newEntryLinked) {
                    MapEntry entries[] = { newEntry };
                    addEntriesToMapping(baseEntry, entries, false);
                }
                if (!baseEntryLinked) {
                    MapEntry entries[] = { baseEntry };
                    addEntriesToMapping(newEntry, entries, false);
                }
            }
            else {
                // Neither side is mapped, so a new mapping of the two is created.
                MapEntry entries[] = { baseEntry, newEntry };
                createMapping(entries, false);
            }

            // When newEntry is automatic and was created here, its object carries the "id" key
            // value added by createObject.
            return new LookupResult(-1, newEntry);
        }
        catch (Exception e) {
            if (e instanceof com.tibco.bw.palette.smartmapper.common.xref.XRefException) {
                throw (com.tibco.bw.palette.smartmapper.common.xref.XRefException)e;
            }
            throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_MAINTAIN_MAPPING", "Failed to create mappings.", e);
        }
    }

    // Removes each given entry from the mapping it belongs to
    @Override
    public synchronized void deleteMappings(MapEntry entries[]) throws com.tibco.bw.palette.smartmapper.common.xref.XRefException {
        // Entries are deleted in order; if one throws, deletions already made stay.
        validate(entries);

        for (int i = 0; i < entries.length; i++) {
            deleteMapping(entries[i]);
        }
    }

    /**
     * Removes the entity's index key, then every mapEntry of that entity and participant in its
     * mapping, and drops the mapping element once it has no mapEntry left. Throws
     * ERR_ENTRY_NOT_FOUND when the relationship has no map, the entity is unknown or it is not
     * mapped.
     */
    protected void deleteMapping(MapEntry entry) throws com.tibco.bw.palette.smartmapper.common.xref.XRefException {
        RelationshipMapInfo relInfo = getRelationshipInfo(entry.getRelationship().getId());
        if (relInfo == null) {
            throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_ENTRY_NOT_FOUND", "Failed to delete. The entry was not found: " + entry);
        }

        String partId = entry.getObject().getParticipant().getId();
        String entId = getEntityId(entry.getObject());
        if (entId == null) {
            throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_ENTRY_NOT_FOUND", "Failed to delete. The entry was not found: " + entry);
        }

        Element mappingElem = (Element)relInfo.entityIdToMappingElem.remove(mapKey(entId, partId));
        if (mappingElem == null) {
            throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_ENTRY_NOT_FOUND", "Failed to delete. The entry was not found: " + entry);
        }

        // Elements are gathered first and removed afterwards because getElementsByTagName returns
        // a live list that shifts while children are removed.
        ArrayList deleteList = new ArrayList();
        NodeList list = mappingElem.getElementsByTagName("mapEntry");
        for (int i = 0; i < list.getLength(); i++) {
            Element mapEntryElem = (Element)list.item(i);
            if (partId.equals(mapEntryElem.getAttribute("partId")) &&
                    entId.equals(mapEntryElem.getAttribute("id"))) {
                deleteList.add(mapEntryElem);
            }
        }
        for (int i = 0; i < deleteList.size(); i++) {
            mappingElem.removeChild((Node)deleteList.get(i));
        }

        // An emptied mapping is removed from its relationshipMap element; no other index key can
        // still point at it, since it has no entries left.
        list = mappingElem.getElementsByTagName("mapEntry");
        if (list.getLength() == 0) {
            relInfo.elem.removeChild(mappingElem);
        }
        dirty = true;
    }



    //one to many mapping

    // maintainMode 0 requires an exact match with an existing mapping, 1 removes surplus existing entries
    @Override
    public synchronized OneToManyResult maintainMappingOneToMany(MapEntry oneEntry, MapEntry[] manyEntries, int maintainMode) throws com.tibco.bw.palette.smartmapper.common.xref.XRefException {
        // Makes oneEntry and all manyEntries share one mapping. The many side has to be non-empty
        // and share oneEntry's relationship, one participant and one automatic flag. An existing
        // mapping is found through oneEntry or, for an automatic oneEntry, through a mapped many
        // entry; maintainMode decides whether a different existing set is refused or its surplus
        // removed. Missing entities are then created, surplus entries removed and unmapped many
        // entries linked. Exceptions other than XRefException are wrapped as
        // ERR_MAINTAIN_MAPPING_ONE_TO_MANY.
        validate(oneEntry);
        validate(manyEntries);

        try {
            if (manyEntries == null || manyEntries.length == 0) {
                throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_INVALID_ARGS", "Invalid arguments. Many side of relationship cannot be empty.");
            }
            Relationship rel = oneEntry.getRelationship();
            Participant part = manyEntries[0].getObject().getParticipant();
            boolean manyAutomatic = manyEntries[0].getObject().isAutomatic();
            for (int i = 0; i < manyEntries.length; i++) {
                // Compared by reference, so each entry has to carry the same Relationship and
                // Participant instances, not only equal ids.
                if (rel != manyEntries[i].getRelationship()) {
                    throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_INVALID_ARGS", "Invalid arguments. All entries must be in the same relationship.");
                }
                if (part != manyEntries[i].getObject().getParticipant()) {
                    throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_INVALID_ARGS", "Invalid arguments. All entries on many side of relationship must reference the same Participant.");
                }
                if (manyAutomatic != manyEntries[i].getObject().isAutomatic()) {
                    throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_INVALID_ARGS", "Invalid arguments. All entries on many side of relationship have the same automatic status.");
                }
            }

            Element mappingElem = null;
            boolean oneEntryLinked = false;
            List entriesToRemove = null;

            ArrayList objsToCreate = new ArrayList();
            MapEntry existingEntry = null;

            String entId = null;
            // An automatic oneEntry is not looked up by its keys; it is found through the many
            // side further on.
            if (!oneEntry.getObject().isAutomatic()) {
                entId = getEntityId(oneEntry.getObject());
            }
            if (entId != null) {
                LookupResult results[] = lookupOneToMany(oneEntry, part);
                if (results != null) {
                    // When the many side is automatic, an existing set is returned as it stands,
                    // whatever the mode.
                    if (manyAutomatic) {
                        return new OneToManyResult(-1, oneEntry, results);
                    }
                    else if (maintainMode == MAINTAIN_MODE_NO_COLLISIONS) {
                        // NO_COLLISIONS accepts the existing set only when the counts are equal
                        // and removeEntriesFromResults returns an empty list; any other difference
                        // throws a mismatch.
                        if (results.length == manyEntries.length) {
                            List resultsList = removeEntriesFromResults(manyEntries, results);
                            if (resultsList.size() == 0) {
                                return new OneToManyResult(-1, oneEntry, results);
                            }
                        }
                        throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_MAINTAIN_MAPPING_MISMATCH", "Maintain mapping (one to many) failed. Mapping already exists but does not match input entries");
                    }
                    else if (maintainMode == MAINTAIN_MODE_RESET_ENTRIES) {
                        // RESET_ENTRIES keeps the returned list, and each LookupResult in it is
                        // deleted after the objects are created.
                        entriesToRemove = removeEntriesFromResults(manyEntries, results);
                    }
                }

                mappingElem = getMapping(oneEntry);
                if (mappingElem != null) {
                    existingEntry = oneEntry;
                    oneEntryLinked = true;
                }
            }
            else if (oneEntry.getObject().isAutomatic() && !manyAutomatic) {
                // First find a mapping
                for (int i = 0; i < manyEntries.length; i++) {
                    LookupResult result = lookup(manyEntries[i], oneEntry.getObject().getParticipant());
                    if (result != null) {
                        // The one side is taken from the first many entry already mapped to an
                        // entity of oneEntry's participant; setObject changes the caller's
                        // oneEntry.
                        oneEntry.setObject(result.getMapEntry().getObject());
                        entId = getEntityId(oneEntry.getObject());
                        mappingElem = getMapping(oneEntry);
                        existingEntry = oneEntry;
                        oneEntryLinked = true;
                        break;
                    }
                }
                if (oneEntryLinked) {
                    // results is not null here, because the mapping found through manyEntries[i]
                    // holds at least that entry of participant part. The same mode checks as above
                    // are then applied.
                    LookupResult results[] = lookupOneToMany(oneEntry, part);
                    if (maintainMode == MAINTAIN_MODE_RESET_ENTRIES) {
                        entriesToRemove = removeEntriesFromResults(manyEntries, results);
                    }
                    else if (maintainMode == MAINTAIN_MODE_NO_COLLISIONS) {
                        if (results.length != manyEntries.length) {
                            throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_MAINTAIN_MAPPING_MISMATCH", "Maintain mapping (one to many) failed. Mapping already exists but does not match input entries");
                        }
                        List resultsList = removeEntriesFromResults(manyEntries, results);
                        if (resultsList.size() != 0) {
                            throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_MAINTAIN_MAPPING_MISMATCH", "Maintain mapping (one to many) failed. Mapping already exists but does not match input entries");
                        }
                    }
                }
            }

            // Checked after the adoption above, so an adopted one-side entity is not created a
            // second time.
            if (getEntityId(oneEntry.getObject()) == null) {
                objsToCreate.add(oneEntry);
            }

            // Sorts the many entries: unknown entities are queued for creation and linking, known
            // but unmapped ones are queued for linking, and mapped ones have to sit in the same
            // mapping as any found so far and become existingEntry.
            ArrayList unlinkedEntries = new ArrayList();
            for (int i = 0; i < manyEntries.length; i++) {
                if (getEntityId(manyEntries[i].getObject()) == null) {
                    objsToCreate.add(manyEntries[i]);
                    unlinkedEntries.add(manyEntries[i]);
                }
                else {
                    Element testMappingElem = getMapping(manyEntries[i]);
                    if (testMappingElem == null) {
                        unlinkedEntries.add(manyEntries[i]);
                    }
                    else {
                        if (mappingElem != null &&
                                testMappingElem != mappingElem) {
                            throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_INVALID_ARGS", "Invalid arguments. All the entries on the many side of a relationship that already exist in a mapping, must exist in the same mapping. Each of these entries must have the same link ID");
                        }
                        existingEntry = manyEntries[i];
                    }
                    // mappingElem takes the mapping of a mapped many entry, so a mapping found
                    // only through the many side is still used when oneEntry is unmapped.
                    if (testMappingElem != null) {
                        mappingElem = testMappingElem;
                    }
                }
            }

            for (int i = 0; i < objsToCreate.size(); i++) {
                MapEntry entry = (MapEntry)objsToCreate.get(i);
                createObject(entry.getObject());
            }

            // Surplus entries are removed only after every check above has passed and before new
            // links are added.
            if (entriesToRemove != null) {
                for (int i = 0; i < entriesToRemove.size(); i++) {
                    LookupResult result = (LookupResult)entriesToRemove.get(i);
                    deleteMapping(result.getMapEntry());
                }
            }

            // With no mapping found, every many entry is unlinked, so unlinkedEntries holds all of
            // them and at least one. Example: three new many entries give createMapping with
            // oneEntry and the first, then addEntriesToManyMapping with the other two, reached
            // through oneEntry. With one entry the second call gets an empty array and returns at
            // once.
            if (mappingElem == null) {
                MapEntry entries[] = { oneEntry, (MapEntry)unlinkedEntries.get(0) };
                createMapping(entries, false);

                entries = new MapEntry[unlinkedEntries.size()-1];
                for (int i = 0; i < entries.length; i++) {
                    entries[i] = (MapEntry)unlinkedEntries.get(i+1);
                }
                addEntriesToManyMapping(oneEntry, entries, false);
            }
            else {
                // oneEntry joins the existing mapping through existingEntry, with the checks of
                // addEntriesToMapping; the unlinked many entries then follow without those checks,
                // and an empty list returns early.
                if (!oneEntryLinked) {
                    MapEntry entries[] = { oneEntry };
                    addEntriesToMapping(existingEntry, entries, false);
                }

                MapEntry entries[] = new MapEntry[unlinkedEntries.size()];
                entries = (MapEntry[])unlinkedEntries.toArray(entries);
                addEntriesToManyMapping(existingEntry, entries, false);
            }


            // The results wrap the caller's many entries, not objects read back from the store.
            LookupResult results[] = new LookupResult[manyEntries.length];
            for (int i = 0; i < manyEntries.length; i++) {
                results[i] = new LookupResult(-1, manyEntries[i]);
            }
            return new OneToManyResult(-1, oneEntry, results);
        }
        catch (Exception e) {
            if (e instanceof com.tibco.bw.palette.smartmapper.common.xref.XRefException) {
                throw (com.tibco.bw.palette.smartmapper.common.xref.XRefException)e;
            }
            throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_MAINTAIN_MAPPING_ONE_TO_MANY", "Failed to create mappings.", e);
        }
    }

    /**
     * Like lookup, but returns every entity of part in the mapping, in document order. Returns
     * null, never an empty array, when entry is unmapped or the mapping has no entry for part.
     */
    @Override
    public synchronized LookupResult[] lookupOneToMany(MapEntry entry, Participant part) throws com.tibco.bw.palette.smartmapper.common.xref.XRefException {
        validate(entry);

        Element mappingElem = getMapping(entry);
        if (mappingElem == null) {
            return null;
        }

        List mapEntries = findEntries(mappingElem, part.getId());
        if (mapEntries.size() == 0) {
            return null;
        }

        ArrayList resultList = new ArrayList();

        EntityInfo entInfo = getEntityInfo(part.getId());
        for (int i = 0; i < mapEntries.size(); i++) {

            Element mapEntry = (Element)mapEntries.get(i);
            String entId = mapEntry.getAttribute("id");
            Element entityElem = entInfo.getEntity(entId);
            XRefObject resultObj = entityElemToXRefObj(entityElem, part);

            LookupResult result = new LookupResult(-1, new MapEntry(entry.getRelationship(), resultObj));
            resultList.add(result);
        }

        LookupResult results[] = new LookupResult[resultList.size()];
        results = (LookupResult[])resultList.toArray(results);
        return results;
    }



    //update and delete objects in schema

    // careful with ids!!!
    @Override
    public synchronized long updateObject(XRefObject oldObj, XRefObject newObj) throws com.tibco.bw.palette.smartmapper.common.xref.XRefException {
        // Rewrites the key values of the entity matching oldObj with those of newObj, keeping its
        // entry id so mapEntry references stay valid, and returns -1. Throws when the participants
        // differ, oldObj is not found, or newObj's keys match another entity.
        validate(oldObj);
        validate(newObj);

        if (!oldObj.getParticipant().getId().equals(newObj.getParticipant().getId())) {
            throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_INVALID_ARGS", "Invalid updateObject call. Participants of old and new objects must match.");
        }

        EntityInfo info = getEntityInfo(oldObj.getParticipant().getId());
        // Removing the old index key first means a newObj with the same key values as oldObj, for
        // example with only key names changed, is not mistaken for a conflict with itself.
        String entId = (String)info.entityIdsByEntity.remove(stringifyEntityData(oldObj));
        if (entId == null) {
            throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_ENTRY_NOT_FOUND", "The entity instance could not be updated because the instance was not found.");
        }

        String newEntId = info.getEntityId(newObj);
        if (newEntId != null) {
            // keep the old object findable when the update is rejected
            info.entityIdsByEntity.put(stringifyEntityData(oldObj), entId);
            throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_ENTRY_ALREADY_EXISTS", "The entity instance could not be updated because it's keys would conflict with another instance.");
        }

        Element entElem = (Element)info.entitiesById.get(entId);
        NodeList list = entElem.getElementsByTagName("keyValue");
        // Removes from the end because the NodeList is live; removing forward by index would skip
        // every other element.
        for (int i = list.getLength()-1; i > -1; i--) {
            entElem.removeChild(list.item(i));
        }

        for (Iterator iter = newObj.getKeyValues().iterator(); iter.hasNext();) {
            KeyValue key = (KeyValue)iter.next();
            Element keyElem = document.createElement("keyValue");
            keyElem.setAttribute("name", key.getName());
            keyElem.setAttribute("value", key.getValue());
            entElem.appendChild(keyElem);
        }

        // The element is changed in place, so entitiesById needs no update; only the key-value
        // index is rebuilt from the written element.
        info.entityIdsByEntity.put(stringifyEntityData(entElem), entId);
        dirty = true;
        return -1;
    }

    /**
     * Objects are created in order; those created before a failing one stay in the store.
     */
    @Override
    public synchronized void createObjects(XRefObject objs[]) throws com.tibco.bw.palette.smartmapper.common.xref.XRefException {
        validate(objs);

        for (int i = 0; i < objs.length; i++) {
            createObject(objs[i]);
        }
    }

    /**
     * Objects are deleted in order; those deleted before a failing one stay deleted.
     */
    @Override
    public synchronized void deleteObjects(XRefObject objects[]) throws com.tibco.bw.palette.smartmapper.common.xref.XRefException {
        validate(objects);

        for (int i = 0; i < objects.length; i++) {
            deleteObject(objects[i]);
        }
    }

    /**
     * Removes the entity only when it is in no mapping of any relationship of its participant,
     * then clears it from the DOM and both indexes. lookup with the object's own participant finds
     * at least the object's own entry whenever it is mapped.
     */
    protected synchronized void deleteObject(XRefObject obj) throws com.tibco.bw.palette.smartmapper.common.xref.XRefException {
        String partId = obj.getParticipant().getId();
        EntityInfo entInfo = getEntityInfo(partId);
        if (entInfo == null) {
            throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_ENTRY_NOT_FOUND", "Entity not found: " + obj.toString());
        }
        String entId = entInfo.getEntityId(obj);
        if (entId == null) {
            throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_ENTRY_NOT_FOUND", "Entity not found: " + obj.toString());
        }

        for (Iterator iter = obj.getParticipant().getRelationships().iterator(); iter.hasNext();) {
            Relationship rel = (Relationship)iter.next();
            MapEntry mapEntry = new MapEntry(rel, obj);
            LookupResult result = lookup(mapEntry, obj.getParticipant());

            if (result != null) {
                throw new com.tibco.bw.palette.smartmapper.common.xref.XRefException("ERR_ENTRY_ALREADY_EXISTS", "Cannot perform delete, this object exists in a mapping");
            }
        }

        Element entElem = entInfo.getEntity(entId);
        entInfo.entityElem.removeChild(entElem);
        entInfo.entitiesById.remove(entId);
        // stringifyEntityData(obj) equals the key stored for this entry, since getEntityId found
        // the entry by that same string.
        entInfo.entityIdsByEntity.remove(stringifyEntityData(obj));
        dirty = true;
    }

    /**
     * Each call returns a new XRefDefaultBatch bound to this store.
     */
    @Override
    public XRefBatch createBatch() {
        return new XRefDefaultBatch(this);
    }

    @Override
    public BulkExtractResults lookupObjects(Participant part, BulkExtractContext context) throws com.tibco.bw.palette.smartmapper.common.xref.XRefException {
        return null;
    }

    @Override
    public BulkExtractResults lookupRelationships(Relationship relationship, BulkExtractContext context) throws com.tibco.bw.palette.smartmapper.common.xref.XRefException {
        return null;
    }

    @Override
    public LookupResult[] lookupObject(XRefObject object) throws com.tibco.bw.palette.smartmapper.common.xref.XRefException {
        return null;
    }

    @Override
    public LookupResult[] dynamicDelete(MapEntry inEntry, MapEntry delEntry, String condition)
            throws com.tibco.bw.palette.smartmapper.common.xref.XRefException {
        return null;
    }
}

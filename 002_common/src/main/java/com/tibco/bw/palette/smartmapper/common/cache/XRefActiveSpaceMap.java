/*
 * Caches cross-reference mappings in ActiveSpaces in two steps. A per-participant entry space maps
 * the participant's key values to a link id, and a per-relationship mapping space maps that link
 * id to a tuple whose participant-named fields hold serialized entries. The constructor gets the
 * metaspace and checks the field names of existing spaces against the schema. checkSpace defines
 * missing spaces before writes; put and putAssociation then write the entry tuple and the mapping
 * tuple, get reads them back through the link id, and remove takes both. Opened Space handles are
 * kept in a static pool keyed by space name, and close empties it.
 */
package com.tibco.bw.palette.smartmapper.common.cache;

import com.tibco.as.space.ASException;
import com.tibco.as.space.ASStatus;
import com.tibco.as.space.FieldDef;
import com.tibco.as.space.KeyDef;
import com.tibco.as.space.Member;
import com.tibco.as.space.Metaspace;
import com.tibco.as.space.Space;
import com.tibco.as.space.SpaceDef;
import com.tibco.as.space.Tuple;
import com.tibco.as.space.listener.ListenerDef;
import com.tibco.bw.palette.smartmapper.common.fw.cache.XRefSerializeUtils;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.Mapping;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class XRefActiveSpaceMap {
	
	public static final String ENTRY_NAME_SPACE = "entryNameSpace";
	public static final String RELATION_ID = "entryName";

	public static final String REL_SPACE_KEY = "key";

	/**
	 * linkId joins the two kinds of space: it is the key of each mapping space and a stored field
	 * in each entry space.
	 */
	public static final String LINK_ID = "linkId";

	public static final String REL_ID = "relId";

	private Metaspace metaSpace;

	/**
	 * Static, so one pool is shared by every instance in the JVM: getSpace fills it lazily and
	 * close of any instance empties it.
	 */
	public static HashMap<String, Space> spacePool = new HashMap<String, Space>();

	private XRefSchema schema;

	private RelationshipASCache asCacheProperties;

	public XRefActiveSpaceMap(XRefSchema schema, RelationshipASCache asCacheProperties) throws ASException,
			XRefException {

		try {
			this.schema = schema;
			this.asCacheProperties = asCacheProperties;
			// The metaspace must be set before validateSpaces, because validation reads existing
			// spaces through it.
			this.metaSpace = ASMetaspaceResource.getInstance().getMetaspace(asCacheProperties);
			validateSpaces();
			this.init();
		} catch (ASException e) {
			// Only an ASException triggers this cleanup; an XRefException from validation
			// propagates without close. Cleanup failures are ignored so the original exception
			// reaches the caller.
			try {
				this.close();
			} catch (Exception e1) {
				// .... ignore
			}
			throw e;
		}
	}

	/**
	 * compare if the spaces for the relationships and participants in the schema
	 * are changed
	 * 
	 * @throws ASException
	 * @throws XRefException
	 */
	private void validateSpaces() throws ASException, XRefException {
		Collection<Relationship> relList = this.schema.getRelationships();
		for (Iterator<Relationship> relIter = relList.iterator(); relIter.hasNext();) {
			Relationship rel = relIter.next();
			
			validateMappingSpace(rel);
			validateEntrySpace(rel);
		}
	}

	/**
	 * compare if the space of the relationship is changed
	 * 
	 * @param rel
	 * @throws ASException
	 * @throws XRefException
	 */
	private void validateMappingSpace(Relationship rel) throws ASException, XRefException {
		// With no metaspace or no existing space the check passes, so a first run with no spaces
		// yet is accepted.
		if (this.metaSpace != null && this.isSpaceExist(rel.getName())) {
			Space relSpace = this.metaSpace.getSpace(rel.getName());
			List<String> spaceRelFiledNames = this.getFieldNames(relSpace);
			// getMappingSpaceDef adds linkId and relId on top of the participant fields, so they
			// are removed here. For example, space fields [linkId, relId, A, B] against
			// participants [A, B] compares [A, B] with [A, B] and passes.
			spaceRelFiledNames.remove(LINK_ID);
			spaceRelFiledNames.remove(REL_ID);
			List<String> schemaRelFieldNames = new ArrayList<String>();
			for (Iterator<Relationship.ParticipantEntry> partEntryIter = rel.getParticipantEntries().iterator(); partEntryIter
					.hasNext();) {
				Relationship.ParticipantEntry partEntry = partEntryIter.next();
				schemaRelFieldNames.add(partEntry.getParticipant().getName());
			}

			if (!validateSame(spaceRelFiledNames, schemaRelFieldNames)) {
				throw new XRefException("The space for relationship \"" + rel.getName()
						+ "\" is changed. The data will not be cached.");
			}
		} else {
			return;
		}
	}

	/**
	 * compare if the space of the participant is changed
	 * 
	 * @param rel
	 * @throws XRefException
	 * @throws ASException
	 */
	private void validateEntrySpace(Relationship rel) throws XRefException, ASException {
		if (this.metaSpace != null) {
			for (Iterator<Relationship.ParticipantEntry> partEntryIter = rel.getParticipantEntries().iterator(); partEntryIter
					.hasNext();) {
				Relationship.ParticipantEntry partEntry = partEntryIter.next();
				Participant part = partEntry.getParticipant();
				// Entry space names are derived by ASUtils from the relationship and participant
				// names, the same call used when defining and reading entry spaces.
				String entrySpaceName = ASUtils.getEntrySpaceName(rel.getName(), part.getName());
				if (isSpaceExist(entrySpaceName)) {
					Space entitySpace = this.metaSpace.getSpace(entrySpaceName);
					List<String> spaceEntityFiledNames = this.getFieldNames(entitySpace);
					// Entry spaces hold linkId plus the key parts flagged "Y" (see
					// getSpaceFieldDef), so linkId is dropped and only "Y" parts are compared.
					spaceEntityFiledNames.remove(LINK_ID);
					List<String> schemaEntityFieldNames = new ArrayList<String>();
					for (Iterator<KeyPart> keyPartsIter = part.getKeyParts().iterator(); keyPartsIter.hasNext();) {
						KeyPart kp = keyPartsIter.next();
						if (!"Y".equals(kp.getIsKey())) {
							continue;
						}
						schemaEntityFieldNames.add(kp.getName());
					}
					if (!validateSame(spaceEntityFiledNames, schemaEntityFieldNames)) {
						throw new XRefException("The space for entity \"" + part.getName()
								+ "\" is changed. The data will not be cached.");
					}
				}
			}
		} else {
			return;
		}
	}

	/**
	 * get the field names of a space
	 * 
	 * @param space
	 * @return
	 * @throws ASException
	 */
	private List<String> getFieldNames(Space space) throws ASException {
		List<String> fieldNamesList = new ArrayList<String>();
		for (Iterator<FieldDef> iter = space.getSpaceDef().getFieldDefs().iterator(); iter.hasNext();) {
			FieldDef fd = iter.next();
			fieldNamesList.add(fd.getName());
		}
		return fieldNamesList;
	}

	/**
	 * compare two list of field names to check if the two list are same
	 * 
	 * @param list1
	 * @param list2
	 * @return
	 */
	private boolean validateSame(List<String> list1, List<String> list2) {
		// Order-insensitive: it needs equal sizes and every element of list1 present in list2.
		// Duplicates are not counted, so [a, a] against [a, b] returns true.
		if (list1.size() != list2.size()) {
			return false;
		}
		for (int i = 0; i < list1.size(); i++) {
			String str = list1.get(i);

			if (!list2.contains(str)) {
				return false;
			}
		}
		return true;
	}

	public Space getSpace(String spaceName) throws ASException {
		// On a pool miss, getDefinedSpace joins the space and waits for it to be ready; only
		// non-null results are pooled.
		Space space = spacePool.get(spaceName);
		if (space == null) {

			space = getDefinedSpace(spaceName);
			if (space != null) {
				spacePool.put(spaceName, space);
			}
		}
		return space;
	}

	public void listenSpace(Space space) throws ASException {
		// Each listener gets this map and the schema, with a default listener definition.
		space.listen(new SpaceListener(this, this.schema), ListenerDef.create());
	}

	public void close() {
		if (metaSpace != null) {
			// Each pooled space is passed to ASUtils.clearData before the pool is cleared; the
			// metaspace is released whether or not it was set.
			if (spacePool.size() > 0) {
				for (Iterator<Map.Entry<String, Space>> spaceIter = spacePool.entrySet().iterator(); spaceIter.hasNext();) {
					Map.Entry<String, Space> space = spaceIter.next();
					ASUtils.clearData(null, space.getValue());
				}
				spacePool.clear();
			}
		}
		releaseMS();
	}

	private void releaseMS() {
		try {
			ASUtils.release(metaSpace);
		} catch (ASException e) {
			// ignore
			e.printStackTrace();
		}

	}

	private void init() throws ASException {

	}

	public void getEntryNames() {

	}

	public boolean isEntryMeetASCache(MapEntry[] entries) {
		// A null or empty array returns true; otherwise the first entry missing a required key
		// value makes the result false.
		if (entries != null && entries.length > 0) {
			for (MapEntry entry : entries) {
				if (!isAllKeyProvided(entry)) {
					return false;
				}
			}
		} else {
			return true;
		}
		return true;
	}

	public void checkAndCreateEntitySpace(MapEntry[] entries) throws ASException {
		if (entries != null && entries.length > 0) {
			for (MapEntry entry : entries) {
				this.checkAndCreateEntitySpace(entry);
			}
		} else {
			return;
		}
	}

	public void checkAndCreateEntitySpace(MapEntry mapEntry) throws ASException {
		// Defines the entry space only when the existence probe fails; an existing space is reused
		// as is.
		if (!isSpaceExist(ASUtils.getEntrySpaceName(mapEntry))) {
			defineEntrySpace(this.getSpaceFieldDef(mapEntry.getObject().getParticipant()), mapEntry);
		}
	}

	/**
	 * whether a space is exist
	 * 
	 * @param spaceName
	 * @return
	 */
	private boolean isSpaceExist(String spaceName) {
		// Any exception from getSpace counts as "absent", including the NullPointerException
		// raised when metaSpace is null.
		try {
			this.metaSpace.getSpace(spaceName);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * define entry space according to a map entry, here the key parts may be
	 * multiple
	 * 
	 * @param defs
	 * @param mapEntry
	 * @throws ASException
	 */
	private void defineEntrySpace(List<FieldDef> defs, MapEntry mapEntry) throws ASException {
		SpaceDef spaceDef = SpaceDef.create();
		spaceDef.setName(ASUtils.getEntrySpaceName(mapEntry));
		// Checked after the SpaceDef is created, but before any field or key is set.
		if (asCacheProperties == null) {
			throw new ASException(ASStatus.INVALID_ACTION, "There is no as configration found");
		}
		spaceDef.setReplicationCount(this.asCacheProperties.getReplicationCount());
		List<String> keyList = new ArrayList<String>();
		for (FieldDef def2 : defs) {
			spaceDef.putFieldDef(def2);
		}
		// The key is made of the "Y" key parts, the same names getSpaceFieldDef added as fields.
		// For example, parts id(Y), region(Y), note(N) give fields linkId, id, region and the key
		// (id, region).
		Iterator<KeyPart> keyParts = mapEntry.getObject().getParticipant().getKeyParts().iterator();
		while (keyParts.hasNext()) {
			KeyPart keyPart = keyParts.next();
			if ("Y".equals(keyPart.getIsKey())) {
				keyList.add(keyPart.getName());
			}
		}
		spaceDef.setKeyDef(KeyDef.create().setFieldNames(keyList.toArray(new String[0])));
		this.metaSpace.defineSpace(spaceDef);

	}

	/**
	 * Field definition of a space, include the fields of the key parts
	 * 
	 * @param participant
	 * @return
	 */
	public List<FieldDef> getSpaceFieldDef(Participant participant) {
		ArrayList<KeyPart> keyPartLists = participant.getKeyParts();
		List<FieldDef> spaceFieldDefList = new ArrayList<FieldDef>();
		// linkId is a LONG and always comes first; every "Y" key part follows as a STRING,
		// whatever its declared type.
		spaceFieldDefList.add(FieldDef.create(LINK_ID, FieldDef.FieldType.LONG));
		for (KeyPart keyPart : keyPartLists) {
			if ("Y".equals(keyPart.getIsKey())) {
				spaceFieldDefList.add(FieldDef.create(keyPart.getName(), FieldDef.FieldType.STRING));
			}
		}
		return spaceFieldDefList;
	}

	/**
	 * transform xref field type to space field type
	 * 
	 * @param keyType
	 * @return
	 */
	private FieldDef.FieldType getSpaceFieldType(String keyType) {
		if ("I".equals(keyType)) {
			return FieldDef.FieldType.INTEGER;
		} else {
			return FieldDef.FieldType.STRING;
		}
	}

	public long size() {
		Collection<Relationship> relationships = this.schema.getRelationships();
		long count = 0;
		for (Relationship relationship : relationships) {
			// Only relationships whose mapping space is already pooled are counted; a space whose
			// size call throws ASException adds 0.
			if (spacePool.keySet().contains(relationship.getName())) {
				try {
					count = count + spacePool.get(relationship.getName()).size();
				} catch (ASException e) {

				}
			}
		}
		return count;
	}

	public Space getDefinedSpace(String spaceName) throws ASException {
		if (this.metaSpace == null) {
			// Falls back to a default connect when no metaspace was obtained from the
			// configuration.
			this.metaSpace = Metaspace.connect();
		}
		Space space = null;

		// The distribution role comes from the configuration string via Enum.valueOf, so an
		// unknown role name throws IllegalArgumentException.
		space = this.metaSpace.getSpace(spaceName,
				Member.DistributionRole.valueOf(this.asCacheProperties.getDistributionRole()));

		// Waits up to 20000 for readiness; the state is checked again below, because the wait
		// returning does not by itself mean READY here.
		space.waitForReady(20000);
		space.getSpaceDef().setDistributionPolicy(SpaceDef.DistributionPolicy.DISTRIBUTED);
		space.getSpaceDef().setSpaceWait(20000);
		space.getSpaceDef().setReadTimeout(20000);
		space.getSpaceDef().setWriteTimeout(20000);
		// A space still not READY is reported as SYS_ERROR rather than returned, so getSpace never
		// pools it.
		if (SpaceDef.SpaceState.READY != space.getSpaceState()) {

			throw new ASException(ASStatus.SYS_ERROR, "Space " + space.getName() + " is not ready! The state is "
					+ space.getSpaceState() + ". Please make sure you have enough seeder.");
		}

		return space;
	}

	public void checkSpace(Mapping mapping) throws ASException {

		// Entity spaces are created before the mapping space; the mapping's link id is passed
		// through but not used for definition.
		Object[] entriesObj = mapping.getEntries().toArray();
		List<MapEntry> entryList = new ArrayList<MapEntry>();
		for (Object entry : entriesObj) {
			entryList.add((MapEntry) entry);
		}
		MapEntry[] entires = entryList.toArray(new MapEntry[0]);

		this.checkAndCreateEntitySpace(entires);
		this.checkAndCreateMappingSpace(mapping.getLinkId(), entires);

	}

	/**
	 * check if the space related to the relationship exists. If it does not
	 * exist, create it and listen to it.
	 * 
	 * @param linkId
	 * @param entires
	 * @throws ASException
	 */
	public void checkAndCreateMappingSpace(long linkId, MapEntry[] entires) throws ASException {

		String mappingSpaceName = null;
		if (entires != null && entires.length > 0) {
			// The mapping space name comes from the first entry's relationship, so all entries are
			// expected to share it.
			mappingSpaceName = entires[0].getRelationship().getName();
			if (!isSpaceExist(mappingSpaceName)) {
				defineMappingSpace(getMappingSpaceDef(entires[0].getRelationship()));
				// Only a space newly defined on this path gets a listener; getSpace joins it and
				// adds it to the pool first.
				listenSpace(getSpace(mappingSpaceName));

			}
		} else {
			return;
		}

	}

	/**
	 * Space definition for the relationship. It has "linkId" and "relId" fields
	 * 
	 * @param rel
	 * @return
	 * @throws ASException
	 */
	public SpaceDef getMappingSpaceDef(Relationship rel) throws ASException {
		if (this.asCacheProperties == null) {
			throw new ASException(ASStatus.INVALID_ACTION, "There is no as configration found");
		}
		SpaceDef def = SpaceDef.create();
		// The resulting fields are linkId (LONG, key), relId (STRING) and one nullable STRING per
		// participant. With participants A and B this gives linkId, relId, A, B, which is exactly
		// what validateMappingSpace expects.
		def.setName(rel.getName());
		FieldDef linkIdDef = FieldDef.create(LINK_ID, FieldDef.FieldType.LONG);
		FieldDef relIdDef = FieldDef.create(REL_ID, FieldDef.FieldType.STRING);
		def.putFieldDef(linkIdDef);
		def.putFieldDef(relIdDef);

		// LRU eviction bounded by the configured relationship capacity.
		def.setEvictionPolicy(SpaceDef.EvictionPolicy.LRU);
		def.setCapacity(this.asCacheProperties.getRelationshipCapacity());
		def.setReplicationCount(this.asCacheProperties.getReplicationCount());

		for (Iterator<Relationship.ParticipantEntry> iter = rel.getParticipantEntries().iterator(); iter.hasNext();) {
			Relationship.ParticipantEntry entry = iter.next();
			FieldDef fieldDef = FieldDef.create(entry.getParticipant().getName(), FieldDef.FieldType.STRING)
					.setNullable(true);
			def.putFieldDef(fieldDef);
		}

		def.setKeyDef(KeyDef.create().setFieldNames(new String[] { LINK_ID }));

		return def;
	}

	/**
	 * get the space definition for a relationship, with one field per map
	 * entry. The size of the array may be variable
	 * 
	 * @param spaceName
	 * @param entris
	 * @return
	 * @throws ASException
	 */
	public SpaceDef getMappingSpaceDef(String spaceName, MapEntry[] entris) throws ASException {
		SpaceDef def = SpaceDef.create();
		if (this.asCacheProperties == null) {
			throw new ASException(ASStatus.INVALID_ACTION, "There is no as configration found");
		}
		def.setName(spaceName);
		FieldDef linkIdDef = FieldDef.create(LINK_ID, FieldDef.FieldType.LONG);
		FieldDef relIdDef = FieldDef.create(REL_ID, FieldDef.FieldType.STRING);
		def.putFieldDef(linkIdDef);
		def.putFieldDef(relIdDef);

		def.setEvictionPolicy(SpaceDef.EvictionPolicy.LRU);
		def.setCapacity(this.asCacheProperties.getRelationshipCapacity());
		def.setReplicationCount(this.asCacheProperties.getReplicationCount());

		// Unlike the schema-based overload, participant fields come from the entries passed in, so
		// the field set depends on which entries the caller supplies.
		for (MapEntry mapEntry : entris) {
			FieldDef fieldDef = FieldDef.create(mapEntry.getObject().getParticipant().getName(), FieldDef.FieldType.STRING)
					.setNullable(true);
			def.putFieldDef(fieldDef);
		}

		def.setKeyDef(KeyDef.create().setFieldNames(new String[] { LINK_ID }));
		return def;
	}

	public void defineMappingSpace(SpaceDef spaceDef) throws ASException {
		this.metaSpace.defineSpace(spaceDef);
	}

	/**
	 * whether the key parts of an entry are completely provided.
	 * 
	 * @param entry
	 * @return
	 */
	private boolean isAllKeyProvided(MapEntry entry) {
		XRefObject obj = entry.getObject();
		Participant part = obj.getParticipant();
		for (Iterator<KeyPart> keyParts = part.getKeyParts().iterator(); keyParts.hasNext();) {
			KeyPart kp = keyParts.next();
			// Only "Y" key parts need a non-null, non-empty value; a participant with no "Y" parts
			// always passes.
			if (!"Y".equals(kp.getIsKey())) {
				continue;
			}
			String value = obj.getKeyValue(kp.getName());
			if (value == null || "".equals(value)) {
				return false;
			}
		}
		return true;
	}

	public void putAssociation(long linkId, MapEntry existEntry, Mapping mapping) throws ASException {
		// The entry tuple is written before the mapping tuple. The two put variants differ only in
		// the ASUtils builder used for the mapping tuple.
		cacheEntry(linkId, existEntry);
		cacheAssociationMapping(linkId, existEntry, mapping);

	}

	public void put(long linkId, MapEntry existEntry, Mapping mapping) throws ASException {
		cacheEntry(linkId, existEntry);
		cacheMapping(linkId, existEntry, mapping);
	}

	/**
	 * store the entry with its link id in the entry space
	 * 
	 * @param linkId
	 * @param existEntry
	 * @throws ASException
	 */
	public void cacheEntry(long linkId, MapEntry existEntry) throws ASException {
		Tuple tuple = ASUtils.createEntryTuple(linkId, existEntry);
		Space space = this.getSpace(ASUtils.getEntrySpaceName(existEntry));
		space.put(tuple);
	}

	public void cacheMapping(long linkid, MapEntry existEntry, Mapping mapping) throws ASException {
		// existEntry is used here only to pick the relationship's mapping space.
		Space space = this.getSpace(existEntry.getRelationship().getName());
		Tuple tuple = ASUtils.createOneToManyMappingTuple(linkid, mapping);
		space.put(tuple);
	}
	
	public void cacheAssociationMapping(long linkid, MapEntry existEntry, Mapping mapping) throws ASException {
		Tuple tuple = ASUtils.createAssiciationMappingTuple(linkid, mapping);
		Space space = this.getSpace(existEntry.getRelationship().getName());
		space.put(tuple);
	}

	public Mapping get(MapEntry mapEntry) throws ASException {
		// Each stage returns null on a miss: incomplete keys, no key tuple, no entry space, no
		// entry tuple, or no mapping tuple.
		if (!isAllKeyProvided(mapEntry)) {
			return null;
		}
		Tuple entryTuple = ASUtils.createEntryKeyTuple(mapEntry);
		if (entryTuple == null) {
			return null;
		}
		Space entrySpace = this.getSpace(ASUtils.getEntrySpaceName(mapEntry));
		if (entrySpace == null) {
			return null;
		}
		Tuple resultEntryTuple = entrySpace.get(entryTuple);
		if (resultEntryTuple == null) {
			return null;
		}
		// The link id stored in the entry tuple is the key into the relationship's mapping space.
		Tuple mappingTuple = ASUtils.createMappingKeyTuple(resultEntryTuple.getLong(LINK_ID));
		Space mappingSpace = this.getSpace(mapEntry.getRelationship().getName());
		Tuple mappingResultTuple = mappingSpace.get(mappingTuple);

		if (mappingResultTuple == null) {
			return null;
		}
		Mapping mapping = new Mapping(mappingResultTuple.getLong(LINK_ID));
		Collection<String> fieldNames = mappingResultTuple.getFieldNames();
		for (String fieldName : fieldNames) {
			if(REL_ID.equals(fieldName)){
				continue;
			}
			if (LINK_ID.equals(fieldName)) {
				continue;
			}
			// Each participant field is decoded as a JSON array, so one participant can contribute
			// several entries. For example, link id 7 with A holding two entries and B holding one
			// yields Mapping(7) with three entries.
			MapEntry[] mapEntries = XRefSerializeUtils
					.getMapEntryFromJsonArray(mappingResultTuple.getString(fieldName), this.schema);
			if (mapEntries != null) {
				for (MapEntry entry : mapEntries) {
					mapping.addEntry(entry);
				}
			}

		}
		return mapping;
	}

	public Mapping getMappingByLinkId(long linkId, String mappingSpaceName)
			throws ASException {
		Tuple mappingTuple = ASUtils.createMappingKeyTuple(linkId);

		Space mappingSpace = this.getSpace(mappingSpaceName);
		Tuple mappingResultTuple = mappingSpace.get(mappingTuple);

		if (mappingResultTuple == null) {
			return null;
		}
		Mapping mapping = new Mapping(mappingResultTuple.getLong(LINK_ID));
		Collection<String> fieldNames = mappingResultTuple.getFieldNames();
		for (String fieldName : fieldNames) {
			// Unlike get, only linkId is skipped here, and every other field is decoded as a
			// single JSON entry rather than an array.
			if (LINK_ID.equals(fieldName)) {
				continue;
			}
			MapEntry entry = XRefSerializeUtils.getMapEntryFromJsonStr(mappingResultTuple.getString(fieldName),
					this.schema);
			if (entry != null) {
				mapping.addEntry(entry);
			}
		}
		return mapping;
	}

	public void remove(MapEntry mapEntry) throws XRefException {
		// Any exception, including runtime ones, is wrapped as an XRefException.
		try {
			this.removeEntiryCache(mapEntry);
		} catch (Exception e) {
			throw new XRefException(e);
		}
	}

	public void removeEntiryCache(MapEntry mapEntry) throws ASException {
		Space entrySpace = this.getSpace(ASUtils.getEntrySpaceName(mapEntry));
		if (entrySpace == null) {
			return;
		}
		// take removes and returns the entry tuple; its link id is then used to remove the mapping
		// tuple. With no entry tuple, the mapping space is left untouched.
		Tuple resultTuple = entrySpace.take(ASUtils.createEntryKeyTuple(mapEntry));
		if (resultTuple != null) {
			long linkId = resultTuple.getLong(LINK_ID);
			this.removeMappingCache(linkId, mapEntry);
		}

	}

	public void removeMappingCache(long linkId, MapEntry mapEntry) throws ASException {
		// The space name comes from ASUtils.getMppingaSpaceName, not directly from the
		// relationship name as in get.
		Space mappingSpace = this.getSpace(ASUtils.getMppingaSpaceName(mapEntry));
		mappingSpace.take(ASUtils.createMappingKeyTuple(linkId));
	}
}

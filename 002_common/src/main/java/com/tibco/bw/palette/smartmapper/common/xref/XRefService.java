package com.tibco.bw.palette.smartmapper.common.xref;

import com.tibco.bw.palette.smartmapper.common.xref.batch.XRefBatch;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;

/**
 * A <code>XRefService</code> object is a service for storing and retrieving
 * mapping information related to a set of <code>MapEntry</code> objects. A
 * participant is a system, application or endpoint that desires its internal
 * application identifiers to be centrally managed and cross-referenced with the
 * identifiers of other application. A <code>XRefService</code> uniquely
 * identifies each participating external application by an object called a
 * participant, which belongs to a supplied <code>XRefSchema</code>. The
 * partipant object and its identifier are supplied as a <code>MapEntry</code>
 * when a new mapping is created.
 * 
 * @see com.tibco.bw.palette.smartmapper.common.xref.XRefServiceFactory
 */
public interface XRefService
{

	/**
	 * Mode values passed as the int mode argument of maintainMappingOneToMany; they are plain
	 * ints, so any value outside 0 to 3 is not rejected by this interface.
	 */
	int MAINTAIN_MODE_NO_COLLISIONS = 0;
	int MAINTAIN_MODE_RESET_ENTRIES = 1;
	int MAINTAIN_MODE_ADD_ENTRIES = 2;
	int MAINTAIN_MODE_UPDATE_ENTRIES = 3;

	/**
	 * Gets the schema hosted by the service provided implemented by this
	 * instance of <code>XRefService</code>.
	 * 
	 * @return the service's schema
	 */
	public XRefSchema getSchema();

	/**
	 * Create an instance of a mapping set based on a set of known mapping
	 * entries.
	 * 
	 * @param entries
	 *            - the first entry becomes the leading entry
	 * @param createObjects
	 *            - controls handling of key/domain pairs that already exist
	 * @return a mapping instance id
	 * 
	 * @throws XRefException
	 *             an XRefException is thrown if an underlying exception has
	 *             occured.
	 */
	public long createMapping(MapEntry[] entries, boolean createObjects) throws XRefException;
	/**
	 * Adds entries to the mapping that already holds targetEntry; createObjects has the same meaning
	 * as in createMapping.
	 */
	public long addEntriesToMapping(MapEntry targetEntry, MapEntry[] entries, boolean createObjects) throws XRefException;
	public void createObjects(XRefObject[] xrefObjects) throws XRefException;
	/**
	 * Keeps a mapping current for baseEntry and newEntry: newEntry is linked to the mapping of
	 * baseEntry unless that mapping already holds an entry of newEntry's participant.
	 */
	public LookupResult maintainMapping(MapEntry baseEntry, MapEntry newEntry) throws XRefException;
	/**
	 * One-to-many form of maintainMapping; mode is one of the MAINTAIN_MODE constants above.
	 */
	public OneToManyResult maintainMappingOneToMany(MapEntry oneEntry, MapEntry[] manyEntries, int mode) throws XRefException;
	public void deleteMappings(MapEntry[] mapEntries) throws XRefException;
	public void deleteObjects(XRefObject[] xrefObjects) throws XRefException;
	/**
	 * Replaces originObject with newObject and returns a long, as createMapping does.
	 */
	public long updateObject(XRefObject originObject, XRefObject newObject) throws XRefException;
	
	/**
	 * <p>
	 * Lookup an entity based on the supplied map entry and the participant
	 * the result should be resolved for.
	 * </p>
	 * 
	 * @param entry
	 * @param participant
	 * @return a <code>LookupResult</code> object
	 * @throws XRefException
	 */
	public LookupResult lookup(MapEntry entry, Participant participant) throws XRefException;
	/**
	 * Unlike lookup, returns every result found for part, so callers must handle an array.
	 */
	public LookupResult[] lookupOneToMany(MapEntry entry, Participant part) throws XRefException;
	public LookupResult[] lookupObject(XRefObject xrefObject) throws XRefException;
	public String generateAutoId(String entityCode) throws XRefException;
	public XRefBatch createBatch();

	/**
	 * The context carries the position of a bulk extract across calls, so the same context should
	 * be passed back for later pages.
	 */
	public BulkExtractResults lookupObjects(Participant participant, BulkExtractContext context) throws XRefException;
	public BulkExtractResults lookupRelationships(Relationship relationship, BulkExtractContext context) throws XRefException;
	
	/**
	 * The factory calls this once before wrapping the store in a cache, so getSchema is expected
	 * to work after creation.
	 */
	public XRefSchema loadSchema() throws XRefException;

	/**
	 * Get list of MapEntries from surviving MapEntry
	 * @param inEntry
	 * @param delEntry
	 * @param condition
	 * @throws XRefException
	 */

	public LookupResult[] dynamicDelete(MapEntry inEntry, 
			                            MapEntry delEntry,
			                            String condition) throws XRefException;
	/**
	 * Releases the service; the factory hands out cached wrappers around a store, so callers close
	 * the wrapper they were given.
	 */
	public void close();
	
}

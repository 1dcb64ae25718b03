package com.tibco.bw.palette.smartmapper.common.cache;

import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.Mapping;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;

/**
 * A cache of cross-reference mappings keyed by link id. Entries map participant objects to the
 * link id that joins them.
 */
public interface XRefCache {

	/**
	 * 
	 * @return the size of the cache
	 */
	public long size();
	
	/**
	 * clear all data in the cache 
	 */
	public void clear();

	/**
	 * Stores the given entries under linkId, with mapEntry being the entry already known for that
	 * link.
	 */
	public abstract void addMapping(long linkId, MapEntry mapEntry,
			MapEntry[] entries);

	public abstract Mapping getMapping(MapEntry mapEntry);

	public abstract LookupResult lookup(MapEntry mapEntry, Participant participant);

	public abstract LookupResult[] lookupOneToMany(MapEntry mapEntry,
			Participant targetParticipant);

	/**
	 * Saves the lookup results for mapEntry so that later lookups can be answered from the cache.
	 */
	public abstract void addLookupResult(MapEntry mapEntry,
			LookupResult[] results);

	public abstract void remove(XRefObject object) throws XRefException;

	public abstract void removeEntries(MapEntry[] entries) throws XRefException;

	public abstract void removeCacheData(MapEntry entry);
	
	/**
	 * get the link id of an MapEntry;
	 * 
	 * @param entry
	 * @return
	 */
	public long getLinkId(MapEntry entry);
	
	/**
	 * Returns the entry ID of an XRefObject. 
	 * 
	 * @param object
	 * @return
	 */
	public long getEntryId(XRefObject object);
	
	/**
	 * Returns the Mapping for an array of MapEntries.
	 * @param entries
	 * @return
	 */
	public Mapping getMapping(MapEntry[] entries);
	/**
	 * Create a Mapping for given linkId.
	 * @param linkId
	 * @param entries
	 */
	public void createMapping(long linkId, MapEntry[] entries);
	
	/**
	 * Records an identity mapping for linkId, from existEntry to the mapped entries.
	 */
	public void	addIdentityMapping(long linkId, MapEntry existEntry, MapEntry[] mappedEntries);
	
	/**
	 * Records an association mapping for linkId, from existEntry to the mapped entries.
	 */
	public void	addAssociationMapping(long linkId, MapEntry existEntry, MapEntry[] mappedEntries);

}

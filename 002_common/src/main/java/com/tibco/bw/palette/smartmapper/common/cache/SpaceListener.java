/*
 * Removes evicted mappings from the entity cache of an XRefActiveSpaceMap. On an evict event, the
 * listener rebuilds a Mapping from the evicted tuple by decoding each serialized field against the
 * schema. It then calls removeEntiryCache for every entry of that mapping. Expire events are
 * accepted but ignored.
 */
package com.tibco.bw.palette.smartmapper.common.cache;

import com.tibco.as.space.ASException;
import com.tibco.as.space.Tuple;
import com.tibco.as.space.event.EvictEvent;
import com.tibco.as.space.event.ExpireEvent;
import com.tibco.as.space.listener.EvictListener;
import com.tibco.as.space.listener.ExpireListener;
import com.tibco.bw.palette.smartmapper.common.fw.cache.XRefSerializeUtils;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.Mapping;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;

import java.util.Collection;

/**
 * Listener on space expire and evict events. Evicted mappings are removed
 * from the entity cache.
 */
public class SpaceListener implements ExpireListener, EvictListener {
	
	private XRefActiveSpaceMap cacheMap;
	private XRefSchema schema;
	
	public SpaceListener(XRefActiveSpaceMap cacheMap, XRefSchema schema){
		this.cacheMap = cacheMap;
		this.schema = schema;
	}
	
	@Override
	public void onExpire(ExpireEvent expireevent) {
	}

	/**
	 * When the less used mapping is evicted the listener will call to remove the entity from link Cache.
	 * @param evictEvent Evict event  
	 */
	@Override
	public void onEvict(EvictEvent evictEvent) {
		Tuple tuple = evictEvent.getTuple();
		if(tuple!=null){
			long linkId = tuple.getLong("linkId");
			Mapping mapping;
			try {
				mapping = new Mapping(linkId);
				Collection<String> fieldNames = tuple.getFieldNames();
				for(String fieldName : fieldNames){
					// linkId and relId are bookkeeping fields; every other field holds one
					// serialized map entry or a JSON array of them.
					if(!"linkId".equals(fieldName) && !"relId".equals(fieldName)){
						if(isMutilMapEntry(tuple.getString(fieldName))){
							// An array field expands into several entries, all added to the same
							// mapping.
							MapEntry[] mapEntries = XRefSerializeUtils.getMapEntryFromJsonArray(tuple.getString(fieldName), schema);
							for(MapEntry entry : mapEntries){
								mapping.addEntry(entry);
							}
						}else{
							mapping.addEntry(XRefSerializeUtils.getMapEntryFromJsonStr(tuple.getString(fieldName), schema));
						}
					}
				}
				// Entries are collected into the Mapping first, then removed from the entity cache
				// one by one.
				Collection<MapEntry> mappingEntries = mapping.getEntries();
				for(MapEntry mapEntry : mappingEntries){
					cacheMap.removeEntiryCache(mapEntry);
				}
			} catch (ASException e) {
				// A failure is only printed, so the event is dropped and no further entries are
				// removed.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A value counts as a JSON array only when it starts with "["; null gives false.
	 */
	private boolean isMutilMapEntry(String serializeMapEntry){
		if(serializeMapEntry!=null){
			if(serializeMapEntry.startsWith("[")){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}

}

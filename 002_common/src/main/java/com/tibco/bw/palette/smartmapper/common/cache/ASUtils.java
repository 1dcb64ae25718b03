/*
 * Static helpers for the ActiveSpaces cache. They build tuples from map entries and mappings, and
 * derive space names from relationship and participant names. They also browse or take all tuples
 * from a space, compare a space's fields with expected names, and close a Metaspace while emptying
 * the shared connection pool.
 */
package com.tibco.bw.palette.smartmapper.common.cache;

import com.tibco.as.space.ASException;
import com.tibco.as.space.FieldDef;
import com.tibco.as.space.Metaspace;
import com.tibco.as.space.Space;
import com.tibco.as.space.Tuple;
import com.tibco.as.space.browser.Browser;
import com.tibco.as.space.browser.BrowserDef;
import com.tibco.bw.palette.smartmapper.common.fw.cache.XRefSerializeUtils;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.Mapping;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ASUtils {

	/**
	 * Detects the ActiveSpaces library by loading its Metaspace class. A ClassNotFoundException
	 * gives false.
	 */
	public static boolean isASCacheAvariable() {
		try {
			Class.forName("com.tibco.as.space.Metaspace");
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * An entry tuple is the link id plus the entry's key fields.
	 */
	public static Tuple createEntryTuple(long linkId, MapEntry mapEntry) {
		Tuple tuple = Tuple.create();
		tuple.put("linkId", linkId);
		tuple.putAll(createEntryKeyTuple(mapEntry));
		return tuple;
	} 
	
	/**
	 * Only key parts whose isKey is "Y" become fields, each named after its key part.
	 */
	public static Tuple createEntryKeyTuple(MapEntry mapEntry) {
		List<KeyPart> keyPartList = mapEntry.getObject().getParticipant().getKeyParts();
		Tuple tuple = Tuple.create();
		
		for (KeyPart keypart : keyPartList) {
			if ("Y".equals(keypart.getIsKey())){
				tuple.put(keypart.getName(), mapEntry.getObject().getKeyValue(keypart.getName()));
			} 
		}

		return tuple;
	}
	/**
	 * relId comes from the first entry of getEntries(null), so the mapping needs at least one
	 * entry. Each participant gets one field holding its serialized entry. A second entry for the
	 * same participant overwrites the first.
	 */
	public static Tuple createMappingTuple(long linkId, Mapping mapping) {
		Tuple tuple = Tuple.create();
		tuple.put("linkId", linkId);
		tuple.put("relId", mapping.getEntries(null)[0].getRelationship().getId());
		Collection<MapEntry> entris = mapping.getEntries();
		for (MapEntry mapEntry : entris) {
			tuple.put(mapEntry.getObject().getParticipant().getName(), XRefSerializeUtils.serializeEntry(mapEntry));
		}
		return tuple;
	}
	
	public static Tuple createOneToManyMappingTuple(long linkId, Mapping mapping) {
		Tuple tuple = Tuple.create();
		tuple.put("linkId", linkId);
		tuple.put("relId", mapping.getEntries(null)[0].getRelationship().getId());
		Collection<MapEntry> entris = mapping.getEntries();
		// Entries for the same participant accumulate. The first getString returns null, and each
		// later call passes the string built so far to addOnetoManyEntry. For example, entries e1
		// and e2 of participant P end as addOnetoManyEntry(addOnetoManyEntry(null, e1), e2).
		for (MapEntry mapEntry : entris) {
			String partName = mapEntry.getObject().getParticipant().getName();
			String entryStr = tuple.getString(partName);
			tuple.put(mapEntry.getObject().getParticipant().getName(), XRefSerializeUtils.addOnetoManyEntry(entryStr, mapEntry));
		}
		return tuple;
	}
	
	/**
	 * Builds the same tuple as createOneToManyMappingTuple.
	 */
	public static Tuple createAssiciationMappingTuple(long linkId, Mapping mapping) {
		Tuple tuple = Tuple.create();
		tuple.put("linkId", linkId);
		tuple.put("relId", mapping.getEntries(null)[0].getRelationship().getId());
		Collection<MapEntry> entris = mapping.getEntries();
		for (MapEntry mapEntry : entris) {
			String partName = mapEntry.getObject().getParticipant().getName();
			String entryStr = tuple.getString(partName);
			tuple.put(mapEntry.getObject().getParticipant().getName(), XRefSerializeUtils.addOnetoManyEntry(entryStr, mapEntry));
		}
		return tuple;
	}
	
	public static Tuple createMappingKeyTuple(long linkId) {
	  Tuple tuple = Tuple.create();
		tuple.put("linkId", linkId);
		return tuple;
	}
	
	public static Tuple createMappingKeyTuple(String relId) {
	  Tuple tuple = Tuple.create();
		tuple.put("relId", relId);
		return tuple;
	}

	public static String getEntrySpaceName(MapEntry mapEntry) {
		String participantName = mapEntry.getObject().getParticipant().getName();
		String relationshipName = mapEntry.getRelationship().getName();
		return getEntrySpaceName(relationshipName, participantName);
	}
	
	/**
	 * Relationship "Order" and participant "Sap" give "Order_Sap".
	 */
	public static String getEntrySpaceName(String relationshipName, String participantName) {
		return new StringBuilder().append(relationshipName).append("_").append(participantName).toString();
	}
	
	public static String getMppingaSpaceName(MapEntry mapEntry) {
		return mapEntry.getRelationship().getName();
	}
	
	/**
	 * Reads every tuple with a GET browser, waits 0 ms, and covers all times and all members. If
	 * browsing fails, the error is printed and the tuples read so far are returned. The browser is
	 * stopped afterwards.
	 */
	public static List<Tuple> browserTuples(Space space, String filter) throws ASException {
		List<Tuple> tupleList = new ArrayList<Tuple>();
		BrowserDef def = BrowserDef.create(0L, BrowserDef.TimeScope.ALL, BrowserDef.DistributionScope.ALL);
		Browser browser = space.browse(BrowserDef.BrowserType.GET, def,filter);
		try {
			Tuple tuple = browser.next();
			while(tuple != null) {
				tupleList.add(tuple);
				tuple = browser.next();
				
				System.out.println("Tuple:" + tuple);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		browser.stop();
		return tupleList;
	}

	/**
	 * Reports a change when the field count differs or any field is missing from fieldNames. For
	 * example, fields {a,b} against names {a,c} return true.
	 */
	public static boolean isSpaceDefChange(Space space2,
			Collection<String> fieldNames) throws ASException {
		Collection<FieldDef> fieldDefs = space2.getSpaceDef().getFieldDefs();
		if (fieldDefs.size() != fieldNames.size()) return true;
		for (FieldDef fieldDef : fieldDefs) {
			if (!fieldNames.contains(fieldDef.getName())) return true;
		}
		return false;
	}

	public static void clearData(String filter, Space space) {
		
		BrowserDef.BrowserType browType = BrowserDef.BrowserType.valueOf("TAKE");
		// NO_WAIT and the snapshot scope make the loop end once the tuples present at the start
		// have been taken. A prefetch of 1000 fetches them in batches.
		Long timeout = (long) BrowserDef.NO_WAIT;
		BrowserDef.TimeScope timeScope = BrowserDef.TimeScope.valueOf(BrowserDef.TimeScope.SNAPSHOT.name());
		BrowserDef.DistributionScope distributionScope = BrowserDef.DistributionScope.valueOf("ALL");
		BrowserDef browserDefine = BrowserDef.create(timeout, timeScope,
				distributionScope);

		browserDefine.setPrefetch(1000L);
		Browser s;
		try {
			if (filter == null) {
				s = space.browse(browType, browserDefine);
				// a TAKE browser removes each tuple it returns
				while (s.next() != null) {
				}
			} else {
				// With a filter only the matching tuples are taken.
				s = space.browse(browType,
						browserDefine, filter);
				while (s.next() != null) {
				}
			}
		} catch (Exception e) {
			// Failures are printed and swallowed, so a partial clear is not reported to the
			// caller.
			e.printStackTrace();
		}

	}
	


	/**
	 * Clears the whole static pool, not just this metaspace, then closes all of its spaces. Null
	 * is ignored.
	 */
	public static void release(Metaspace metaspace) throws ASException  {
		if (metaspace != null) {
			synchronized (metaspace) {
				ASMetaspaceResource.metaSpacePool.clear();
				metaspace.closeAll();
			}
		}
	}
}

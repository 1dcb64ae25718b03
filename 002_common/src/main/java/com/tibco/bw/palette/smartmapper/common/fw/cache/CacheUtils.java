/*
 * Merges a batch of lookup results into one mapping and returns that mapping's entries for a
 * single participant, each rewrapped as a lookup result; null comes back when the input is null or
 * empty or the participant has no entries.
 */
package com.tibco.bw.palette.smartmapper.common.fw.cache;

import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.Mapping;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;

public class CacheUtils {
	public static LookupResult[] getLookUpResults(LookupResult[] results,
			Participant part) {
		if ((results == null) || (results.length <= 0)) {
			return null;
		}

		// Every merged entry is filed under the first result's link ID, so results that carry
		// other link IDs take on that one.
		Mapping map = new Mapping(results[0].getLinkId());
		for (int i = 0; i < results.length; i++) {
			map.addEntry(results[i].getMapEntry());
		}

		MapEntry[] resultEntries = map.getEntries(part);
		if (resultEntries == null) {
			return null;
		}

		LookupResult[] resultArray = new LookupResult[resultEntries.length];
		for (int i = 0; i < resultEntries.length; i++) {
			resultArray[i] = new LookupResult(map.getLinkId(), resultEntries[i]);
		}
		return resultArray;
	}
}

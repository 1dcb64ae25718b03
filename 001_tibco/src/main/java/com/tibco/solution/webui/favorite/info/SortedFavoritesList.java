/*
 * Flattens a UserFavoriteInfo into records sorted newest first and serves pages of them.
 * refreshData stores the UserFavoriteInfo it reads from and rebuilds the list. getList and replace
 * resolve records back through that stored object, so refreshData must run first once the list has
 * entries. replace moves one favorite to the front, stamps it with the current time and flushes
 * the favorite cache.
 */
package com.tibco.solution.webui.favorite.info;

import com.tibco.solution.webui.favorite.cache.UserFavoriteCacheInfo;
import com.tibco.solution.webui.permission.info.MetaKey;
import com.tibco.solution.webui.schemacontainer.SmapperSchemaCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 
 * sorts the favorites by timestamp, newest first
 */
public class SortedFavoritesList {

	private LinkedList<SortFavoriteRecord> data;
	private UserFavoriteInfo ufi;

	public SortedFavoritesList() {
		data = new LinkedList<SortFavoriteRecord>();
	}

	public void refreshData(UserFavoriteInfo ufi) {
		this.ufi = ufi;
		data.clear();
		Set set = ufi.map.keySet();
		Iterator iter = set.iterator();
		while (iter.hasNext()) {
			MetaKey key = (MetaKey) iter.next();
			RelationshipFavoriteInfo rfi = ufi.getFavoriteInfo(key);
			// An application adds one record per child that is still a favorite and still exists
			// as a schema participant, keyed under the application's metakey. A relationship adds
			// at most one record with no parent key.
			if (rfi.isApplication()) {
				Collection eset = rfi.maps.values();
				for (Iterator eiter = eset.iterator(); eiter.hasNext();) {
					EntityFavoriteInfo efi = (EntityFavoriteInfo) eiter.next();
					if (efi.isFavorite() && SmapperSchemaCache.getSchema().getParticipantByName(efi.getName()) != null) {
						SortFavoriteRecord record = new SortFavoriteRecord(
							rfi.getMetakey(), efi.getMetakey(), efi
									.getTimestamp());
						data.add(record);
					}
				}
			} else {
				if (rfi.isFavorite() && SmapperSchemaCache.getSchema().getRelationshipByName(rfi.getName()) != null) {
					SortFavoriteRecord record = new SortFavoriteRecord(null,
							rfi.getMetakey(), rfi.getTimestamp());
					data.add(record);
				}
			}
		}

		Collections.sort(data, new Comparator<SortFavoriteRecord>() {
			public int compare(SortFavoriteRecord arg0, SortFavoriteRecord arg1) {
				// Arguments are reversed to sort in descending order; for timestamps 100 and 200,
				// the record at 200 comes first. The sort is stable, so equal times keep map
				// iteration order.
				return Long.compare(arg1.getTimestamp(), arg0.getTimestamp());
			}
		});

		println();
	}

	void println() {
	}

	public List getList(int offset, int limit) {
		List result = new ArrayList(limit);
		Iterator iter = data.iterator();
		int indexNumber = 0;
		// For offset 10 and limit 5, the loop walks indexes 0 to 14 and resolves only 10 to 14.
		// Records that no longer resolve are skipped, so a page can hold fewer than limit items.
		while (iter.hasNext() && indexNumber < offset + limit) {
			SortFavoriteRecord record = (SortFavoriteRecord) iter.next();
			if (indexNumber++ >= offset) {
				AbstractFavoriteInfo fi = getFavoriteInfo(record
						.getParentKey(), record.getKey());
				if (fi != null) {
					result.add(fi);
				} 
			}
		}
		return result;
	}

	public int getCount() {
		return data.size();
	}

	private AbstractFavoriteInfo getFavoriteInfo(MetaKey parentKey, MetaKey key) {
		AbstractFavoriteInfo fi = null;
		// A relationship key is looked up at the top level. An entity key is found only inside an
		// application parent, and every other case returns null.
		if (key.isRelationship()) {
			fi = ufi.getFavoriteInfo(key);
		} else if (key.isEntity() && parentKey != null) {
			if (parentKey.isApplication()) {
				fi = ufi.getFavoriteInfo(parentKey, key.getName());
			}
		}
		return fi;
	}

	public void replace(MetaKey key) {
		// With no parent key, an entity key never resolves, so no timestamp is updated and nothing
		// is flushed.
		this.replace(null, key);
	}

	public void replace(MetaKey parentKey, MetaKey key) {
		if(key != null){
			long time = System.currentTimeMillis();
			SortFavoriteRecord record = new SortFavoriteRecord(parentKey, key, time);
			// equals ignores the timestamp, so this removes the first existing record for the
			// pair. The new record, stamped with the current time, then goes to the front, which
			// keeps the newest-first order.
			data.remove(record);
			data.addFirst(record);
			
			AbstractFavoriteInfo fi = getFavoriteInfo(record.getParentKey(), record.getKey());
			if(fi != null){
				fi.setTimestamp(time);
				UserFavoriteCacheInfo.getInstance().flushToFile();
			}
		}
		
		println();
	}
}

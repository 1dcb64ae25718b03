/*
 * Identifies one entry of the sorted favorites list by its key and an optional parent key. The
 * timestamp is used only for ordering. equals and hashCode ignore the timestamp, so a record built
 * with a fresh time still matches and can remove the older record for the same pair.
 */
package com.tibco.solution.webui.favorite.info;

import com.tibco.solution.webui.permission.info.MetaKey;

class SortFavoriteRecord {
	private MetaKey parentKey;
	private MetaKey key;
	private long timestamp;

	public SortFavoriteRecord() {
	}

	public SortFavoriteRecord(MetaKey parentKey, MetaKey key) {
		this.parentKey = parentKey;
		this.key = key;
	}

	public SortFavoriteRecord(MetaKey parentKey, MetaKey key, long timestamp) {
		this.parentKey = parentKey;
		this.key = key;
		this.timestamp = timestamp;
	}

	public MetaKey getParentKey() {
		return parentKey;
	}

	public void setParentKey(MetaKey parentKey) {
		this.parentKey = parentKey;
	}

	public MetaKey getKey() {
		return key;
	}

	public void setKey(MetaKey key) {
		this.key = key;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int hashCode() {
		// key must be non-null or this throws NullPointerException; a null parentKey adds nothing
		// to the hash.
		int code = key.hashCode();
		if (parentKey != null) {
			code += parentKey.hashCode();
		}
		return code;
	}

	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof SortFavoriteRecord)) {
			return false;
		}
		SortFavoriteRecord record = (SortFavoriteRecord) obj;
		boolean result = key.equals(record.key);
		// When this record has no parent key, the other record's parent key is not checked, so a
		// record with key K and no parent equals any record with key K.
		if (parentKey != null) {
			result = result && parentKey.equals(record.parentKey);
		}
		return result;
	}

	public String toString() {
		String str = "[" + key;
		if (parentKey != null) {
			str += "," + parentKey;
		}
		str += "]";

		return str;
	}
}

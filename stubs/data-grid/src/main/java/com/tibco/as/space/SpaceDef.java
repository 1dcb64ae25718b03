// Stand-in for the data grid's client API (com.tibco.as.space), written for this project: an in-process grid.
package com.tibco.as.space;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Definition of a space: its name, fields, key and eviction; capacity -1 means unlimited. */
public class SpaceDef {

	public enum DistributionPolicy {
		DISTRIBUTED
	}

	public enum EvictionPolicy {
		LRU
	}

	public enum SpaceState {
		READY
	}

	private String name;
	private final Map<String, FieldDef> fieldDefs = new LinkedHashMap<String, FieldDef>();
	private KeyDef keyDef;
	private EvictionPolicy evictionPolicy;
	private long capacity = -1;
	private int replicationCount;
	private DistributionPolicy distributionPolicy;
	private long spaceWait;
	private long readTimeout;
	private long writeTimeout;

	public static SpaceDef create() {
		return new SpaceDef();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void putFieldDef(FieldDef fieldDef) {
		fieldDefs.put(fieldDef.getName(), fieldDef);
	}

	public Collection<FieldDef> getFieldDefs() {
		return fieldDefs.values();
	}

	FieldDef getFieldDef(String fieldName) {
		return fieldDefs.get(fieldName);
	}

	public void setKeyDef(KeyDef keyDef) {
		this.keyDef = keyDef;
	}

	KeyDef getKeyDef() {
		return keyDef;
	}

	public void setEvictionPolicy(EvictionPolicy evictionPolicy) {
		this.evictionPolicy = evictionPolicy;
	}

	EvictionPolicy getEvictionPolicy() {
		return evictionPolicy;
	}

	public void setCapacity(long capacity) {
		this.capacity = capacity;
	}

	long getCapacity() {
		return capacity;
	}

	/**
	 * In this stub, the replication count, distribution policy, space wait and read and write
	 * timeouts are read only by toString, and the in-process Space never uses them, unlike the
	 * real grid, which applies them to a distributed space.
	 */
	public void setReplicationCount(int replicationCount) {
		this.replicationCount = replicationCount;
	}

	public void setDistributionPolicy(DistributionPolicy distributionPolicy) {
		this.distributionPolicy = distributionPolicy;
	}

	public void setSpaceWait(long spaceWait) {
		this.spaceWait = spaceWait;
	}

	public void setReadTimeout(long readTimeout) {
		this.readTimeout = readTimeout;
	}

	public void setWriteTimeout(long writeTimeout) {
		this.writeTimeout = writeTimeout;
	}

	@Override
	public String toString() {
		return "SpaceDef[" + name + ", fields " + fieldDefs.keySet() + ", " + distributionPolicy + ", replication "
				+ replicationCount + ", wait/read/write " + spaceWait + "/" + readTimeout + "/" + writeTimeout + " ms]";
	}
}

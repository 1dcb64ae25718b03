/*
 * Singleton cache holding every RoleInfo under two keys, its id and its name. put, remove and
 * clear change both maps under a lock so the maps stay in step, while lookups read without
 * locking. clone copies the maps into a fresh instance, and setCache swaps which instance
 * getInstance returns.
 */
package com.tibco.solution.webui.permission.cache;

import com.tibco.solution.webui.role.info.RoleInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class RoleInfoCache {
	
	private static RoleInfoCache _instance = new RoleInfoCache();
	private Lock lock = new ReentrantLock();
	private Map<String,RoleInfo> roleids = new HashMap<String,RoleInfo>();
	private Map<String,RoleInfo> rolenames = new HashMap<String,RoleInfo>();
	private RoleInfoCache(){}
	
	public static RoleInfoCache getInstance(){
		return _instance;
	}
	public void put(RoleInfo roleInfo){
		try{
			lock.lock();
			// Mutators act on the current _instance, not on this, so a reference obtained before
			// setCache still writes to the active cache.
			_instance.roleids.put(roleInfo.getId(), roleInfo);
			_instance.rolenames.put(roleInfo.getName(), roleInfo);
		}finally{
			lock.unlock();
		}
		
	}
	public void remove(RoleInfo role){
		try{
			lock.lock();
			_instance.roleids.remove(role.getId());
			_instance.rolenames.remove(role.getName());
		}finally{
			lock.unlock();
		}
	}
	protected void clear(){
		try{
			lock.lock();
			_instance.roleids.clear();
			_instance.rolenames.clear();
		}finally{
			lock.unlock();
		}
	}
	public boolean containsKey(String roleId){
		return _instance.roleids.containsKey(roleId);
	}
	public RoleInfo getById(String roleId){
		return _instance.roleids.get(roleId);
	}
	public RoleInfo getByName(String name){
		return _instance.rolenames.get(name);
	}
	public Collection<RoleInfo> values(){
		// Returns the id map's live view, not a copy.
		return _instance.roleids.values();
	}
	@Override
	protected RoleInfoCache clone() {
		RoleInfoCache cache = new RoleInfoCache();
		cache.roleids.putAll(this.roleids);
		cache.rolenames.putAll(this.rolenames);
		return cache;
	}
	protected void setCache(RoleInfoCache cache){
		_instance = cache;
	}
}

/*
 * Groups the schema's participants by application name into a map built on first use. getCache
 * triggers recycle when the map is null. clear sets it back to null, so the next read rebuilds
 * from the current schema. getParticipants looks up one application's list and passes it through
 * the user's permission filter in UserRolePermissionCache.
 */
package com.tibco.solution.webui.schemacontainer;

import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.solution.webui.permission.cache.UserRolePermissionCache;
import com.tibco.solution.webui.userrole.UserRoleFactory;
import com.tibco.solution.webui.userrole.info.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EntityApplicationCache {
	private Map<String, List<Participant>> cache = null;

	private static EntityApplicationCache _instance = new EntityApplicationCache();

	private EntityApplicationCache() {

	}

	public static EntityApplicationCache getInstance() {
		return _instance;
	}

	public void clear() {
		_instance.cache = null;
	}

	/**
	 * Replaces the whole map with a fresh one; each participant is appended, in schema order, to
	 * the list for its application's name.
	 */
	public void recycle() {
		_instance.cache = new HashMap<String, List<Participant>>();
		Collection<Participant> c = SmapperSchemaCache.getSchema().getParticipants();
		for (Participant p : c) {
			String app = p.getApplication().getName();
			if (!_instance.cache.containsKey(app)) {
				_instance.cache.put(app, new ArrayList<Participant>());
			}
			_instance.cache.get(app).add(p);
		}

		Iterator<String> it = _instance.cache.keySet().iterator();
		List<String> del = new ArrayList<>();
		while (it.hasNext()) {
			String key = it.next();
			List<Participant> ps = _instance.cache.get(key);
			if (ps == null || ps.size() == 0) {
				del.add(key);
			}
		}
		for (String key : del) {
			_instance.cache.remove(key);
		}

	}

	public Map<String, List<Participant>> getCache() {
		if (_instance.cache == null) {
			recycle();
		}
		return _instance.cache;
	}
	
	
	/**
	 * Resolves the user by name through UserRoleFactory, then filters as in the overload below.
	 */
	public List<Participant> getParticipants(String username,String appname){
		return getParticipants(UserRoleFactory.lookupUserInfo(username), appname);
	}
	
	public List<Participant> getParticipants(UserInfo userinfo,String appname){
		Map<String, List<Participant>> cache = getCache();
		if(cache==null){
			return null;
		}
		// An application name not in the map gives null here, and that null is passed to the
		// filter unchanged.
		List<Participant> parts = cache.get(appname);
		return	(List<Participant>) UserRolePermissionCache.getInstance().filter(userinfo, parts);
	}
}

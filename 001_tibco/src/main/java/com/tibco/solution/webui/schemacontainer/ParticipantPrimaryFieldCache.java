/*
 * Holds, per participant, its primary key field list and a SQL ORDER BY clause built from it; put
 * sets both and each is read on its own.
 */
package com.tibco.solution.webui.schemacontainer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * this is used to cache the primary key fields
 */
public class ParticipantPrimaryFieldCache {

	private Map<String, List<String>> _cache = new HashMap<String, List<String>>();
	private Map<String, String> _sqlordercache = new HashMap<String, String>();

	private static ParticipantPrimaryFieldCache _instance = new ParticipantPrimaryFieldCache();
	
	private ParticipantPrimaryFieldCache(){
	}
	
	public static ParticipantPrimaryFieldCache getInstance(){
		return _instance;
	}
	
	/**
	 * Only the field lists are cleared; order strings already in _sqlordercache stay readable
	 * through getSqlOrder.
	 */
	public void clearCache(){
		_instance._cache.clear();
	}
	
	public boolean contains(String participant){
		return _instance._cache.containsKey(participant);
	}
	
	public List<String> get(String participant){
		return _instance._cache.get(participant);
	}

	public String getSqlOrder(String participant){
		return _instance._sqlordercache.get(participant);
	}
	
	public void put(String participant, List<String> fields){
		
		// A null or empty list stores nothing, so contains stays false for that participant.
		if(fields==null || fields.size()==0){
			return;
		}
			
		// Every field sorts descending: [id, ver] gives "order by id desc,ver desc".
		String order = "order by " + fields.get(0) + " desc";
		for(int i=1;i<fields.size();i++){
			order += "," + fields.get(i) + " desc";
		}
		
		_instance._sqlordercache.put(participant, order);
			
		_instance._cache.put(participant, fields);
		
	}

}

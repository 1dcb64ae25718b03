/*
 * Keeps one shared map from an owner and participant pair to an ordered list of field names, built
 * either from a comma-separated string or from a ready list. Both put methods go through a single
 * exclusive lock; reads and clearCache do not take it.
 */
package com.tibco.solution.webui.schemacontainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ParticipantFieldOrderCache {
	
	private static ParticipantFieldOrderCache _instance = new ParticipantFieldOrderCache();	
	
	private Map<String, List<String>> _cache = new HashMap<String, List<String>>();
	private Lock lock = new ReentrantReadWriteLock().writeLock();
	
	private ParticipantFieldOrderCache(){
	}

	public static ParticipantFieldOrderCache getInstance(){
		return _instance;
	}
	
	public void clearCache(){
		_instance._cache.clear();
	}
	
	public boolean contains(String owner, String participant){
		return _instance._cache.containsKey(generateKey(owner, participant));
	}
	
	public List<String> get(String owner, String participant){
		return _instance._cache.get(generateKey(owner, participant));
	}
	
	/**
	 * Splits on commas, drops empty items and repeats, and keeps first-seen order: "a,,b,a" gives
	 * [a, b]. A null string stores and returns an empty list.
	 */
	public List<String> put(String owner, String participant, String fieldOrder){
		List<String> fieldOrderList = new ArrayList<String>();
		if(fieldOrder!=null){
			String[] fieldOrderArray = fieldOrder.split(",");
			for(int i=0;i<fieldOrderArray.length;i++){
				if(fieldOrderArray[i]==null || "".equals(fieldOrderArray[i]) || fieldOrderList.contains(fieldOrderArray[i])){
					continue;
				}
				fieldOrderList.add(fieldOrderArray[i]);
			}
		}
		try {
			lock.lock();
			_instance._cache.put(generateKey(owner, participant), fieldOrderList);
		} finally {
			lock.unlock();
		}
		return fieldOrderList;
	}
	
	public void put(String owner, String participant, List<String> fieldOrder){
		try {
			lock.lock();
			_instance._cache.put(generateKey(owner, participant), fieldOrder);
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * A null owner becomes ">", so (null, "P") gives the key ">#P".
	 */
	private String generateKey(String owner, String participant){
		return (owner==null ? ">" : owner) + "#" + participant;
	}
	
}

/*
 * Caches a count per relationship name, each with a timestamp, and keeps it in step through the
 * increment, decrease and init calls. getCount answers from the map when it can, and otherwise
 * asks the cross-reference store for the count without storing it here. A background thread
 * started in the constructor wakes once per cycle and runs clearCache. The update methods take one
 * exclusive lock; getCount itself does not lock. While DataSourceCenter reports count caching off,
 * getCount returns -1 and updates are ignored.
 */
package com.tibco.solution.webui.schemacontainer;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;
import com.tibco.bw.palette.smartmapper.common.xref.store.WebUIXRefServiceFactory;
import com.tibco.solution.webui.permission.info.MonitorThread;
import com.tibco.solution.webui.util.SmapperConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Caches relationship instance counts. A monitor thread periodically
 * refreshes entries that have not been accessed for a while.
 */
public class RelationshipCountCache {
	
	private static RelationshipCountCache _instance = new RelationshipCountCache();	
	
	private Map<String, IntegerStamp> _cache = new HashMap<String, IntegerStamp>();
	private Lock lock = new ReentrantReadWriteLock().writeLock();
	
	private RelationshipCountCache(){
			
		new MonitorThread("monitor_" + this.getClass().getName() + "_thread") {

			public void run() {
				// sleepTick grows before the check, so with a 1000 ms sleep and a 5000 ms cycle
				// the thread sleeps four times, runs clearCache on the fifth pass, then starts
				// over.
				int sleepTick = 0;
				while (isContinue()) {
					sleepTick += DataSourceCenter.getInstance()
							.getSleepTime();
					if (sleepTick < SmapperConstants.CACHE_RELATIONSHIP_THREAD_CIRCLE_TIME) {
						try {
							Thread.sleep(DataSourceCenter.getInstance().getSleepTime());
						} catch (InterruptedException e) {
							// ignore
						}					
						continue;
					} 
					
					RelationshipCountCache.this.clearCache();
					sleepTick = 0;
					
				}
			}

		}.start();

	}

	public static RelationshipCountCache getInstance(){
		return _instance;
	}
	
	/**
	 * Removes nothing: each entry whose timestamp is more than 100000 ms old goes through
	 * getCount, which finds the key and so only renews that timestamp.
	 */
	public void clearCache(){
		try {
			lock.lock();
			long nowstamp = System.currentTimeMillis();
			Set<String> keys = _instance._cache.keySet();
			for(String key:keys){
				long stamp = _instance._cache.get(key).getTimestamp();
				if(nowstamp - stamp > 100000){
					getCount(key);
				}
			}
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Empties the map, so later reads fall back to the store.
	 */
	public void _done_clear(){
		try {
			lock.lock();
			_instance._cache.clear();
		} finally {
			lock.unlock();
		}
		
	}
	
	boolean isEnabled(){
		return DataSourceCenter.getInstance().isCachePartCount();
	}
	
	/**
	 * Returns -1 when caching is off, the relationship is unknown, or the store fails; on a miss
	 * the count is fetched from the store, which stores it here through init.
	 */
	public int getCount(String relationship) { 
		
		if (!isEnabled()) {
			return -1;
		}
		
		if (!_instance._cache.containsKey(relationship)) {
			
			try {
				XRefSchema schema = SmapperSchemaCache.getSchema();
				Relationship relationSchema = schema.getRelationshipByName(relationship);
				if (relationSchema == null) {
					return -1;
				}
				int ret = WebUIXRefServiceFactory
					.getWebUIXRefService().countRelationshipInstances(relationSchema);
				return ret;
			} catch (XRefException e) {
				return -1;
			}
			
		} else {
			IntegerStamp stamp = _instance._cache.get(relationship);
			extendExpire(stamp);
			// A key stored with a null value reports 0.
			return stamp == null ? 0 : stamp.intValue();
		}

	}
	
	private void extendExpire(IntegerStamp stamp){
		if(stamp != null){
			stamp.setTimestamp(System.currentTimeMillis());
		}
	}
	
	public void increment(String relationship, int n) {
		
		try {
			lock.lock();
			__increment(relationship, n);
		} finally {
			lock.unlock();
		}
	}
	
	public void increment(String relationship) {
		increment(relationship, 1);
	}
	
	private void __increment(String relationship, int n) {
		
		__increment(relationship, n, false);
		
	}
	
	private void println() {
	}
	
	/**
	 * With forceCreate the entry starts from IntegerStamp.getEmpty(); otherwise a missing entry is
	 * created by getCount from the fetched count, and nothing is done if that count is unavailable.
	 */
	private void __increment(String relationship, int n, boolean forceCreate){

		println();
		
		if (!isEnabled()) {
			return;
		}
		
		if (!_instance._cache.containsKey(relationship)) {
			
			if (forceCreate) {
				_instance._cache.put(relationship, IntegerStamp.getEmpty());
			} else {
				getCount(relationship);
				// getCount puts nothing into the map itself; if the key is still absent
				// afterwards, the increment is dropped.
				if (!_instance._cache.containsKey(relationship)) {
					return;
				}
			}
			
		}
		
		_instance._cache.put(relationship, _instance._cache.get(relationship).add(n));
		
	}
	
	public void init(String relationship, int n) {
		try {
			lock.lock();
			__increment(relationship, n, true);
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Returns n if it is zero or negative, else its negation: 3 and -3 both give -3.
	 */
	private int neg(int n) {
		
		return (n > 0) ? -n : n ;
		
	}
	
	public void decrease(String relationship, int n) {
		increment(relationship, neg(n));
	}
	
	/**
	 * neg(-1) is -1, so this lowers the count by one.
	 */
	public void decrease(String relationship) {
		decrease(relationship, -1);
	}

	
}

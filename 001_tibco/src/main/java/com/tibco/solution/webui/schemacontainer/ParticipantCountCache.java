/*
 * Caches entity counts per participant and per relationship-participant pair, each held as an
 * IntegerStamp with a last-touched time. getCount serves reads; on a miss it asks the XRef service
 * and returns that count without storing it. In this file, new entries are created only by init,
 * which sets a baseline; increment and decrease then adjust existing entries. A thread started by
 * the singleton's constructor periodically calls clearCache, which walks entries older than 100
 * seconds. Mutating methods serialize on one reentrant lock; getCount reads the maps without it.
 */
package com.tibco.solution.webui.schemacontainer;

import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.palette.smartmapper.common.xref.store.WebUIXRefServiceFactory;
import com.tibco.solution.webui.permission.info.MonitorThread;
import com.tibco.solution.webui.util.SmapperConstants;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ParticipantCountCache {

	private static ParticipantCountCache _instance = new ParticipantCountCache();

	/** Participantごとのcount */
	private Map<String, IntegerStamp> _cache = new HashMap<String, IntegerStamp>();

	/**　Relationship->Participantごとのcount*/
	private Map<String, Map<String, IntegerStamp>> _ricache = new HashMap<String, Map<String, IntegerStamp>>();

	/**
	 * The write half of a read-write lock, used as one reentrant mutex by clearCache, _done_clear,
	 * init and the increment and decrease methods.
	 */
	private Lock lock = new ReentrantReadWriteLock().writeLock();

	private ParticipantCountCache() {
		// Starts the refresh thread when the singleton is created. Each pass adds the sleep time
		// to i and sleeps only while i is below CACHE_THREAD_CIRCLE_TIME; once i reaches it,
		// clearCache runs and i resets. With 8000 ms sleeps and a circle time of 24000, the passes
		// at 8000 and 16000 sleep and the pass at 24000 refreshes.
		new MonitorThread("monitor_"+this.getClass().getName()+"_thread") {
			@Override
			public void run() {
				int i=0;
				while (isContinue()) {
					i=i+DataSourceCenter.getInstance().getSleepTime();
					if(i>=SmapperConstants.CACHE_THREAD_CIRCLE_TIME){
						ParticipantCountCache.this.clearCache();
						i=0;
					}else{
						try {
							Thread.sleep(DataSourceCenter.getInstance().getSleepTime());
						} catch (InterruptedException e) {
						}
					}
				}
			}
		}.start();
	}

	public static ParticipantCountCache getInstance() {
		return ParticipantCountCache._instance;
	}

	/**
	 * For each stamp older than 100 seconds, calls getCount. Because the key is present, getCount
	 * takes its cached path, which resets the timestamp to now and leaves the count unchanged.
	 */
	public void clearCache() {
		try {
			_instance.lock.lock();
			long now = System.currentTimeMillis();
			for (String key : _instance._cache.keySet()) {

				IntegerStamp is = _instance._cache.get(key);
				if (is != null) {
					long delta = (now - is.getTimestamp());
					if (delta > (100 * 1000)) {
						getCount(key);// 再度取得
					}

				}
			}

			Iterator<String> rite = _instance._ricache.keySet().iterator();
			String rel = null;
			while (rite.hasNext()) {
				rel = rite.next();
				for (String key : _instance._ricache.get(rel).keySet()) {

					IntegerStamp is = _instance._ricache.get(rel).get(key);
					if (is != null) {

						long delta = (now - is.getTimestamp());

						if (delta > (100 * 1000)) {
							getCount(rel, key);// 再度取得
						}

					}
				}
			}
		} finally {
			_instance.lock.unlock();
		}
	}

	/**
	 * Empties both maps, so later getCount calls go to the XRef service until init stores new
	 * entries.
	 */
	public void _done_clear() {
		try {
			_instance.lock.lock();
			_instance._cache.clear();
			_instance._ricache.clear();
		} finally {
			_instance.lock.unlock();
		}
	}

	/**
	 * Always true with the shown DataSourceCenter, which returns a constant.
	 */
	boolean isEnabled() {
		return DataSourceCenter.getInstance().isCachePartCount();
	}

	private boolean isEnabledEntityCount() {
		return true;
	}

	/**
	 * Resets the age that clearCache measures; a null stamp is ignored.
	 */
	private void extendExpire(IntegerStamp is) {
		if (is != null) {
			is.setTimestamp(System.currentTimeMillis());
		}
	}

	/**
	 * キャッシュ無いときは取得する
	 * 
	 * @param participant
	 */
	public int getCount(String participant) {
		return getCount(null, participant);
	}

	/**
	 * Returns -1 when counting is disabled, when the participant or relationship is not in the
	 * schema, or when nothing is cached after a failed service call. An XRefException is
	 * swallowed, and the cached lookup below then decides the result.
	 */
	public int getCount(String ship, String participant) {
		
		if (!isEnabled()) {
			return -1;
		}

		Participant parti = SmapperSchemaCache.getSchema()
				.getParticipantByName(participant);

		if (parti == null) {
			return -1;
		}

		if (ship == null) {

			if (!isEnabledEntityCount()) {
				return -1;
			}

			// On a miss the service count is returned; the service also stores it through init.
			if (!_instance._cache.containsKey(participant)) {
				try {
					int i=WebUIXRefServiceFactory.getWebUIXRefService()
							.countParticipant(null,
								parti);
					
					return i;
				} catch (XRefException e) {
				}
			}

			IntegerStamp ins = _instance._cache.get(participant);
			extendExpire(ins);
			return ins == null ? -1 : ins.intValue();
		} else {// entity relationship

			Relationship r = SmapperSchemaCache.getSchema()
					.getRelationshipByName(ship);

			if (r == null) {
				return -1;
			}

			Map<String, IntegerStamp> underShipCache = _instance._ricache
					.get(ship);

			// A missing inner map and a missing participant inside it both count as misses.
			if (!_instance._ricache.containsKey(ship) || underShipCache==null
					|| !underShipCache.containsKey(participant)) {
				
				try {
					int i = WebUIXRefServiceFactory.getWebUIXRefService()
							.countParticipant(r,
									parti);
					return i;
				} catch (XRefException e) {
				}
			}

			underShipCache = _instance._ricache.get(ship);
			IntegerStamp ins = underShipCache==null?null:underShipCache.get(participant);
			extendExpire(ins);
			return ins == null ? -1 : ins.intValue();

		}

	}

	public void increment(String participant, int count) {
		if (!(isEnabledEntityCount())) {
			return;
		}
		
		try {
			_instance.lock.lock();
			__increment(null, participant, count);
		} finally {
			_instance.lock.unlock();
		}
	}

	public void increment(String rel, String participant, int count) {
		try {
			_instance.lock.lock();
			__increment(rel, participant, count);
		} finally {
			_instance.lock.unlock();
		}
	}

	private void __increment(String ship, String participant, int count) {
		__increment(ship, participant, count, false);
	}

	private void println() {
	}

	/**
	 * ShipとParticipantのカウンタを加える。
	 * 
	 * @param ship
	 * @param participant
	 * @param count
	 * @param force
	 */
	private void __increment(String ship, String participant, int count,
			boolean force) {

		// Callers hold the lock. With force, a missing entry starts as an empty stamp, so
		// init(part, 5) on an empty cache stores 5.
		if (!isEnabled()) {
			return;
		}

		if (ship == null) {
			if (!(isEnabledEntityCount())) {
				return;
			}

			// Without force, getCount fetches the count on a miss, and the service stores it through
			// init; an unknown count leaves the key uncached.
			if (!_instance._cache.containsKey(participant)) {
				if (force) {
					_instance._cache.put(participant, IntegerStamp.getEmpty());
				} else {
					// 元の値を得る
					getCount(participant);
					if (!_instance._cache.containsKey(participant)) {
						return;
					}
				}
			}
			// add changes the stamp in place, so this put stores the same object again; a cached 3
			// with count -1 becomes 2, and a cached 0 with count -1 stays 0 because of the clamp.
			_instance._cache.put(participant, _instance._cache.get(participant)
					.add(count));
			extendExpire(_instance._cache.get(participant));
			println();
		} else {

			// Creating the inner map first lets the containsKey check below run without a null
			// test.
			if (!_instance._ricache.containsKey(ship)) {
				_instance._ricache.put(ship,
						new HashMap<String, IntegerStamp>());
			}

			if (!_instance._ricache.get(ship).containsKey(participant)) {
				if (force) {
					_instance._ricache.get(ship).put(participant,
							IntegerStamp.getEmpty());
				} else {
					getCount(ship, participant); // ship count and part count.
													// query db.
					if (!_instance._ricache.get(ship).containsKey(participant)) {
						return;
					}
				}
			}

			_instance._ricache.get(ship).put(participant,
					_instance._ricache.get(ship).get(participant).add(count));
			extendExpire(_instance._ricache.get(ship).get(participant));
			println();
		}

	}

	/**
	 * Sets a baseline: a missing entry is created at zero and then raised by count, while an
	 * existing entry is simply raised by count.
	 */
	public void init(String ship, String part, int count) {
		try {
			_instance.lock.lock();
			__increment(ship, part, count, true);
		} finally {
			_instance.lock.unlock();
		}
	}

	public void init(String part, int count) {
		init(null, part, count);
	}

	public void increment(List<MapEntry> mapEntry) {
		increment(null, mapEntry);
	}

	/**
	 * Adds 1 per entry for its participant while holding the lock across the whole batch; null or
	 * empty input does nothing.
	 */
	public void increment(String ship, List<MapEntry> mapEntry) {
		if (mapEntry != null && mapEntry.size() > 0) {
			try {
				_instance.lock.lock();
				for (int i = 0; i < mapEntry.size(); i++) {
					MapEntry me = mapEntry.get(i);
					String part = me.getObject().getParticipant().getName();
					__increment(ship, part, 1);
				}
			} finally {
				_instance.lock.unlock();
			}

		}
	}

	public void increment(XRefObject[] objects) {
		increment(null, objects);
	}

	public void increment(String ship, XRefObject[] objects) {
		if (objects != null && objects.length > 0) {
			try {
				_instance.lock.lock();
				for (int i = 0; i < objects.length; i++) {
					String part = objects[i].getParticipant().getName();
					__increment(ship, part, 1);
				}
			} finally {
				_instance.lock.unlock();
			}

		}
	}

	public void increment(MapEntry[] objects) {
		increment(null, objects);
	}

	public void increment(String ship, MapEntry[] objects) {
		if (objects != null && objects.length > 0) {
			try {
				_instance.lock.lock();
				for (int i = 0; i < objects.length; i++) {
					String part = objects[i].getObject().getParticipant()
							.getName();
					__increment(ship, part, 1);
				}
			} finally {
				_instance.lock.unlock();
			}

		}
	}

	/**
	 * Forces a non-positive delta: 3 gives -3, -1 stays -1 and 0 stays 0, so decrease works
	 * whether callers pass 1 or -1.
	 */
	private int neg(int deta) {
		return deta > 0 ? -deta : deta;
	}

	public void decrease(String ship, String participant, int deta) {
		increment(ship, participant, neg(deta));
	}

	/**
	 * Passes -1, which neg keeps as -1, lowering the participant's own count by one.
	 */
	public void decrease(String participant) {
		decrease(null, participant, -1);
	}

	public void decrease(List<MapEntry> mapEntry) {
		decrease(null, mapEntry);
	}

	public void decrease(String ship, List<MapEntry> mapEntry) {
		if (mapEntry != null && mapEntry.size() > 0) {
			try {
				_instance.lock.lock();
				for (int i = 0; i < mapEntry.size(); i++) {
					MapEntry me = mapEntry.get(i);
					String part = me.getObject().getParticipant().getName();
					// decrease takes the lock again inside this loop; the lock is reentrant, so
					// the same thread proceeds.
					decrease(ship, part, 1);
				}
			} finally {
				_instance.lock.unlock();
			}

		}
	}

	public void decrease(XRefObject[] objects) {
		decrease(null, objects);
	}

	public void decrease(String ship, XRefObject[] objects) {
		if (objects != null && objects.length > 0) {
			try {
				_instance.lock.lock();
				for (int i = 0; i < objects.length; i++) {
					String part = objects[i].getParticipant().getName();
					decrease(ship, part, 1);
				}
			} finally {
				_instance.lock.unlock();
			}

		}
	}

	public void decrease(MapEntry[] objects) {
		decrease(null, objects);
	}

	public void decrease(String ship, MapEntry[] objects) {
		if (objects != null && objects.length > 0) {
			try {
				_instance.lock.lock();
				for (int i = 0; i < objects.length; i++) {
					String part = objects[i].getObject().getParticipant()
							.getName();
					decrease(ship, part, 1);
				}
			} finally {
				_instance.lock.unlock();
			}

		}
	}

	/**
	 * Maps each participant name in the relationship to its count within it, with -1 where
	 * getCount cannot give one; a name listed twice keeps its last count.
	 */
	public Map<String, Integer> getRelationshipInstances(Relationship r) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		Collection<Relationship.ParticipantEntry> ps = r.getParticipantEntries();
		for (Relationship.ParticipantEntry p : ps) {
			map.put(p.getParticipant().getName(),
					getCount(r.getName(), p.getParticipant().getName()));
		}
		return map;
	}

}

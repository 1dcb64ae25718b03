/*
 * Keeps up to a fixed number of items in a ring, with hitPosition marking the newest item. add
 * appends until the list is full and then overwrites the oldest slot. getFromIndex reads backwards
 * from the newest item, and removeOld drops the oldest items after rotating the ring into
 * oldest-first order.
 */
package com.tibco.solution.webui.log.context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * <p>
 * title : DataCircleQueue
 * <p>
 * description : 循环队列
 *
 * @param <T>
 */
public class DataCircleQueue<T> {
	/**
	 * Index of the newest item; -1 while the queue is empty.
	 */
	protected int hitPosition = -1;
	protected int maxlength;
	protected List<T> list = null;

	protected DataCircleQueue() {
	}

	public DataCircleQueue(int space) {
		if (space < 10)
			space = 30;
		maxlength = space;
		list = new ArrayList<T>(space);
	}

	public void add(T t) {
		// With capacity 30, after 30 adds hit is 29, so the 31st add wraps hit to 0 and overwrites
		// the oldest item there.
		checkhit();
		if (list.size() < maxlength) {
			list.add(t);
			hitPosition = list.size() - 1;
		} else if (hitPosition > -1 && hitPosition < list.size()) {
			list.set(hitPosition, t);
		}
	}

	@Deprecated
	public T get(int n) {
		return list.get(n);
	}

	public List<T> getFromIndex(int length, int startIndex) {
		if ((list.size() != 30) && list.size() <= startIndex)
			return new ArrayList<T>();
		if (list.size() > startIndex + length) {
			return _doGetFromIndex(length, startIndex);
		} else {
			return _doGetFromIndex(list.size() - startIndex, startIndex);
		}
	}

	/**
	 * Walks backwards from hit minus startIndex, wrapping to the end: with 30 items, hit 5 and
	 * startIndex 8 it starts at 27, so results come newest first.
	 */
	private List<T> _doGetFromIndex(int length, int startIndex) {
		int o = hitPosition;
		o = o - startIndex;
		if (o < 0) {
			o = list.size() + o;
		}
		List<T> result = new ArrayList<T>();
		for (int i = 0; i < length; i++) {
			if (o < 0)
				o = list.size() - 1;
			result.add(list.get(o));
			o--;
		}
		return result;
	}

	/**
	 * 删除比较old的数据
	 * 
	 * @param old
	 */
	public void removeOld(int old) {
		synchronized(this){
		boolean over = list.size() == maxlength;
		if (over) {
			// Rotating by size-1-hit moves the newest item to the last index, so index 0 holds the
			// oldest and each removal below takes index 0.
			Collections.rotate(list, list.size() - 1 - hitPosition);
			hitPosition = list.size() - 1;
		}
		for (int i = 0; i < old; i++) {
			if (over) {
				int temp = hitPosition + (i + 1);
				if (temp >= list.size())
					temp = 0;
				try {
					list.remove(temp);
				} catch (Exception e) {
				}
			} else {
				try {
					list.remove(0);
				} catch (Exception e) {
				}
			}

			hitPosition--;
		}
		}
	}

	public T[] toArray(T[] a) {
		return list.toArray(a);
	}

	public int size() {
		return list.size();
	}

	private void checkhit() {
		hitPosition++;
		if (hitPosition >= maxlength)
			hitPosition = 0;
	}

	@Deprecated
	public int getHit() {
		return hitPosition;
	}
}

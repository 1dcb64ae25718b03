/*
 * Holds users in two maps that are both keyed by the lowercased user name, so lookups ignore
 * letter case. One lock guards every read and write. values returns a copy, so callers can iterate
 * it without holding the lock. toElement builds the users element that UserCache writes to disk.
 */
package com.tibco.solution.webui.userrole.infocache;

import com.tibco.solution.webui.permission.info.ElementInterface;
import com.tibco.solution.webui.userrole.info.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class UserInfoCache implements ElementInterface {
	private Lock lock = new ReentrantLock();
	
	/**
	 * put fills this map using the lowercased user name as the key; getById matches its lowercased
	 * argument against those keys.
	 */
	private Map<String, UserInfo> userids = new HashMap<String, UserInfo>();
	/**
	 * The TreeMap keeps entries sorted by lowercased name, which sets the order values returns.
	 */
	private Map<String, UserInfo> usernames = new TreeMap<String, UserInfo>();

	public void clear() {
		try {
			lock.lock();
			userids.clear();
			usernames.clear();
		} finally {
			lock.unlock();
		}
	}
	
	private String toLowerCase(String str) {
		return (str == null) ? null : str.toLowerCase(); 
	}

	public void put(UserInfo userInfo) {
		// A user without a name is skipped silently, because the name is the only key.
		if (userInfo == null || userInfo.getUser_name() == null) return;
		try {
			lock.lock();
			userids.put(toLowerCase(userInfo.getUser_name()),userInfo);
			usernames.put(toLowerCase(userInfo.getUser_name()), userInfo);
		} finally {
			lock.unlock();
		}
	}
	
	public void remove(UserInfo userInfo) {
		if (userInfo == null || userInfo.getUser_name() == null) return;
		try {
			lock.lock();
			userids.remove(toLowerCase(userInfo.getUser_name()));
			usernames.remove(toLowerCase(userInfo.getUser_name()));
		} finally {
			lock.unlock();
		}
	}

	public Collection<UserInfo> values() {
		try {
			lock.lock();
			return new ArrayList<UserInfo>(usernames.values());
		} finally {
			lock.unlock();
		}
	}
	
	public UserInfo getById(String userId) {
		try {
			lock.lock();
			return userids.get(toLowerCase(userId));
		} finally {
			lock.unlock();
		}
	}
	
	public UserInfo getByName(String userName) {
		try {
			lock.lock();
			return usernames.get(toLowerCase(userName));
		} finally {
			lock.unlock();
		}
	}
	
	@Override
	public Element toElement() {
		Element element = DocumentHelper.createElement("users");
		try {
			lock.lock();
			// Iterates the HashMap, so the order of user elements in the output is not defined.
			for (ElementInterface userInfo : userids.values()) {
				element.add(userInfo.toElement());
			}
		} finally {
			lock.unlock();
		}
		return element;
	}
}

/*
 * Keeps live login sessions and pending random-value checks in two concurrent maps keyed by
 * session id, inside one eagerly created singleton. login adds an entry with fresh login and
 * activity times, updateUserExpireTime refreshes the activity time, and logout removes the entry.
 * logValidation stores a random value that matchRandom later consumes. A monitor thread started in
 * the constructor evicts timed-out entries, and one lock serializes its sweeps with the writers.
 */
package com.tibco.solution.webui.userrole;

import com.tibco.solution.webui.permission.info.MonitorThread;
import com.tibco.solution.webui.schemacontainer.DataSourceCenter;
import com.tibco.solution.webui.userrole.info.UserInfo;
import com.tibco.solution.webui.util.SmapperConstants;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.log4j.Logger;

class UserSessionBean {

	/**
	 * Maps session id to the logged-in user; the two timestamps on each value decide when the
	 * monitor evicts it.
	 */
	private Map<String, UserInfo> users = new ConcurrentHashMap<String, UserInfo>();
	/**
	 * Maps session id to a UserInfo that serves only as a holder for a random value and its
	 * creation time until matchRandom takes it.
	 */
	private Map<String, UserInfo> tempUsers = new ConcurrentHashMap<String, UserInfo>();	

	private Lock lock = new ReentrantLock();

	private static UserSessionBean usb = new UserSessionBean();

	private static Logger _log = Logger.getLogger(UserSessionBean.class);	
	
	private UserSessionBean() {

		// Runs until isContinue() turns false, alternating a sweep done under the lock with a wait
		// of roughly 35 seconds.
		new MonitorThread("monitor_" + this.getClass().getName() + "_thread") {

			@Override
			public void run() {

				while(isContinue()){
					
					try{

						lock.lock();
						
						long currenttime = System.currentTimeMillis();
						
						//check session timestamp
						UserInfo userinfo = null;
						Iterator<String> itrsessionid = usb.users.keySet().iterator();
						// A user is removed if idle for SESSION_TIMEOUT_Mill or if logged in for
						// SESSION_SINGLE_TIMEOUT_Mill. Removing while iterating is allowed by
						// ConcurrentHashMap's weakly consistent iterators, and a second remove of
						// the same id does nothing.
						while(itrsessionid.hasNext()){

							String sessionid = itrsessionid.next();
							userinfo = usb.users.get(sessionid);
							
							//check last operation time is timeout
							if(currenttime - userinfo.getTimestamp() >=SmapperConstants.SESSION_TIMEOUT_Mill) 
								usb.users.remove(sessionid);

							//check login is timeout
							if(currenttime - userinfo.getLogintime() >= SmapperConstants.SESSION_SINGLE_TIMEOUT_Mill) 
								usb.users.remove(sessionid);		
						}						

						itrsessionid = usb.tempUsers.keySet().iterator();
						// A pending check survives only while younger than
						// SESSION_RANDOM_VALIDATION_TIMEOUT_MILL; an entry whose value is missing
						// is removed as well.
						while(itrsessionid.hasNext()){
							
							String sessionid = itrsessionid.next();
							userinfo = usb.tempUsers.get(sessionid);
							
							//check last operation time is timeout
							if(userinfo != null && currenttime - userinfo.getTimestamp() < SmapperConstants.SESSION_RANDOM_VALIDATION_TIMEOUT_MILL) continue;							

							usb.tempUsers.remove(sessionid);
						}

					}finally{
						lock.unlock();
					}
					
					//sleep about 35 seconds before the next check
					int i = 0;
					// Adds the configured sleep time until the total passes 35000 ms, rereading it
					// on each pass. With 1000 ms the counter is checked at 0, 1000 … 35000 and
					// breaks at 36000, a wait of 36 seconds.
					while(isContinue()){
						
						int sleeptime = DataSourceCenter.getInstance().getSleepTime();
						
						if(i>35000) break;
						else i+=sleeptime;
						
						try {
							Thread.sleep(sleeptime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}					
				}
			}
		}.start();
	}
	
	public static UserSessionBean getInstance(){
		return usb;
	}


	/**
	 * Reads without taking the lock. A null sessionid makes ConcurrentHashMap.get throw
	 * NullPointerException, which is caught here, so the result is null.
	 */
	public UserInfo getUserInfo(String sessionid){
		UserInfo userinfo = null;
		try{
			userinfo = usb.users.get(sessionid);
		
		}catch(Exception e){
			e.printStackTrace();
		}
		return userinfo;
	}

	public void updateUserExpireTime(String sessionid){
		
		UserInfo userinfo = getUserInfo(sessionid);
		
		if(userinfo!=null){
			try{
				lock.lock();
				
				userinfo.setTimestamp(System.currentTimeMillis());
			}finally{
				lock.unlock();
			}
		}
	}
	
	/**
	 * Both times start equal. Arguments must be non-null because the map rejects null keys and
	 * values, and UserRoleFactory checks this before calling. The result is always true.
	 */
	public boolean login(String sessionid, UserInfo userInfo){

		try{
			lock.lock();
			
			long currenttime = System.currentTimeMillis();
			userInfo.setTimestamp(currenttime);
			userInfo.setLogintime(currenttime);
			
			_log.info(">>>>>>session login: " + userInfo.getUser_name());
			usb.users.put(sessionid, userInfo);
			
		}finally{
			lock.unlock();
		}
		
		return true;
	}
	
	/**
	 * Removes the session under the lock. The log shows an empty name when the id had no session,
	 * and any exception from the removal is swallowed.
	 */
	public void logout(MultivaluedMap<String, String> queryParameters, String sessionid){
		if(sessionid==null) return;
		try{
			lock.lock();
			UserInfo userinfo = null;
			try{
				userinfo = usb.users.remove(sessionid);
				
				_log.info(">>>>>>session logout: " + (userinfo==null?"":userinfo.getUser_name()));
				
			}catch (Exception e){}
			
		}
		finally{
			lock.unlock();
		}
	}

	/**
	 * Reuses an existing pending entry for the session, so a second call replaces the random value
	 * and restarts its timeout rather than adding another entry.
	 */
	public void logValidation(String sessionid, String random) {
		
		UserInfo userInfo = usb.tempUsers.get(sessionid);
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		userInfo.setTimestamp(System.currentTimeMillis());
		userInfo.setJgpRadom(random);

		try{
			lock.lock();
			usb.tempUsers.put(sessionid, userInfo);
			
		}finally{
			lock.unlock();
		}		
	}

	/**
	 * Removes the pending entry before comparing, so one stored value answers at most one check,
	 * whether it matches or not. The comparison ignores case, so a stored "Ab3x" matches "aB3X",
	 * but only while the entry is younger than the validation timeout.
	 */
	public boolean matchRandom(String sessoinId, String jpgRandom) {
		boolean b = false;
		
		if(sessoinId ==null) return b;
		
		UserInfo userInfo = null;
		try{
			lock.lock();
			
			userInfo = usb.tempUsers.remove(sessoinId);
		}finally{
			lock.unlock();
		}
		
		if (userInfo == null)
			return b;
		
		if (System.currentTimeMillis() - userInfo.getTimestamp() < SmapperConstants.SESSION_RANDOM_VALIDATION_TIMEOUT_MILL)
			if (jpgRandom != null && jpgRandom.toLowerCase().equals(userInfo.getJgpRadom().toLowerCase())) 
				b = true;
		
		return b;
	}
}

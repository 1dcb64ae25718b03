/*
 * Gives the web layer one static entry point, and every call is forwarded. User records go to the
 * UserCache instance, role lookups to RoleFactory, relationship and participant metadata to
 * MetadataFactory, and session state to UserSessionBean. UserSessionBean is package-private, so
 * code outside this package reaches sessions only through here. No state is kept in this class.
 * The session methods add null guards before delegating, while the metadata methods let
 * XRefException propagate unchanged.
 */
package com.tibco.solution.webui.userrole;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.solution.webui.ermodel_metadata.MetadataFactory;
import com.tibco.solution.webui.role.RoleFactory;
import com.tibco.solution.webui.role.info.RoleInfo;
import com.tibco.solution.webui.schemacontainer.DataSourceCenter;
import com.tibco.solution.webui.userrole.info.UserInfo;
import com.tibco.solution.webui.userrole.infocache.UserCache;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;

public class UserRoleFactory {

	/**
	 * Returns whatever the cache reports for the create; no validation happens here, so duplicate
	 * or null handling is decided by UserCache.
	 */
	public static boolean createUserInfo(UserInfo userinfo) {
		return UserCache.getInstance().createUserInfo(userinfo);
	}

	public static Collection<UserInfo> lookupAllUser() {
		return UserCache.getInstance().lookupAllUser();
	}

	public static UserInfo lookupUserInfo(String userId) {
		return UserCache.getInstance().lookupUserInfo(userId);
	}
	
	public static UserInfo lookupUserInfoByName(String username) {
		return UserCache.getInstance().lookupUserInfoByName(username);
	}	

	public static boolean updateUserInfo(UserInfo userinfo) {
		return UserCache.getInstance().updateUserInfo(userinfo);
	}

	public static boolean deleteUserInfo(UserInfo userinfo) {
		return UserCache.getInstance().deleteUserInfo(userinfo);
	}

	public static boolean deleteUserInfos(List<UserInfo> userinfos) {
		return UserCache.getInstance().deleteUserInfos(userinfos);
	}
	
	/**
	 * Role lookups pass straight to RoleFactory with no filtering or caching in between.
	 */
	public static Collection<RoleInfo> lookupRoleNames(){
		return RoleFactory.lookupRoleNames();
	}
	
	public static RoleInfo lookupRoleInfo(String roleId){
		return RoleFactory.lookupRoleInfo(roleId);
	}
	
	public static RoleInfo lookupRoleInfoByName(String roleName){
		return RoleFactory.lookupRoleInfoByName(roleName);
	}	
	
	/**
	 * The relationship and participant settings below are plain passthroughs; any XRefException
	 * raised by MetadataFactory reaches the caller untouched.
	 */
	public static void setDefaultRelationship(String relationship_name, String relationship_type) throws XRefException {
		MetadataFactory.setDefaultRelationship(relationship_name, relationship_type);
	}
	public static void setDefaultEntity(String entity_name) throws XRefException {
		MetadataFactory.setDefaultEntity(entity_name);
	}	
	public static void setDefaultParticipant(String relationship_name, String participant_name, String relationship_type) throws XRefException{
		MetadataFactory.setDefaultParticipant(relationship_name, participant_name, relationship_type);
	}
	public static String getDefaultRelationship(String relationship_type) throws XRefException {
		return MetadataFactory.getDefaultRelationship(relationship_type);
	}
	
	public static String getDefaultParticipant(String relationship_name) throws XRefException {
		return MetadataFactory.getDefaultParticipant(relationship_name);
	}
	
	public static String getPartFieldsOrder(String relationship_name, String participant_name) throws XRefException{
		return MetadataFactory.getPartFieldsOrder(relationship_name,participant_name);
	}
	public static void setPartFieldsOrder(String relationship_name, String participant_name, String order, boolean check) throws XRefException {
		MetadataFactory.setPartFieldsOrder(relationship_name,participant_name,order,check);
	}	
	public static void updatePartDisplayName(Relationship rs, Map<String, String> settings) throws XRefException{
		MetadataFactory.updatePartDisplayName(rs, settings);
	}	
	public static  void updateRelationshipDisplayName(Map<String, String> settings) throws XRefException {
		MetadataFactory.updateRelationshipDisplayName(settings);
	}
	
	public static String getPartDisplayName(String relationship_name, String participant_name) throws XRefException {
		return MetadataFactory.getPartDisplayName(relationship_name, participant_name);
	}

	public static String getRelationshipDisplayName(String relationship_name) throws XRefException {
		return MetadataFactory.getRelationshipDisplayName(relationship_name);
	}
	public static List<String> getPartFieldsOrderSet( String relationship_name, String participant_name) throws XRefException {
		return MetadataFactory.getPartFieldsOrderSet( relationship_name, participant_name);
	}

	public static List<String> getKeyPartNamesByParticipant_name(String participant_name) throws XRefException{
		return MetadataFactory.getKeyPartNamesByParticipant_name(participant_name);
	}
	/**
	 * The null guard matters because the session map is a ConcurrentHashMap, which rejects null
	 * keys; a null id returns null here before reaching that map.
	 */
	public static UserInfo getUserInfo(String sessionid) {

		if (sessionid == null) return null;

		return UserSessionBean.getInstance().getUserInfo(sessionid);
	}

	/**
	 * If either argument is null the result is false and the session map is untouched; otherwise
	 * login stamps both the login and last-activity times and always reports true.
	 */
	public static boolean login(String sessionid, UserInfo userInfo) {
		
		if (sessionid == null) return false;
		if (userInfo == null) return false;		
		
		return UserSessionBean.getInstance().login(sessionid, userInfo);
	}

	/**
	 * In the develop environment logout does nothing, so the session stays until the monitor
	 * thread's timeouts evict it.
	 */
	public static void logout(MultivaluedMap<String, String> queryParameters, String sessionid) {

		if(DataSourceCenter.getInstance().isDevelopEnv()) return;
		
		if (sessionid == null) return;

		UserSessionBean.getInstance().logout(queryParameters, sessionid);
	}

	/**
	 * Stores the random value under this session in a separate pending map, together with the
	 * current time. It must precede matchJpgRandom, which removes that entry, so each stored value
	 * can be matched at most once.
	 */
	public static void logJpgRandom(String sessionid, String random) {

		UserSessionBean.getInstance().logValidation(sessionid, random);
	}

	public static boolean matchJpgRandom(String sessionid, String random) {

		return UserSessionBean.getInstance().matchRandom(sessionid, random);
	}

	/**
	 * Refreshes only the last-activity time and leaves the login time as it was. A session
	 * therefore still ends once the single-session timeout, measured from login, has passed,
	 * however active the user is.
	 */
	public static void updateUserExpireTime(String sessionid) {

		UserSessionBean.getInstance().updateUserExpireTime(sessionid);
	}	
}

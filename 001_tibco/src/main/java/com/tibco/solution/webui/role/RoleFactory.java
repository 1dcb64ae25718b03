/*
 * Offers static role lookups by id, by name and as a whole collection, each delegating to the
 * shared UserRolePermissionCache singleton, so results reflect whatever that cache holds at call
 * time.
 */
package com.tibco.solution.webui.role;

import com.tibco.solution.webui.permission.cache.UserRolePermissionCache;
import com.tibco.solution.webui.role.info.RoleInfo;

import java.util.Collection;

public class RoleFactory {
	
	public static Collection<RoleInfo> lookupRoleNames() {
		return UserRolePermissionCache.getInstance().lookupRoleNames();
	}
	
	public static RoleInfo lookupRoleInfo(String roleid) {
		return UserRolePermissionCache.getInstance().lookupRoleInfo(roleid);
	}

	/**
	 * IDではなくnameで検索する
	 * @param roleName
	 */
	public static RoleInfo lookupRoleInfoByName(String roleName) {
		return UserRolePermissionCache.getInstance().lookupRoleInfoByName(roleName);
	}
}

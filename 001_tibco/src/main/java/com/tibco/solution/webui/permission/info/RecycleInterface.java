package com.tibco.solution.webui.permission.info;

import com.tibco.solution.webui.userrole.info.UserInfo;

/**
 * Frees data that is no longer used for the given user.
 */
public interface RecycleInterface
{
	/**
	 * recycle all information which is(are) no longer used.
	 * 
	 * @param currentUser the current user
	 */
	void recycle(final UserInfo currentUser);

}

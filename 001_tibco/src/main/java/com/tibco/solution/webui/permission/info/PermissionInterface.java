/*
 * Read, write and combined access checks, implemented by PermissionInfo.
 */
package com.tibco.solution.webui.permission.info;

public interface PermissionInterface
{
	boolean canRead();
	boolean canWrite();
	boolean hasPermission();
}

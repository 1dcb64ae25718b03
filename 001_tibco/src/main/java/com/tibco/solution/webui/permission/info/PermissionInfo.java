/*
 * Holds a single permission string read case-insensitively: R grants read, W grants write, and any
 * other value grants neither.
 */
package com.tibco.solution.webui.permission.info;

public class PermissionInfo implements PermissionInterface
{
	protected String permission;
	
	public PermissionInfo() {
		super();
	}
	public PermissionInfo(final String permission)
	{
		super();
		this.permission = permission;
	}

	/**
	 * Unset reads as N; other values come back upper-cased, e.g. w gives W.
	 */
	public String getPermission() {
		if(permission == null)
			return "N";
		return this.permission.toUpperCase();
	}
	
	public void setPermission(final String permission) {
		this.permission = permission;
	}

	public void setReadPermission() {
		this.setPermission("R");
	}
	
	public void setWritePermission() {
		this.setPermission("W");
	}
	public boolean canRead()
	{
		return this.permission != null && "R".equals(this.permission.toUpperCase());
	}
	public boolean canWrite()
	{
		return this.permission != null && "W".equals(this.permission.toUpperCase());
	}
	
	public boolean hasPermission() {
		// True for R or W, so a writer also counts as having permission.
		return this.canRead() || this.canWrite();
	}
	

}

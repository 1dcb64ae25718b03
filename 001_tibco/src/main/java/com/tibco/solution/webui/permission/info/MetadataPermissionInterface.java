/*
 * Permission check by metadata name, visible only within this package.
 */
package com.tibco.solution.webui.permission.info;

interface MetadataPermissionInterface
{
	boolean hasPermission(final String metadataName);
}

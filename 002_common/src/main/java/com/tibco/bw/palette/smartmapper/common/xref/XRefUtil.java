package com.tibco.bw.palette.smartmapper.common.xref;

import com.tibco.bw.palette.smartmapper.common.sdk.tools.MGUIDGenerator;

/**
 * shared utilities for the X-Ref mapping repository
 *
 */
public final class XRefUtil 
{
	/**
	 * Shared by the factory and extract tables; every GUID in this package comes from this one
	 * instance.
	 */
	public final static MGUIDGenerator s_GUIDGenerator = new MGUIDGenerator();
}

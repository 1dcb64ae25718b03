/*
 * Wraps one string; toString returns it unchanged, null included.
 */
package com.tibco.bw.palette.smartmapper.common.sdk.tools;

public class MGUID {

	String value;
	
	public MGUID (String value) 
	{
		this.value = value;
	}
	
	public String toString() 
	{
		return value;
	}
}

/*
 * Single-method contract: copyTo receives a target of the type parameter.
 */
package com.tibco.solution.webui.permission.info;

public interface CopyInterface<T>
{
	void copyTo(T obj);
}

package com.tibco.solution.webui.permission.info;

/**
 * Target of an XML save; the save may happen later.
 */
interface FlushToXmlFile
{
	/**
	 *  may do not immediately  flush .
	 */
	void flushToFile();
}

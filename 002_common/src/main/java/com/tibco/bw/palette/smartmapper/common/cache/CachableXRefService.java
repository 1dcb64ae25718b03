/*
 * An XRefService that accepts a cache and reports expired objects. ASCachedXRefService hands it
 * its cache at construction.
 */
package com.tibco.bw.palette.smartmapper.common.cache;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefService;

import java.util.Iterator;

public interface CachableXRefService extends XRefService {
	public void setCache(XRefCache cache) throws XRefException;
	
	public Iterator getExpiredObjects() throws XRefException;
}

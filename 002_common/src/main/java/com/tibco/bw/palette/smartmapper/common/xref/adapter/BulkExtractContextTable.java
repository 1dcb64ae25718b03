package com.tibco.bw.palette.smartmapper.common.xref.adapter;

import com.tibco.bw.palette.smartmapper.common.sdk.tools.MGUIDGenerator;
import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractContext;
import com.tibco.bw.palette.smartmapper.common.xref.XRefUtil;

import java.util.Hashtable;

/**
 * Keeps two maps in step, context to id and id to context; every change must touch both.
 */
public class BulkExtractContextTable implements Cloneable 
{
	/** map contexts to extract ids */
	private Hashtable contextToId = new Hashtable();
	/** map extract ids to contexts */
	private Hashtable idToContext = new Hashtable();

	/** generates GUIDs to use as extract ids */
	private MGUIDGenerator guidGen = XRefUtil.s_GUIDGenerator;

	/**
	 * Lookup up the extract id for a given context, creating
	 * one if necessary.
	 * 
	 * @param context the xref bulk extract context
	 * @return the internal extraction id
	 */
	public String getExtractId( BulkExtractContext context )
	{	
		// Lookup relies on the context's equals and hashCode.
		String id = (String) contextToId.get( context );
		if( id == null )
		{	id = guidGen.newGUID().toString();
			putContext( id, context ); }
		
		return id;
	}
	
	/**
	 * Lookup bulk extract context for a given extract id.
	 * 
	 * @param id the xref internal extraction id
	 * @return bulk extract context
	 */
	public BulkExtractContext getContext( String id )
	{	
		BulkExtractContext ctx = (BulkExtractContext) idToContext.get( id );
		return ctx;
	}
	
	public void clearStaleEntries()
	{
		
	}
	
	public boolean contains( BulkExtractContext context )
	{	
		boolean result = contextToId.containsKey( context );
		return result;
	}
	
	/**
	 * Add a new extract id/context mapping
	 * 
	 * @param id internal xref extraction id
	 * @param context respective extraction context
	 */
	public void putContext( String id, BulkExtractContext context )
	{	
		// Putting an existing context under a new id leaves the old id mapped to that context.
		contextToId.put( context, id );
		idToContext.put( id, context );
	}
	
	@Override
	public Object clone()
	{	
		// Shallow copy: the maps are new but the contexts are shared with the original.
		BulkExtractContextTable result = new BulkExtractContextTable();
		result.contextToId.putAll( contextToId );
		result.idToContext.putAll( idToContext );
		
		return result;
	}
	
	public void cleanup()
	{	
		contextToId.clear();
		idToContext.clear();
	}
	
	/**
	 * Remove an extract id and respective context
	 * 
	 * @param context the xref bulk extract context
	 * @param id the xref internal extract id
	 */
	public void remove( BulkExtractContext context, String id )
	{	
		// The context and id are removed separately, so passing an unmatched pair leaves the maps
		// out of step.
		contextToId.remove( context );
		idToContext.remove( id );
	}
}

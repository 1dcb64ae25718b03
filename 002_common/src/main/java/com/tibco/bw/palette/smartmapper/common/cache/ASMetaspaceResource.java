/*
 * Pools ActiveSpaces Metaspace connections in a static map keyed by metaspace name, discovery URL
 * and listen URL. getMetaspace connects on the first request for a key and reuses that connection
 * afterwards. checkMetaspace uses the same path to test settings.
 */
package com.tibco.bw.palette.smartmapper.common.cache;

import com.tibco.as.space.ASException;
import com.tibco.as.space.MemberDef;
import com.tibco.as.space.Metaspace;

import java.util.HashMap;

public class ASMetaspaceResource {
	
	/**
	 * Connect timeout in milliseconds, here 20 seconds.
	 */
	private static final int AS_CONNECT_TIMEOUT = 20 * 1000;

	private Metaspace metaSpace;

	/**
	 * Shared by all instances. ASUtils.release empties the whole map.
	 */
	public static HashMap<String, Metaspace> metaSpacePool = new HashMap<String, Metaspace>(); 
	
	private static ASMetaspaceResource metaSpaceResource = null;
	
	private ASMetaspaceResource() {
	}
	
	public static ASMetaspaceResource getInstance() {
		if (metaSpaceResource == null) {
			return new ASMetaspaceResource();
		}
		return metaSpaceResource;
	} 
	  
	public Metaspace getMetaspace(RelationshipASCache asCacheProperties) throws ASException {
		String metaSpaceKey = getMetaspaceCacheKey(asCacheProperties);
	  // Lookup and connect happen under the pool lock, so concurrent callers with the same
	  // settings open one connection.
	  synchronized (metaSpacePool) {
		metaSpace = metaSpacePool.get(metaSpaceKey);
    		if (metaSpace == null) {
    	    try {
    	        MemberDef memeberDef = MemberDef.create("", asCacheProperties.getDiscoveryURL(), asCacheProperties.getListenURL());
    	        memeberDef.setConnectTimeout(AS_CONNECT_TIMEOUT);
    	        metaSpace = Metaspace.connect(asCacheProperties.getMetaspaceName(), memeberDef);
    	        metaSpacePool.put(metaSpaceKey, metaSpace);
    	    } catch (NoClassDefFoundError e) {
    	      throw e;
    	    } catch (ASException e) {
    	      // A timeout is recognised only by "connect_timeout" in the message. It is rethrown
    	      // with the same status and a clearer message.
    	      if (e.getMessage() != null && e.getMessage().indexOf("connect_timeout") > -1) {
    	        throw new ASException(e.getStatus(),"Connect to AS timeout. Please make sure the config is correct, then try again.",e);
    	      } else {
    	        throw e;
    	      }
    	    }
    		}
	  }
		return metaSpace;
	}
	
	/**
	 * Name "m", discovery "d" and listen "l" give "m|d|l". A null name becomes "null".
	 */
	public static String getMetaspaceCacheKey(RelationshipASCache asCacheProperties){
		return new StringBuilder(String.valueOf(asCacheProperties.getMetaspaceName())).append("|").append(asCacheProperties.getDiscoveryURL()).append("|").append(asCacheProperties.getListenURL()).toString();
	}
	
  /**
   * Connects once to test the settings, then releases a connection that this check made, which
   * also empties the whole pool; a pooled connection that others use stays open. AS errors come
   * back as RuntimeException.
   */
  public void checkMetaspace(RelationshipASCache asCacheProperties) {
  	Metaspace me = null;
  	boolean pooled;
  	synchronized (metaSpacePool) {
  		// Pool membership is checked before connecting, so only a connection that this call opened
  		// is released.
  		pooled = metaSpacePool.containsKey(getMetaspaceCacheKey(asCacheProperties));
  	}
		try {
			me = this.getMetaspace(asCacheProperties);
		} catch (ASException e) {
			throw new RuntimeException(e);
		} finally {
			try {
			  if (me != null && !pooled){ASUtils.release(me);}
		  } catch (ASException e) {}
		}
	}
}

/*
 * Holds the field names, unbounded capacity marker and eviction policy used when exporting space
 * definitions.
 */
package com.tibco.bw.sharedresource.smartmapper.design.xref.cache.export;

public class ExportSpaceDefConstants {
    final static String LINK_ID = "linkId";
    final static String REL_ID = "relId";
    final static Long UNBOUNDED_CAPACITY = -1L;
    final static String DEFAULT_EVICTION_POLICY = "LRU";
}

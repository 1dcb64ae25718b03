/*
 * Shared constants for the cross-reference settings: property tag names for the JDBC connection,
 * cache and space configuration, widget identifiers, export-file defaults, and default values that
 * pair with those tags. Interface fields are implicitly public, static and final, so classes read
 * them through the interface name or by implementing it. Some defaults exist both as an int and as
 * a String, and the string is derived from the int so the two cannot drift apart.
 */
package com.tibco.bw.palette.smartmapper.common.xref;

public interface ServiceConstants {
	//DB tags property
	public static final String DATABASE_TAG = "database";
	public static final String DRIVER_TAG = "jdbcDriver";
	public static final String URL_TAG = "jdbcURL";
	public static final String USER_TAG = "user";
	public static final String PASSWORD_TAG = "password";
	/**
	 * The value includes trailing spaces, so any lookup or comparison against it must use it
	 * unchanged rather than a trimmed form.
	 */
	public static final String PASSWORD_LABEL_NAME = "Password                ";
	
	public static final String POOL_SIZE_TAG = "connectionPoolSize";
	public static final String TIME_OUT_TAG = "loginTimeout";
	
	public static final String JDBC_SETTINGS_PROP = "jdbcSettings";
	
	public static final String CACHE_TYPE = "cacheType";
	public static final String CACHE_ENABLED_TAG = "cacheEnabled";
	public static final String CACHE_MAX_SIZE_TAG = "cacheMaxSize";
	public static final String CACHE_SYNC_INTERVAL_SECS_TAG = "cacheSyncIntervalSecs";
	public static final String CACHE_RELATIONSHIP_CAPACITY_TAG = "relationshipCapacity";
	public static final String CACHE_REPLICATION_ALL_TAG = "replicationAllEnabled";
	public static final String EXPORT_BUTTON = "exportButton";
	public static final String TEST_CONEECTION_BUTTON = "testConnectionButton";

	/**
	 * DEFAULT_EXPORT_SAPCE_FILE_NAME ends with DEFAULT_EXPORT_SAPCE_FILE_EXTENTION_NAME, and the
	 * description pattern matches that same extension.
	 */
	public static final String DEFAULT_EXPORT_SAPCE_FILE_DESCRIPTION_NAME = "*.xml";
	public static final String DEFAULT_EXPORT_SAPCE_FILE_NAME = "spaces.xml";
	public static final String DEFAULT_EXPORT_SAPCE_FILE_EXTENTION_NAME = ".xml";
	public static final String DEFAULT_METASPACE_NAME = "ms";
	//Default values
	public static final int DEFAULT_POOL_SIZE = 10;
	/**
	 * Built by Integer.toString when the interface initializes, so it yields "10" but is not a
	 * compile-time constant and cannot serve as a switch case label; changing DEFAULT_POOL_SIZE
	 * changes it too.
	 */
	public static final String DEFAULT_POOL_SIZE_AS_STR = Integer.toString(ServiceConstants.DEFAULT_POOL_SIZE);
	public static final int DEFAULT_TIME_OUT = 10;
	public static final String DEFAULT_TIME_OUT_AS_STR = Integer.toString(ServiceConstants.DEFAULT_TIME_OUT);
	public static final int DEFAULT_CACHE_MAX_SIZE = 50000;
	public static final String DEFAULT_CACHE_MAX_SIZE_AS_STR = Integer.toString(ServiceConstants.DEFAULT_CACHE_MAX_SIZE);
	public static final int DEFAULT_CACHE_SYNC_INTERVAL = 600;
	public static final int DEFAULT_BATCH_SIZE = 0;
	/**
	 * DEFAULT_CACHE_TYPE holds the same string as the first entry of LOCAL_CACHE_TYPE and
	 * AS_AND_LOCAL_CACHE_TYPE, and ACTIVESPACES_CACHE_TYPE matches the second entry of
	 * AS_AND_LOCAL_CACHE_TYPE.
	 */
	public static final String DEFAULT_CACHE_TYPE = "LOCAL";
	public static final String ACTIVESPACES_CACHE_TYPE = "ACTIVESPACES";
	public static final String CACHE_XML_NS = "http://www.tibco.com/namespaces/tnt/plugins/caching";
	public static final String CACHE_XINODE = "CacheXiNode";
	
	public static final String METASPACE_NAME = "metaspaceName";
	public static final String DISCOVERY_URL = "discoveryURL";
	public static final String LISTEN_URL = "listenURL";
	/**
	 * DEFAULT_RELATIONSHIP_CAPACITY and REPLICATION_ALL share the value -1, and NO_REPLICATION
	 * shares 0 with DEFAULT_REPLICATION, so these cannot be told apart by value alone.
	 */
	public static final int DEFAULT_RELATIONSHIP_CAPACITY = -1;
	public static final int NO_REPLICATION = 0;
	public static final int REPLICATION_ALL = -1;
	public static final String DEFAULT_REPLICATION_POLICY = "SYNC";
	public static final String DEFAULT_EVICTION_POLICY = "NONE";
	public static final String DEFAULT_PERSISTENCE_TYPE = "NONE";
	public static final String DEFAULT_PERSISTENCE_POLICY = "SYNC";
	public static final int DEFAULT_MIN_SEEDER_COUNT = 1;

	public static final String RELATIONSHIP_NAME = "relationshipName";
	public static final String CAPACITY = "Capacity";		
	public static final String REPLICATION = "replication";
	public static final String DISTRIBUTE = "distribute";
	public static final String SPACEWAIT = "SpaceWait";
	public static final String READTIMEOUT = "ReadTimeout";
	public static final String WRITETIMEOUT = "WriteTimeout";
	public static final String DISTRIBUTION_ROLE = "distributionRole";
	public static final String REPLICATION_POLICY = "ReplicatioinPolicy";
	public static final String EVICTION_POLICY = "EvictionPolicy";
	public static final String PERSISTENCE_TYPE = "PersistenceType";
	public static final String PERSISTENCE_POLICY = "PersistencePolicy";
	public static final String MIN_SEEDER_COUNT = "MinSeederCount";
	
	
	public static final int DEFAULT_REPLICATION = 0;
	public static final String DEFAULT_DISTRIBUTE = "DISTRIBUTED";
	/**
	 * Declared long, so assigning any of these three to an int needs an explicit cast.
	 */
	public static final long DEFAULT_SPACEWAIT = 60000;
	public static final long DEFAULT_READTIMEOUT = 60000;
	public static final long DEFAULT_WRITETIMEOUT = 60000;
	/**
	 * DEFAULT_DISTRIBUTIONROLE holds the same string as DISTRIBUTION_ROLE_SEEDER.
	 */
	public static final String DEFAULT_DISTRIBUTIONROLE = "SEEDER";
	public static final String DISTRIBUTION_ROLE_LEECH = "LEECH";
	public static final String DISTRIBUTION_ROLE_SEEDER = "SEEDER";
	 
    /**
     * The final modifier fixes only the array reference; the elements stay writable, and every
     * reader sees the same array instance.
     */
    public static final String[] LOCAL_CACHE_TYPE = new String[] {"LOCAL"};
    public static final String[] AS_AND_LOCAL_CACHE_TYPE = new String[] {"LOCAL","ACTIVESPACES"};
		
	/**
	 * NAME ("Name") and ATTRIBUTE_NAME ("name") differ only in case, so any match against them
	 * must be case-sensitive to tell them apart.
	 */
	public static final String 	NAME = "Name" ;
	public static final String 	TYPE = "Type" ;
	public static final String 	NULL_ABLE = "Nullable" ;
	public static final String 	INDEX_TYPE = "IndexType" ;
	public static final String 	FIELD_NAMES = "FieldNames" ;
	public static final String SPACES = "spaces";
	public static final String SPACE = "space";
	public static final String ATTRIBUTE_NAME = "name";
	public static final String DISTRIBUTION_POLICY = "DistributionPolicy";
	public static final String REPLICATION_COUNT = "ReplicationCount";
	public static final String FIELD_DEF = "FieldDef";
	public static final String KEY_DEF = "KeyDef";
	public static final String INDEX_DEF = "IndexDef";
	public static final String ROW = "row";
	public static final String BUTTON_RESET = "reset";
}

/*
 * Holds the model's labels and messages as public static fields that Eclipse NLS fills from a
 * properties bundle when the class loads; callers read the fields directly.
 */
package com.tibco.bw.sharedresource.smartmapper.model.helper;

import org.eclipse.osgi.util.NLS;

/**
 * The model's field labels and validation messages, read from messages.properties beside this
 * class.
 */
public class Messages extends NLS {

	/**
	 * Dotted base name; NLS resolves it to messages.properties in this package, and to locale
	 * variants such as messages_de.properties when they exist.
	 */
	private static final String BUNDLE_NAME = "com.tibco.bw.sharedresource.smartmapper.model.helper.messages"; //$NON-NLS-1$

	/**
	 * Each field is matched to the properties key with exactly the same name; a field whose key is
	 * missing is not left null but gets a text saying the message is missing.
	 */
	public static String APPLICATIONFOLDER_DESCRIPTION;
	public static String APPLICATIONFOLDER_NAME;
	public static String APPLICATION_DESCRIPTION;
	public static String APPLICATION_NAME;
	public static String ENTITY_DESCRIPTION;
	public static String ENTITY_NAME;
	public static String ENTITY_TIBCO_MANAGED_ENTITY;
	public static String ERMODEL_DESCRIPTION;
	public static String ERMODEL_ID_GENERATOR_CLASS;
	public static String ERMODEL_NAME;
	public static String ERROR_ALREADY_EXIST;
	public static String ERROR_NAME;
	public static String ERROR_PARTICIPANT_NAME;
	public static String JDBCSERVICE_ACTIVE;
	public static String JDBCSERVICE_AS_DISCOVERY_URL;
	public static String JDBCSERVICE_AS_DISTRIBUTIONROLE;
	public static String JDBCSERVICE_AS_LISTENURL;
	public static String JDBCSERVICE_AS_METANAME;
	public static String JDBCSERVICE_AS_REL_CAPACITY;
	public static String JDBCSERVICE_AS_REPLICATIONALL;
	public static String JDBCSERVICE_CACHEINTERVAL;
	public static String JDBCSERVICE_CACHETYPE;
	public static String JDBCSERVICE_CONNECTION_POOL_SIZE;
	public static String JDBCSERVICE_DATABASE;
	public static String JDBCSERVICE_ENABLECACHE;
	public static String JDBCSERVICE_ERMODEL;
	public static String JDBCSERVICE_JDBC_DRIVER_CLASS;
	public static String JDBCSERVICE_JDBC_URL_STRING;
	public static String JDBCSERVICE_LOGIN_TIMEOUT;
	public static String JDBCSERVICE_MAXNUMBEROFENTRIES;
	public static String JDBCSERVICE_NAME;
	public static String JDBCSERVICE_PASSWORD;
	public static String JDBCSERVICE_USER;
	public static String KEYPART_IS_REQUIRED;
	public static String KEYPART_KEY;
	public static String KEYPART_LENGTH;
	public static String KEYPART_NAME;
	public static String KEYPART_TYPE;
	public static String PARTICIPANT_CARDINALITY_IS_MANY;
	public static String PARTICIPANT_ENTITY;
	public static String PARTICIPANT_NAME;
	public static String RELATIONSHIPFOLDER_DESCRIPTION;
	public static String RELATIONSHIPFOLDER_NAME;
	public static String RELATIONSHIP_DESCRIPTION;
	public static String RELATIONSHIP_NAME;
	public static String RELATIONSHIP_RELATIONSHIP_TYPE;
	public static String XMLFILESERVICE_ACTIVE;
	public static String XMLFILESERVICE_DATAFILE;

	static {
		// Runs once when Messages is first used, so every field holds its text before any read;
		// NLS assigns only fields that are public, static and not final.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so only the static fields are ever used.
	 */
	private Messages() {
	}
}

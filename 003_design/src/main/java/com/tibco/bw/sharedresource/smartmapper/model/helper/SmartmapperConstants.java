/*
 * Builds one QName per ER model class from the model's namespace URI, the class name and the model
 * prefix.
 */
package com.tibco.bw.sharedresource.smartmapper.model.helper;

import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage;

import javax.xml.namespace.QName;

/**
 * The shared resource types of the ER model objects: the model namespace and the class name.
 */
public final class SmartmapperConstants {

	/**
	 * ENTITY_QNAME, for one, has namespace SmartmapperPackage.eNS_URI, local part "Entity" and
	 * prefix "smartmapper"; QName.equals ignores the prefix.
	 */
	public static final QName ERMODEL_QNAME = type("ERModel");
	public static final QName APPLICATIONS_QNAME = type("Applications");
	public static final QName APPLICATIONFOLDER_QNAME = type("ApplicationFolder");
	public static final QName APPLICATION_QNAME = type("Application");
	public static final QName ENTITY_QNAME = type("Entity");
	public static final QName KEYPART_QNAME = type("KeyPart");
	public static final QName RELATIONSHIPS_QNAME = type("Relationships");
	public static final QName RELATIONSHIPFOLDER_QNAME = type("RelationshipFolder");
	public static final QName RELATIONSHIP_QNAME = type("Relationship");
	public static final QName PARTICIPANT_QNAME = type("Participant");
	public static final QName STORAGES_QNAME = type("Storages");
	public static final QName JDBCSERVICE_QNAME = type("JdbcService");
	public static final QName XMLFILESERVICE_QNAME = type("XmlFileService");

	private SmartmapperConstants() {
	}

	private static QName type(String localPart) {
		// eNS_URI and eNS_PREFIX are compile-time constants, so these QNames are made without
		// initialising the EMF package.
		return new QName(SmartmapperPackage.eNS_URI, localPart, SmartmapperPackage.eNS_PREFIX);
	}
}

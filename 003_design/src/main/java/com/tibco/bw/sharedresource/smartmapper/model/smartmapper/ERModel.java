package com.tibco.bw.sharedresource.smartmapper.model.smartmapper;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The root of an ER model: the application tree, the relationship tree and the storage services.
 * The three containers always exist; the service lists delegate to {@link #getStorages()}.
 */
public interface ERModel extends EObject {

	/**
	 * This holds the application tree's root level; getAppAllForGenerator covers the nested
	 * folders too.
	 */
	Applications getApplications();

	/**
	 * This holds the relationship tree's root level; getRelAllForGenerator covers the nested
	 * folders too.
	 */
	Relationships getRelationships();

	/**
	 * The typed service lists delegate here. getService is read-only, so services are added
	 * through the typed lists.
	 */
	Storages getStorages();

	/** The JDBC services of {@link #getStorages()}. */
	EList<JdbcService> getJdbcService();

	/** The XML file services of {@link #getStorages()}. */
	EList<XmlFileService> getXmlFileService();

	/** The adapter services of {@link #getStorages()}. */
	EList<AdapterService> getAdapterService();

	/** All services (JDBC, then XML file, then adapter) as a read-only list. */
	EList<EObject> getService();

	/** Every application, in root and nested folders. */
	EList<Application> getAppAllForGenerator();

	/** Every entity of every application. */
	EList<Entity> getEntityAllForGenerator();

	/** Every relationship, in root and nested folders. */
	EList<Relationship> getRelAllForGenerator();

	/** Every application folder, nested ones included. */
	EList<ApplicationFolder> getAppFolderAllForGenerator();

	/** Every relationship folder, nested ones included. */
	EList<RelationshipFolder> getRelFolderAllForGenerator();

	/** The top level of the application tree: root folders, then root applications. */
	EList<EObject> getRootApplicationFolder();

	/** The top level of the relationship tree: root folders, then root relationships. */
	EList<EObject> getRootRelationshipFolder();

	/** The first application with this name, or null. */
	Application getApplicationByName(String name);

	/** The first entity with this name, or null. */
	Entity getEntityByName(String name);

	/** The first relationship with this name, or null. */
	Relationship getRelationshipByName(String name);
}

/*
 * Interface of the ER model's object factory, with one create method per model class and a shared
 * instance in eINSTANCE.
 */
package com.tibco.bw.sharedresource.smartmapper.model.smartmapper;

import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl.SmartmapperFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the objects of the ER model.
 */
public interface SmartmapperFactory extends EFactory {

	/**
	 * Set by SmartmapperFactoryImpl.init() when this interface is first initialised, so all
	 * callers share one factory.
	 */
	SmartmapperFactory eINSTANCE = SmartmapperFactoryImpl.init();

	/** A new ER model, with empty Applications, Relationships and Storages. */
	ERModel createERModel();

	Applications createApplications();

	ApplicationFolder createApplicationFolder();

	Application createApplication();

	Entity createEntity();

	KeyPart createKeyPart();

	Relationships createRelationships();

	RelationshipFolder createRelationshipFolder();

	Relationship createRelationship();

	Participant createParticipant();

	Storages createStorages();

	/**
	 * New services belong in a Storages list, which ERModel's service lists read.
	 */
	JdbcService createJdbcService();

	XmlFileService createXmlFileService();

	AdapterService createAdapterService();
}

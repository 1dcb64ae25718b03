/*
 * Turns an EClass of this package into a new, empty implementation object. create first checks
 * that the class belongs to the SmartmapperPackage singleton, then picks the typed create method
 * by the class name. Each name here must therefore match the name given to eClass() in
 * SmartmapperPackageImpl, and a class added there without a case here makes create throw. init
 * hands back the factory the package singleton carries, which SmartmapperPackageImpl's constructor
 * supplies as a new SmartmapperFactoryImpl.
 */
package com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl;

import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.AdapterService;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Application;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ApplicationFolder;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Applications;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ERModel;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Entity;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.JdbcService;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.KeyPart;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Participant;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationship;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.RelationshipFolder;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationships;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperFactory;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Storages;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.XmlFileService;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * Creates the model objects; {@link #create(EClass)} is what a resource uses when it loads a
 * file.
 */
public class SmartmapperFactoryImpl extends EFactoryImpl implements SmartmapperFactory {

	public static SmartmapperFactory init() {
		return (SmartmapperFactory) SmartmapperPackage.eINSTANCE.getEFactoryInstance();
	}

	@Override
	public EObject create(EClass eClass) {
		// The check is by identity, so a class with one of these names from another package skips
		// the switch and reaches the exception.
		if (eClass.getEPackage() == SmartmapperPackage.eINSTANCE) {
			// Names are compared case-sensitively; for example, a class named XmlFileService is
			// matched here and built by createXmlFileService.
			switch (eClass.getName()) {
			case "ERModel": return createERModel();
			case "Applications": return createApplications();
			case "ApplicationFolder": return createApplicationFolder();
			case "Application": return createApplication();
			case "Entity": return createEntity();
			case "KeyPart": return createKeyPart();
			case "Relationships": return createRelationships();
			case "RelationshipFolder": return createRelationshipFolder();
			case "Relationship": return createRelationship();
			case "Participant": return createParticipant();
			case "Storages": return createStorages();
			case "JdbcService": return createJdbcService();
			case "XmlFileService": return createXmlFileService();
			case "AdapterService": return createAdapterService();
			default: break;
			}
		}
		// Reached for a class of another package and for a name with no case above; nothing is
		// created then.
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
	}

	/**
	 * Each create method returns a new object with every feature unset; the implementation
	 * constructors are protected, so code outside this package creates objects through the
	 * factory.
	 */
	public ERModel createERModel() {
		return new ERModelImpl();
	}

	public Applications createApplications() {
		return new ApplicationsImpl();
	}

	public ApplicationFolder createApplicationFolder() {
		return new ApplicationFolderImpl();
	}

	public Application createApplication() {
		return new ApplicationImpl();
	}

	public Entity createEntity() {
		return new EntityImpl();
	}

	public KeyPart createKeyPart() {
		return new KeyPartImpl();
	}

	public Relationships createRelationships() {
		return new RelationshipsImpl();
	}

	public RelationshipFolder createRelationshipFolder() {
		return new RelationshipFolderImpl();
	}

	public Relationship createRelationship() {
		return new RelationshipImpl();
	}

	public Participant createParticipant() {
		return new ParticipantImpl();
	}

	public Storages createStorages() {
		return new StoragesImpl();
	}

	public JdbcService createJdbcService() {
		return new JdbcServiceImpl();
	}

	public XmlFileService createXmlFileService() {
		return new XmlFileServiceImpl();
	}

	public AdapterService createAdapterService() {
		return new AdapterServiceImpl();
	}
}

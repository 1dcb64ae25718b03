/*
 * Defines the ER model's metamodel at run time and hands out one package instance. init returns a
 * package already registered under eNS_URI, otherwise it builds one in order: the constructor
 * attaches a new SmartmapperFactoryImpl, the name, prefix and URI are set, createContents adds
 * every class and feature, and freeze comes last. createContents declares all classes before any
 * feature, so a containment can point at a class defined after its owner. It then uses the helpers
 * eClass, attributes and contains, which append in call order.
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
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Storages;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.XmlFileService;
import com.tibco.neo.svar.svarmodel.SvarmodelPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Builds the ER model's classes and features in code. The order of the features fixes their ids:
 * a substitutable class has substitutionBindings as feature 0, then its own features in the
 * order given here. Every attribute is unsettable, so a value that was set is saved even when it
 * equals the type's default (e.g. Length="0", Key="false").
 */
public class SmartmapperPackageImpl extends EPackageImpl implements SmartmapperPackage {

	/**
	 * Ecore's own data types. An unset attribute reads as its type's default, so an unset Length
	 * or Active gives 0 or false, and an unset name gives null.
	 */
	private static final EDataType STRING = EcorePackage.Literals.ESTRING;
	private static final EDataType INT = EcorePackage.Literals.EINT;
	private static final EDataType BOOLEAN = EcorePackage.Literals.EBOOLEAN;

	private SmartmapperPackageImpl() {
		// SmartmapperFactoryImpl.init later reads this factory back through the package's
		// EFactoryInstance.
		super(eNS_URI, new SmartmapperFactoryImpl());
	}

	/**
	 * Creates, builds and registers the package, or returns the registered one.
	 */
	public static SmartmapperPackage init() {
		// A SmartmapperPackage already registered under the URI is reused, so repeated calls
		// return that same instance; anything else under the URI leads to a new build.
		Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
		if (registered instanceof SmartmapperPackage) {
			return (SmartmapperPackage) registered;
		}
		SmartmapperPackageImpl thePackage = new SmartmapperPackageImpl();
		thePackage.setName(eNAME);
		thePackage.setNsPrefix(eNS_PREFIX);
		thePackage.setNsURI(eNS_URI);
		// The contents are complete before freeze is called; nothing adds classes or features
		// after it.
		thePackage.createContents();
		thePackage.freeze();
		return thePackage;
	}

	private void createContents() {
		// Only Entity, JdbcService and AdapterService take this supertype below; XmlFileService
		// and the other classes have no supertype.
		EClass substitutable = SvarmodelPackage.SUBSTITUTABLE_OBJECT;
		EClass erModel = eClass("ERModel", ERModel.class);
		EClass applications = eClass("Applications", Applications.class);
		EClass applicationFolder = eClass("ApplicationFolder", ApplicationFolder.class);
		EClass application = eClass("Application", Application.class);
		EClass entity = eClass("Entity", Entity.class, substitutable);
		EClass keyPart = eClass("KeyPart", KeyPart.class);
		EClass relationships = eClass("Relationships", Relationships.class);
		EClass relationshipFolder = eClass("RelationshipFolder", RelationshipFolder.class);
		EClass relationship = eClass("Relationship", Relationship.class);
		EClass participant = eClass("Participant", Participant.class);
		EClass storages = eClass("Storages", Storages.class);
		EClass jdbcService = eClass("JdbcService", JdbcService.class, substitutable);
		EClass xmlFileService = eClass("XmlFileService", XmlFileService.class);
		EClass adapterService = eClass("AdapterService", AdapterService.class, substitutable);

		// ERModel holds at most one Applications, one Relationships and one Storages child, since
		// many is false for each.
		contains(erModel, "Applications", applications, false);
		contains(erModel, "Relationships", relationships, false);
		contains(erModel, "Storages", storages, false);
		attributes(erModel, STRING, "ID_Generator_Class");

		// These two are many-valued. ApplicationFolder lists itself as a child type below, so
		// folders nest to any depth; RelationshipFolder is built the same way.
		contains(applications, "Application", application, true);
		contains(applications, "ApplicationFolder", applicationFolder, true);

		attributes(applicationFolder, STRING, "name", "Description");
		contains(applicationFolder, "Application", application, true);
		contains(applicationFolder, "ApplicationFolder", applicationFolder, true);

		attributes(application, STRING, "Id", "name", "Description");
		contains(application, "Entity", entity, true);

		// The calls are split to keep this order: Entity's own features come out as
		// TIBCO_Managed_Entity, name, Description, KeyParts, Id. Moving a call shifts the ids of
		// every feature after it.
		attributes(entity, BOOLEAN, "TIBCO_Managed_Entity");
		attributes(entity, STRING, "name", "Description");
		contains(entity, "KeyParts", keyPart, true);
		attributes(entity, STRING, "Id");

		// KeyPart has no supertype, so its features number from 0 in the order Name, Type, Length,
		// Key, Is_Required.
		attributes(keyPart, STRING, "Name", "Type");
		attributes(keyPart, INT, "Length");
		attributes(keyPart, BOOLEAN, "Key", "Is_Required");

		contains(relationships, "Relationship", relationship, true);
		contains(relationships, "RelationshipFolder", relationshipFolder, true);

		attributes(relationshipFolder, STRING, "name", "Description");
		contains(relationshipFolder, "Relationship", relationship, true);
		contains(relationshipFolder, "RelationshipFolder", relationshipFolder, true);

		// Relationship_Type is a plain string attribute; nothing here limits it to a set of
		// values.
		attributes(relationship, STRING, "Id", "name", "Description", "Relationship_Type");
		contains(relationship, "Participant", participant, true);

		// Entity here is a string holding an entity's name rather than a reference, so renaming an
		// entity does not change it through EMF.
		attributes(participant, STRING, "name", "Entity");
		attributes(participant, BOOLEAN, "Cardinality_is_many");

		contains(storages, "JdbcService", jdbcService, true);
		contains(storages, "XmlFileService", xmlFileService, true);
		contains(storages, "AdapterService", adapterService, true);

		// JdbcService mixes types in runs: Active, then Database through Password, then the two
		// ints, then Name, and so on. Inserting a call in the middle renumbers every feature after
		// it.
		attributes(jdbcService, BOOLEAN, "Active");
		attributes(jdbcService, STRING, "Database", "JDBC_Driver_Class", "JDBC_URL_String", "User", "Password");
		attributes(jdbcService, INT, "Connection_Pool_Size", "Login_Timeout");
		attributes(jdbcService, STRING, "Name");
		attributes(jdbcService, BOOLEAN, "EnableCache");
		attributes(jdbcService, STRING, "CacheType");
		attributes(jdbcService, INT, "MaxNumberOfEntries", "CacheInterval");
		attributes(jdbcService, STRING, "AS_MetaName", "AS_Discovery_Url", "AS_ListenUrl");
		attributes(jdbcService, INT, "AS_Rel_Capacity");
		attributes(jdbcService, BOOLEAN, "AS_ReplicationAll");
		// ERModel on JdbcService is a string attribute, not a containment of the ERModel class.
		attributes(jdbcService, STRING, "AS_DistributionRole", "ERModel");

		attributes(xmlFileService, STRING, "Name");
		attributes(xmlFileService, BOOLEAN, "Active");
		attributes(xmlFileService, STRING, "DataFile");

		attributes(adapterService, STRING, "Name");
		attributes(adapterService, BOOLEAN, "Active");
		attributes(adapterService, STRING, "TransportType", "RV_Subject", "RV_Service", "RV_Network", "RV_Daemon",
				"RV_CMQ_Name");
		attributes(adapterService, INT, "RV_SchedulerHeartBeat", "RV_SchedulerWeight", "RV_SchedulerActivation",
				"RV_WorkerWeight", "RV_WorkerTasks");
		attributes(adapterService, STRING, "JMS_Queue");
		attributes(adapterService, BOOLEAN, "JMS_JNDI_lookups");
		attributes(adapterService, STRING, "JMS_FactoryName", "JMS_User", "JMS_Password", "JMS_ProviderUrl",
				"JMS_JNDIContextFactory");
		attributes(adapterService, INT, "BatchSize", "Timeout");
	}

	/**
	 * Creates the class and records the Java interface its instances implement. It adds any
	 * supertypes in the given order (none when the varargs are empty) and appends the class to the
	 * package, so classifier order follows the calls in createContents.
	 */
	private EClass eClass(String name, Class<?> instanceClass, EClass... superTypes) {
		EClass eClass = EcoreFactory.eINSTANCE.createEClass();
		eClass.setName(name);
		eClass.setInstanceClass(instanceClass);
		for (EClass superType : superTypes) {
			eClass.getESuperTypes().add(superType);
		}
		getEClassifiers().add(eClass);
		return eClass;
	}

	/**
	 * Appends one single-valued attribute of the given type per name, in argument order, so each
	 * attribute's id depends on how many features the owner already has.
	 */
	private static void attributes(EClass owner, EDataType type, String... names) {
		for (String name : names) {
			EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
			attribute.setName(name);
			attribute.setEType(type);
			// After an eSet, eIsSet reports true until eUnset clears it again.
			attribute.setUnsettable(true);
			owner.getEStructuralFeatures().add(attribute);
		}
	}

	/**
	 * many gives an upper bound of -1 (unbounded), otherwise 1. As a containment, adding a child
	 * here removes it from its former container, so an object has at most one parent in the tree.
	 */
	private static void contains(EClass owner, String name, EClass type, boolean many) {
		EReference reference = EcoreFactory.eINSTANCE.createEReference();
		reference.setName(name);
		reference.setEType(type);
		reference.setContainment(true);
		reference.setUpperBound(many ? -1 : 1);
		owner.getEStructuralFeatures().add(reference);
	}
}

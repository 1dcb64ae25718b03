/*
 * Gives the ER model package its name, namespace URI and prefix, plus a singleton built by
 * SmartmapperPackageImpl.init(). Literals looks up each class and feature of that package once, by
 * its saved name, and keeps the results as constants, so code that needs a class or feature object
 * reads a field instead of repeating a string lookup. Reading any Literals field first initialises
 * this interface, so the package is built before the first lookup runs.
 */
package com.tibco.bw.sharedresource.smartmapper.model.smartmapper;

import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl.SmartmapperPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The ER model's EMF package. Its classes and features are built in code by
 * {@link SmartmapperPackageImpl}; feature names are the element and attribute names of the saved
 * file.
 */
public interface SmartmapperPackage extends EPackage {

	/**
	 * These three are compile-time constants, so reading them, as SmartmapperConstants does, is
	 * inlined and does not run SmartmapperPackageImpl.init().
	 */
	String eNAME = "smartmapper";

	/**
	 * SmartmapperConstants builds every shared resource QName with this URI, so changing it
	 * changes all of those type names too.
	 */
	String eNS_URI = "http://xsd.tns.tibco.com/bw/models/sharedresource/smartmapper";

	String eNS_PREFIX = "smartmapper";

	/**
	 * Initialised when this interface is first used; every Literals lookup reads this field, and
	 * ERModelEditorExample touches it through getName() so the package exists before an editor
	 * loads a model.
	 */
	SmartmapperPackage eINSTANCE = SmartmapperPackageImpl.init();

	/**
	 * The classes and their features.
	 */
	interface Literals {

		/**
		 * Interface fields initialise in textual order, so each class constant must stay above the
		 * feature constants that read it; placed below them, ER_MODEL would still be null and
		 * Literals would fail to initialise with a NullPointerException.
		 */
		EClass ER_MODEL = (EClass) eINSTANCE.getEClassifier("ERModel");
		/**
		 * Lookups use the exact, case-sensitive name; a name that matches nothing returns null,
		 * which the cast lets through, so a wrong name shows up only where the constant is later
		 * used.
		 */
		EReference ER_MODEL__APPLICATIONS = (EReference) ER_MODEL.getEStructuralFeature("Applications");
		EReference ER_MODEL__RELATIONSHIPS = (EReference) ER_MODEL.getEStructuralFeature("Relationships");
		EReference ER_MODEL__STORAGES = (EReference) ER_MODEL.getEStructuralFeature("Storages");
		/**
		 * ID_Generator_Class belongs to the ERModel itself, but the ERModel interface has no
		 * accessor for it; through that interface it is read and set only with eGet and eSet on
		 * this feature. Messages.ERMODEL_ID_GENERATOR_CLASS is its label.
		 */
		EAttribute ER_MODEL__ID_GENERATOR_CLASS = (EAttribute) ER_MODEL.getEStructuralFeature("ID_Generator_Class");

		EClass APPLICATIONS = (EClass) eINSTANCE.getEClassifier("Applications");
		EReference APPLICATIONS__APPLICATION = (EReference) APPLICATIONS.getEStructuralFeature("Application");
		EReference APPLICATIONS__APPLICATION_FOLDER = (EReference) APPLICATIONS.getEStructuralFeature("ApplicationFolder");

		EClass APPLICATION_FOLDER = (EClass) eINSTANCE.getEClassifier("ApplicationFolder");
		/**
		 * Feature names differ in case: folders, applications, entities, relationships and
		 * participants use "name", while KeyPart and the three service classes use "Name", and the
		 * saved file spells them the same way.
		 */
		EAttribute APPLICATION_FOLDER__NAME = (EAttribute) APPLICATION_FOLDER.getEStructuralFeature("name");
		EAttribute APPLICATION_FOLDER__DESCRIPTION = (EAttribute) APPLICATION_FOLDER.getEStructuralFeature("Description");
		EReference APPLICATION_FOLDER__APPLICATION = (EReference) APPLICATION_FOLDER.getEStructuralFeature("Application");
		/**
		 * This feature's type is the folder class itself, which is what lets folders nest;
		 * ERModel's all-folders and all-applications lists cover these nested levels.
		 */
		EReference APPLICATION_FOLDER__APPLICATION_FOLDER = (EReference) APPLICATION_FOLDER.getEStructuralFeature("ApplicationFolder");

		EClass APPLICATION = (EClass) eINSTANCE.getEClassifier("Application");
		EAttribute APPLICATION__ID = (EAttribute) APPLICATION.getEStructuralFeature("Id");
		EAttribute APPLICATION__NAME = (EAttribute) APPLICATION.getEStructuralFeature("name");
		EAttribute APPLICATION__DESCRIPTION = (EAttribute) APPLICATION.getEStructuralFeature("Description");
		EReference APPLICATION__ENTITY = (EReference) APPLICATION.getEStructuralFeature("Entity");

		EClass ENTITY = (EClass) eINSTANCE.getEClassifier("Entity");
		EAttribute ENTITY__TIBCO_MANAGED_ENTITY = (EAttribute) ENTITY.getEStructuralFeature("TIBCO_Managed_Entity");
		EAttribute ENTITY__NAME = (EAttribute) ENTITY.getEStructuralFeature("name");
		EAttribute ENTITY__DESCRIPTION = (EAttribute) ENTITY.getEStructuralFeature("Description");
		EReference ENTITY__KEY_PARTS = (EReference) ENTITY.getEStructuralFeature("KeyParts");
		EAttribute ENTITY__ID = (EAttribute) ENTITY.getEStructuralFeature("Id");

		EClass KEY_PART = (EClass) eINSTANCE.getEClassifier("KeyPart");
		/**
		 * KeyPart and the three service classes are the classes whose name feature is the
		 * capitalised "Name".
		 */
		EAttribute KEY_PART__NAME = (EAttribute) KEY_PART.getEStructuralFeature("Name");
		EAttribute KEY_PART__TYPE = (EAttribute) KEY_PART.getEStructuralFeature("Type");
		EAttribute KEY_PART__LENGTH = (EAttribute) KEY_PART.getEStructuralFeature("Length");
		EAttribute KEY_PART__KEY = (EAttribute) KEY_PART.getEStructuralFeature("Key");
		EAttribute KEY_PART__IS_REQUIRED = (EAttribute) KEY_PART.getEStructuralFeature("Is_Required");

		EClass RELATIONSHIPS = (EClass) eINSTANCE.getEClassifier("Relationships");
		EReference RELATIONSHIPS__RELATIONSHIP = (EReference) RELATIONSHIPS.getEStructuralFeature("Relationship");
		EReference RELATIONSHIPS__RELATIONSHIP_FOLDER = (EReference) RELATIONSHIPS.getEStructuralFeature("RelationshipFolder");

		EClass RELATIONSHIP_FOLDER = (EClass) eINSTANCE.getEClassifier("RelationshipFolder");
		EAttribute RELATIONSHIP_FOLDER__NAME = (EAttribute) RELATIONSHIP_FOLDER.getEStructuralFeature("name");
		EAttribute RELATIONSHIP_FOLDER__DESCRIPTION = (EAttribute) RELATIONSHIP_FOLDER.getEStructuralFeature("Description");
		EReference RELATIONSHIP_FOLDER__RELATIONSHIP = (EReference) RELATIONSHIP_FOLDER.getEStructuralFeature("Relationship");
		EReference RELATIONSHIP_FOLDER__RELATIONSHIP_FOLDER = (EReference) RELATIONSHIP_FOLDER.getEStructuralFeature("RelationshipFolder");

		EClass RELATIONSHIP = (EClass) eINSTANCE.getEClassifier("Relationship");
		EAttribute RELATIONSHIP__ID = (EAttribute) RELATIONSHIP.getEStructuralFeature("Id");
		EAttribute RELATIONSHIP__NAME = (EAttribute) RELATIONSHIP.getEStructuralFeature("name");
		EAttribute RELATIONSHIP__DESCRIPTION = (EAttribute) RELATIONSHIP.getEStructuralFeature("Description");
		/**
		 * Holds the string that Relationship.isIdentity compares with "identity"; any other value,
		 * "association" included, counts as not identity.
		 */
		EAttribute RELATIONSHIP__RELATIONSHIP_TYPE = (EAttribute) RELATIONSHIP.getEStructuralFeature("Relationship_Type");
		EReference RELATIONSHIP__PARTICIPANT = (EReference) RELATIONSHIP.getEStructuralFeature("Participant");

		EClass PARTICIPANT = (EClass) eINSTANCE.getEClassifier("Participant");
		EAttribute PARTICIPANT__NAME = (EAttribute) PARTICIPANT.getEStructuralFeature("name");
		/**
		 * An EAttribute, not an EReference: a participant stores its entity's name as a string,
		 * which ERModel.getEntityByName turns back into the first entity of that name.
		 */
		EAttribute PARTICIPANT__ENTITY = (EAttribute) PARTICIPANT.getEStructuralFeature("Entity");
		EAttribute PARTICIPANT__CARDINALITY_IS_MANY = (EAttribute) PARTICIPANT.getEStructuralFeature("Cardinality_is_many");

		EClass STORAGES = (EClass) eINSTANCE.getEClassifier("Storages");
		/**
		 * ERModel's getJdbcService, getXmlFileService and getAdapterService return these three
		 * lists, and the order here matches the order of ERModel.getService.
		 */
		EReference STORAGES__JDBC_SERVICE = (EReference) STORAGES.getEStructuralFeature("JdbcService");
		EReference STORAGES__XML_FILE_SERVICE = (EReference) STORAGES.getEStructuralFeature("XmlFileService");
		EReference STORAGES__ADAPTER_SERVICE = (EReference) STORAGES.getEStructuralFeature("AdapterService");

		EClass JDBC_SERVICE = (EClass) eINSTANCE.getEClassifier("JdbcService");
		EAttribute JDBC_SERVICE__ACTIVE = (EAttribute) JDBC_SERVICE.getEStructuralFeature("Active");
		EAttribute JDBC_SERVICE__DATABASE = (EAttribute) JDBC_SERVICE.getEStructuralFeature("Database");
		EAttribute JDBC_SERVICE__JDBC_DRIVER_CLASS = (EAttribute) JDBC_SERVICE.getEStructuralFeature("JDBC_Driver_Class");
		EAttribute JDBC_SERVICE__JDBC_URL_STRING = (EAttribute) JDBC_SERVICE.getEStructuralFeature("JDBC_URL_String");
		EAttribute JDBC_SERVICE__USER = (EAttribute) JDBC_SERVICE.getEStructuralFeature("User");
		EAttribute JDBC_SERVICE__PASSWORD = (EAttribute) JDBC_SERVICE.getEStructuralFeature("Password");
		EAttribute JDBC_SERVICE__CONNECTION_POOL_SIZE = (EAttribute) JDBC_SERVICE.getEStructuralFeature("Connection_Pool_Size");
		EAttribute JDBC_SERVICE__LOGIN_TIMEOUT = (EAttribute) JDBC_SERVICE.getEStructuralFeature("Login_Timeout");
		EAttribute JDBC_SERVICE__NAME = (EAttribute) JDBC_SERVICE.getEStructuralFeature("Name");
		/**
		 * EnableCache, AS_ReplicationAll and ERModel have no accessors in the JdbcService
		 * interface; Messages still labels each (JDBCSERVICE_ENABLECACHE,
		 * JDBCSERVICE_AS_REPLICATIONALL, JDBCSERVICE_ERMODEL), and through that interface they are
		 * read only with eGet and eSet on these literals.
		 */
		EAttribute JDBC_SERVICE__ENABLE_CACHE = (EAttribute) JDBC_SERVICE.getEStructuralFeature("EnableCache");
		EAttribute JDBC_SERVICE__CACHE_TYPE = (EAttribute) JDBC_SERVICE.getEStructuralFeature("CacheType");
		EAttribute JDBC_SERVICE__MAX_NUMBER_OF_ENTRIES = (EAttribute) JDBC_SERVICE.getEStructuralFeature("MaxNumberOfEntries");
		EAttribute JDBC_SERVICE__CACHE_INTERVAL = (EAttribute) JDBC_SERVICE.getEStructuralFeature("CacheInterval");
		EAttribute JDBC_SERVICE__AS_META_NAME = (EAttribute) JDBC_SERVICE.getEStructuralFeature("AS_MetaName");
		EAttribute JDBC_SERVICE__AS_DISCOVERY_URL = (EAttribute) JDBC_SERVICE.getEStructuralFeature("AS_Discovery_Url");
		EAttribute JDBC_SERVICE__AS_LISTEN_URL = (EAttribute) JDBC_SERVICE.getEStructuralFeature("AS_ListenUrl");
		EAttribute JDBC_SERVICE__AS_REL_CAPACITY = (EAttribute) JDBC_SERVICE.getEStructuralFeature("AS_Rel_Capacity");
		EAttribute JDBC_SERVICE__AS_REPLICATION_ALL = (EAttribute) JDBC_SERVICE.getEStructuralFeature("AS_ReplicationAll");
		EAttribute JDBC_SERVICE__AS_DISTRIBUTION_ROLE = (EAttribute) JDBC_SERVICE.getEStructuralFeature("AS_DistributionRole");
		/**
		 * Despite its name, this is an attribute of the service that holds a value, not a
		 * reference to an ERModel object.
		 */
		EAttribute JDBC_SERVICE__ER_MODEL = (EAttribute) JDBC_SERVICE.getEStructuralFeature("ERModel");

		EClass XML_FILE_SERVICE = (EClass) eINSTANCE.getEClassifier("XmlFileService");
		EAttribute XML_FILE_SERVICE__NAME = (EAttribute) XML_FILE_SERVICE.getEStructuralFeature("Name");
		EAttribute XML_FILE_SERVICE__ACTIVE = (EAttribute) XML_FILE_SERVICE.getEStructuralFeature("Active");
		/**
		 * Messages labels Active and DataFile for this class, but not its Name.
		 */
		EAttribute XML_FILE_SERVICE__DATA_FILE = (EAttribute) XML_FILE_SERVICE.getEStructuralFeature("DataFile");

		EClass ADAPTER_SERVICE = (EClass) eINSTANCE.getEClassifier("AdapterService");
		EAttribute ADAPTER_SERVICE__NAME = (EAttribute) ADAPTER_SERVICE.getEStructuralFeature("Name");
		/**
		 * Active, RV_Subject, RV_Service, RV_Network, RV_CMQ_Name and JMS_Queue have no accessors
		 * in the AdapterService interface; through it they are read and set only with eGet and
		 * eSet on these literals.
		 */
		EAttribute ADAPTER_SERVICE__ACTIVE = (EAttribute) ADAPTER_SERVICE.getEStructuralFeature("Active");
		/**
		 * Holds one of the stored values in AdapterService.TRANSPORT_TYPE; the RV_ attributes that
		 * follow and the JMS_ attributes after them are grouped only by their name prefix.
		 */
		EAttribute ADAPTER_SERVICE__TRANSPORT_TYPE = (EAttribute) ADAPTER_SERVICE.getEStructuralFeature("TransportType");
		EAttribute ADAPTER_SERVICE__RV_SUBJECT = (EAttribute) ADAPTER_SERVICE.getEStructuralFeature("RV_Subject");
		EAttribute ADAPTER_SERVICE__RV_SERVICE = (EAttribute) ADAPTER_SERVICE.getEStructuralFeature("RV_Service");
		EAttribute ADAPTER_SERVICE__RV_NETWORK = (EAttribute) ADAPTER_SERVICE.getEStructuralFeature("RV_Network");
		EAttribute ADAPTER_SERVICE__RV_DAEMON = (EAttribute) ADAPTER_SERVICE.getEStructuralFeature("RV_Daemon");
		EAttribute ADAPTER_SERVICE__RV_CMQ_NAME = (EAttribute) ADAPTER_SERVICE.getEStructuralFeature("RV_CMQ_Name");
		EAttribute ADAPTER_SERVICE__RV_SCHEDULER_HEART_BEAT = (EAttribute) ADAPTER_SERVICE.getEStructuralFeature("RV_SchedulerHeartBeat");
		EAttribute ADAPTER_SERVICE__RV_SCHEDULER_WEIGHT = (EAttribute) ADAPTER_SERVICE.getEStructuralFeature("RV_SchedulerWeight");
		EAttribute ADAPTER_SERVICE__RV_SCHEDULER_ACTIVATION = (EAttribute) ADAPTER_SERVICE.getEStructuralFeature("RV_SchedulerActivation");
		EAttribute ADAPTER_SERVICE__RV_WORKER_WEIGHT = (EAttribute) ADAPTER_SERVICE.getEStructuralFeature("RV_WorkerWeight");
		EAttribute ADAPTER_SERVICE__RV_WORKER_TASKS = (EAttribute) ADAPTER_SERVICE.getEStructuralFeature("RV_WorkerTasks");
		EAttribute ADAPTER_SERVICE__JMS_QUEUE = (EAttribute) ADAPTER_SERVICE.getEStructuralFeature("JMS_Queue");
		EAttribute ADAPTER_SERVICE__JMS_JNDI_LOOKUPS = (EAttribute) ADAPTER_SERVICE.getEStructuralFeature("JMS_JNDI_lookups");
		EAttribute ADAPTER_SERVICE__JMS_FACTORY_NAME = (EAttribute) ADAPTER_SERVICE.getEStructuralFeature("JMS_FactoryName");
		EAttribute ADAPTER_SERVICE__JMS_USER = (EAttribute) ADAPTER_SERVICE.getEStructuralFeature("JMS_User");
		EAttribute ADAPTER_SERVICE__JMS_PASSWORD = (EAttribute) ADAPTER_SERVICE.getEStructuralFeature("JMS_Password");
		EAttribute ADAPTER_SERVICE__JMS_PROVIDER_URL = (EAttribute) ADAPTER_SERVICE.getEStructuralFeature("JMS_ProviderUrl");
		EAttribute ADAPTER_SERVICE__JMS_JNDI_CONTEXT_FACTORY = (EAttribute) ADAPTER_SERVICE.getEStructuralFeature("JMS_JNDIContextFactory");
		EAttribute ADAPTER_SERVICE__BATCH_SIZE = (EAttribute) ADAPTER_SERVICE.getEStructuralFeature("BatchSize");
		/**
		 * BatchSize and Timeout carry no transport prefix and, unlike several attributes above,
		 * have int accessors in AdapterService.
		 */
		EAttribute ADAPTER_SERVICE__TIMEOUT = (EAttribute) ADAPTER_SERVICE.getEStructuralFeature("Timeout");
	}
}

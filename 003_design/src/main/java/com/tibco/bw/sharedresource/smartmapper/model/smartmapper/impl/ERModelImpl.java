/*
 * Root of an ER model with three child containers, for applications, relationships and storage
 * services, each read by casting the reflective eGet of its feature. The remaining methods build
 * views on those children: storage lists that hand back the Storages child's own lists, a merged
 * service list, flat lists gathered by walking every descendant of a container, top-level lists
 * that join folders and items, and name lookups that search the flat lists. Apart from the three
 * storage lists, every list method builds a new list on each call.
 */
package com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl;

import static com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage.Literals.*;

import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.AdapterService;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Application;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ApplicationFolder;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Applications;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ERModel;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Entity;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.JdbcService;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationship;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.RelationshipFolder;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationships;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperFactory;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Storages;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.XmlFileService;

import java.util.List;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;

/**
 * The ER model. A new model holds empty Applications, Relationships and Storages, so the tree
 * actions can add to them at once; a loaded file replaces them with its own.
 */
public class ERModelImpl extends SmartmapperObjectImpl implements ERModel {

	protected ERModelImpl() {
		super(ER_MODEL);
		eSet(ER_MODEL__APPLICATIONS, SmartmapperFactory.eINSTANCE.createApplications());
		eSet(ER_MODEL__RELATIONSHIPS, SmartmapperFactory.eINSTANCE.createRelationships());
		eSet(ER_MODEL__STORAGES, SmartmapperFactory.eINSTANCE.createStorages());
	}

	public Applications getApplications() {
		return (Applications) eGet(ER_MODEL__APPLICATIONS);
	}

	public Relationships getRelationships() {
		return (Relationships) eGet(ER_MODEL__RELATIONSHIPS);
	}

	public Storages getStorages() {
		return (Storages) eGet(ER_MODEL__STORAGES);
	}

	/**
	 * Returns the Storages child's own list, so adding here adds to the model; if that child has
	 * been set to null this throws NullPointerException.
	 */
	public EList<JdbcService> getJdbcService() {
		return getStorages().getJdbcService();
	}

	public EList<XmlFileService> getXmlFileService() {
		return getStorages().getXmlFileService();
	}

	public EList<AdapterService> getAdapterService() {
		return getStorages().getAdapterService();
	}

	/**
	 * JDBC services come first, then XML file services, then adapter services: two JDBC services
	 * and one adapter service give [jdbc1, jdbc2, adapter1]. The copy is read-only, so adding to
	 * it throws UnsupportedOperationException, and it does not follow later changes to the
	 * storages.
	 */
	public EList<EObject> getService() {
		EList<EObject> services = new BasicEList<EObject>(getJdbcService());
		services.addAll(getXmlFileService());
		services.addAll(getAdapterService());
		return ECollections.unmodifiableEList(services);
	}

	public EList<Application> getAppAllForGenerator() {
		return allOf(getApplications(), Application.class);
	}

	public EList<Entity> getEntityAllForGenerator() {
		return allOf(getApplications(), Entity.class);
	}

	public EList<Relationship> getRelAllForGenerator() {
		return allOf(getRelationships(), Relationship.class);
	}

	public EList<ApplicationFolder> getAppFolderAllForGenerator() {
		return allOf(getApplications(), ApplicationFolder.class);
	}

	public EList<RelationshipFolder> getRelFolderAllForGenerator() {
		return allOf(getRelationships(), RelationshipFolder.class);
	}

	/**
	 * The objects of a type under root, depth first in containment order: a folder's own
	 * applications (or relationships) come before those of its subfolders.
	 */
	private static <T> EList<T> allOf(EObject root, Class<T> type) {
		EList<T> result = new BasicEList<T>();
		// eAllContents leaves out root itself and covers every depth, so entities inside nested
		// folders are found too.
		for (TreeIterator<EObject> it = root.eAllContents(); it.hasNext();) {
			EObject object = it.next();
			if (type.isInstance(object)) {
				result.add(type.cast(object));
			}
		}
		return result;
	}

	public EList<EObject> getRootApplicationFolder() {
		// Top-level folders F1, F2 and application A give [F1, F2, A]: folders first. The list is
		// a copy, so editing it leaves the model unchanged.
		EList<EObject> result = new BasicEList<EObject>(getApplications().getApplicationFolder());
		result.addAll(getApplications().getApplication());
		return result;
	}

	public EList<EObject> getRootRelationshipFolder() {
		EList<EObject> result = new BasicEList<EObject>(getRelationships().getRelationshipFolder());
		result.addAll(getRelationships().getRelationship());
		return result;
	}

	public Application getApplicationByName(String name) {
		// Rebuilds the full list on each call and takes the first match in depth-first order, so
		// among duplicate names the one met first wins.
		return byName(getAppAllForGenerator(), name);
	}

	public Entity getEntityByName(String name) {
		return byName(getEntityAllForGenerator(), name);
	}

	public Relationship getRelationshipByName(String name) {
		return byName(getRelAllForGenerator(), name);
	}

	/** The first object whose "name" attribute equals name, or null. */
	private static <T extends EObject> T byName(List<T> objects, String name) {
		for (T object : objects) {
			// A null name never matches, so the result is null; the name feature is looked up on
			// each object's own class, so one helper serves all three lookups.
			if (name != null && name.equals(object.eGet(object.eClass().getEStructuralFeature("name")))) {
				return object;
			}
		}
		return null;
	}
}

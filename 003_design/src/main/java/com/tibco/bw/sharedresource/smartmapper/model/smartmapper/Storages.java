package com.tibco.bw.sharedresource.smartmapper.model.smartmapper;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The storage services of an ER model.
 */
public interface Storages extends EObject {

	/**
	 * ERModelImpl.getService lists these JDBC services first, then XML file services, then adapter
	 * services.
	 */
	EList<JdbcService> getJdbcService();

	EList<XmlFileService> getXmlFileService();

	EList<AdapterService> getAdapterService();
}

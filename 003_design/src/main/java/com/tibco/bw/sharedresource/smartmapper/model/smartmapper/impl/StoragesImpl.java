/*
 * Typed view of the storage services. The three getters, one per service kind, each return the
 * list EMF keeps for that many-valued containment feature, so a service is added or removed by
 * changing that list. Services of different kinds live in separate lists.
 */
package com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl;

import static com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage.Literals.*;

import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.AdapterService;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.JdbcService;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Storages;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.XmlFileService;

import org.eclipse.emf.common.util.EList;

/**
 * The storage services.
 */
public class StoragesImpl extends SmartmapperObjectImpl implements Storages {

	protected StoragesImpl() {
		super(STORAGES);
	}

	public EList<JdbcService> getJdbcService() {
		return getList(STORAGES__JDBC_SERVICE);
	}

	public EList<XmlFileService> getXmlFileService() {
		return getList(STORAGES__XML_FILE_SERVICE);
	}

	public EList<AdapterService> getAdapterService() {
		return getList(STORAGES__ADAPTER_SERVICE);
	}
}

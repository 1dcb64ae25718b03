/*
 * An application with its identifying and descriptive attributes and a list of its entities, each
 * read and written by feature literal through the shared base-class helpers.
 */
package com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl;

import static com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage.Literals.*;

import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Application;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Entity;

import org.eclipse.emf.common.util.EList;

/**
 * An application and its entities.
 */
public class ApplicationImpl extends SmartmapperObjectImpl implements Application {

	protected ApplicationImpl() {
		super(APPLICATION);
	}

	public String getId() {
		return getString(APPLICATION__ID);
	}

	public void setId(String value) {
		eSet(APPLICATION__ID, value);
	}

	public String getName() {
		return getString(APPLICATION__NAME);
	}

	public void setName(String value) {
		eSet(APPLICATION__NAME, value);
	}

	public String getDescription() {
		return getString(APPLICATION__DESCRIPTION);
	}

	public void setDescription(String value) {
		eSet(APPLICATION__DESCRIPTION, value);
	}

	/**
	 * The entities listed here are what ERModelImpl.getEntityAllForGenerator collects, so an
	 * entity added to this list shows up there on the next call.
	 */
	public EList<Entity> getEntity() {
		return getList(APPLICATION__ENTITY);
	}
}

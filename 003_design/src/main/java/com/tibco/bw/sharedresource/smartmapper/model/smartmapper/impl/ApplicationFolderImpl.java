/*
 * A named, described folder in the application tree that holds applications and, recursively,
 * further folders, each kept in its own list feature read through getList.
 */
package com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl;

import static com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage.Literals.*;

import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Application;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ApplicationFolder;

import org.eclipse.emf.common.util.EList;

/**
 * A folder of applications.
 */
public class ApplicationFolderImpl extends SmartmapperObjectImpl implements ApplicationFolder {

	protected ApplicationFolderImpl() {
		super(APPLICATION_FOLDER);
	}

	public String getName() {
		return getString(APPLICATION_FOLDER__NAME);
	}

	public void setName(String value) {
		eSet(APPLICATION_FOLDER__NAME, value);
	}

	public String getDescription() {
		return getString(APPLICATION_FOLDER__DESCRIPTION);
	}

	public void setDescription(String value) {
		eSet(APPLICATION_FOLDER__DESCRIPTION, value);
	}

	public EList<Application> getApplication() {
		return getList(APPLICATION_FOLDER__APPLICATION);
	}

	/**
	 * Subfolders can nest to any depth here; ERModelImpl's allOf walks them with eAllContents to
	 * reach every level.
	 */
	public EList<ApplicationFolder> getApplicationFolder() {
		return getList(APPLICATION_FOLDER__APPLICATION_FOLDER);
	}
}

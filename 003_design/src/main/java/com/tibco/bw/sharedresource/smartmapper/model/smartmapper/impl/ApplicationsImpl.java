/*
 * Top of the application tree: like a folder it holds applications and folders, but it has no name
 * or description, and ERModelImpl creates an empty one in its constructor.
 */
package com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl;

import static com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage.Literals.*;

import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Application;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ApplicationFolder;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Applications;

import org.eclipse.emf.common.util.EList;

/**
 * The root of the application tree.
 */
public class ApplicationsImpl extends SmartmapperObjectImpl implements Applications {

	protected ApplicationsImpl() {
		super(APPLICATIONS);
	}

	public EList<Application> getApplication() {
		return getList(APPLICATIONS__APPLICATION);
	}

	/**
	 * Only the top level; ERModelImpl.getRootApplicationFolder lists these folders before the
	 * applications of getApplication.
	 */
	public EList<ApplicationFolder> getApplicationFolder() {
		return getList(APPLICATIONS__APPLICATION_FOLDER);
	}
}

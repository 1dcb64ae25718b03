/*
 * Tells SharedResourceWizard how to create an applications resource: the default file name and
 * extension, a new Applications model object, the APPLICATIONS_QNAME type, and the texts and icon
 * for the first page. Every method returns a fixed value or a fresh object.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.applications;

import com.tibco.bw.sharedresource.common.design.wizard.SharedResourceWizard;
import com.tibco.bw.sharedresource.smartmapper.model.helper.SmartmapperConstants;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperFactory;

import javax.xml.namespace.QName;

import org.eclipse.emf.ecore.EObject;

public class ApplicationsWizard extends SharedResourceWizard {

	@Override
	protected String getDefaultFilename() {
		return "applicationsResource";
	}

	@Override
	protected String getFileExtension() {
		return "applicationsResource";
	}

	@Override
	protected EObject createConfigurationModelInstance() {
		// Builds a new Applications object for each call; the wizard starts the new resource from
		// this instance.
		return SmartmapperFactory.eINSTANCE.createApplications();
	}

	@Override
	protected String getFirstPageTitle() {
		return "applications";
	}

	@Override
	protected String getImagePath() {
		return "icons/obj48/smartmapper_48x48.png";
	}

	@Override
	protected String getHostPluginID() {
		return "com.tibco.bw.sharedresource.smartmapper.design";
	}

	@Override
	protected QName getType() {
		// This matches the Applications object returned by createConfigurationModelInstance; the
		// two must describe the same kind.
		return SmartmapperConstants.APPLICATIONS_QNAME;
	}

	@Override
	protected String getSRWizardTitle() {
		return "applications";
	}

	@Override
	protected String getFirstPageDescription() {
		return "Creates a new applications shared resource";
	}

}

/*
 * Supplies the values the SharedResourceWizard base class asks for when creating an application
 * resource: a file name and extension, a fresh model object, its QName type, and the page title,
 * description and icon. Each method returns a constant or a new object and keeps no state, so the
 * base class can call them in any order.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.application;

import com.tibco.bw.sharedresource.common.design.wizard.SharedResourceWizard;
import com.tibco.bw.sharedresource.smartmapper.model.helper.SmartmapperConstants;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperFactory;

import javax.xml.namespace.QName;

import org.eclipse.emf.ecore.EObject;

public class ApplicationWizard extends SharedResourceWizard {

	@Override
	protected String getDefaultFilename() {
		return "applicationResource";
	}

	@Override
	protected String getFileExtension() {
		return "applicationResource";
	}

	@Override
	protected EObject createConfigurationModelInstance() {
		// Each call builds a new Application from the generated factory singleton, so no state is
		// shared between wizard runs.
		return SmartmapperFactory.eINSTANCE.createApplication();
	}

	@Override
	protected String getFirstPageTitle() {
		return "application";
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
		// This QName pairs with the Application object created above; changing one without the
		// other would describe a different resource type.
		return SmartmapperConstants.APPLICATION_QNAME;
	}

	@Override
	protected String getSRWizardTitle() {
		return "application";
	}

	@Override
	protected String getFirstPageDescription() {
		return "Creates a new application shared resource";
	}

}

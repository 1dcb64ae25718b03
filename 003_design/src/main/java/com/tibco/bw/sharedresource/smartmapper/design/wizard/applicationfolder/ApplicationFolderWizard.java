/*
 * Configures the generic shared-resource wizard for applicationfolder resources. It supplies the
 * file name and extension, an ApplicationFolder model object built by the factory, the matching
 * QName, and the title, description and icon. No method keeps state.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.applicationfolder;

import com.tibco.bw.sharedresource.common.design.wizard.SharedResourceWizard;
import com.tibco.bw.sharedresource.smartmapper.model.helper.SmartmapperConstants;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperFactory;

import javax.xml.namespace.QName;

import org.eclipse.emf.ecore.EObject;

public class ApplicationFolderWizard extends SharedResourceWizard {

	@Override
	protected String getDefaultFilename() {
		return "applicationfolderResource";
	}

	@Override
	protected String getFileExtension() {
		return "applicationfolderResource";
	}

	@Override
	protected EObject createConfigurationModelInstance() {
		// A new ApplicationFolder is returned on each call and becomes the configuration object of
		// the resource the wizard starts.
		return SmartmapperFactory.eINSTANCE.createApplicationFolder();
	}

	@Override
	protected String getFirstPageTitle() {
		return "applicationfolder";
	}

	@Override
	protected String getImagePath() {
		// Each wizard here points to this same 48x48 icon inside the host plugin named below.
		return "icons/obj48/smartmapper_48x48.png";
	}

	@Override
	protected String getHostPluginID() {
		return "com.tibco.bw.sharedresource.smartmapper.design";
	}

	@Override
	protected QName getType() {
		// It must stay consistent with createConfigurationModelInstance; this constant marks the
		// resource as the ApplicationFolder kind.
		return SmartmapperConstants.APPLICATIONFOLDER_QNAME;
	}

	@Override
	protected String getSRWizardTitle() {
		return "applicationfolder";
	}

	@Override
	protected String getFirstPageDescription() {
		return "Creates a new applicationfolder shared resource";
	}

}

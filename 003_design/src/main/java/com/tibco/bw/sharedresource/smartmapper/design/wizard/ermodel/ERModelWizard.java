/*
 * Wizard that creates a new ER model shared resource. Each override supplies one fixed value to
 * the SharedResourceWizard base: the default file name and extension, the empty ERModel created
 * from the Smartmapper factory, the page texts, the icon path and host plugin, and the resource
 * type QName.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.ermodel;

import com.tibco.bw.sharedresource.common.design.wizard.SharedResourceWizard;
import com.tibco.bw.sharedresource.smartmapper.model.helper.SmartmapperConstants;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperFactory;

import javax.xml.namespace.QName;

import org.eclipse.emf.ecore.EObject;

public class ERModelWizard extends SharedResourceWizard {

	@Override
	protected String getDefaultFilename() {
		return "SmartMapperERModel";
	}

	@Override
	protected String getFileExtension() {
		return "smartmapperermodel";
	}

	@Override
	protected EObject createConfigurationModelInstance() {
		// A new empty ERModel from the generated EMF factory becomes the content of the new
		// resource file.
		return SmartmapperFactory.eINSTANCE.createERModel();
	}

	@Override
	protected String getFirstPageTitle() {
		return "ERModel";
	}

	@Override
	protected String getImagePath() {
		// Resolved against the plugin returned by getHostPluginID, which must therefore contain
		// this icon.
		return "icons/obj48/smartmapper_48x48.png";
	}

	@Override
	protected String getHostPluginID() {
		return "com.tibco.bw.sharedresource.smartmapper.design";
	}

	@Override
	protected QName getType() {
		// The resource type is taken from the shared constant rather than written here.
		return SmartmapperConstants.ERMODEL_QNAME;
	}

	@Override
	protected String getSRWizardTitle() {
		return "ERModel";
	}

	@Override
	protected String getFirstPageDescription() {
		return "Creates a new ERModel shared resource";
	}

}

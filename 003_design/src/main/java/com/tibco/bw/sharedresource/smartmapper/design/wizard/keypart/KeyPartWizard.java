package com.tibco.bw.sharedresource.smartmapper.design.wizard.keypart;

import com.tibco.bw.sharedresource.common.design.wizard.SharedResourceWizard;
import com.tibco.bw.sharedresource.smartmapper.model.helper.SmartmapperConstants;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperFactory;

import javax.xml.namespace.QName;

import org.eclipse.emf.ecore.EObject;

/**
 * Wizard that creates a new keypart shared resource file backed by a KeyPart model object.
 */
public class KeyPartWizard extends SharedResourceWizard {
	
	public KeyPartWizard() {
		super();
	}

	@Override
	protected String getDefaultFilename() {
		// The default file name is the extension string itself, so a new file starts as
		// "keypartResource" plus its extension.
		return getFileExtension();
	}

	/**
	 * Retrieves and returns the file extension to use for the
	 * Shared Resource.
	 * 
	 * @return The file extension.
	 */
	@Override
	protected String getFileExtension() {
		return "keypartResource";
	}
	
	/**
	 * Create the configuration object.
	 * 
	 * @return A valid shared resource configuration object.
	 */
	@Override
	protected EObject createConfigurationModelInstance() {
		// Each call returns a new, empty KeyPart.
		return SmartmapperFactory.eINSTANCE.createKeyPart();
	}

		
	/**
	 * Retrieves and returns the title for the first page.
	 * 
	 * @return The name of the shared resource type.
	 */
	@Override
	protected String getFirstPageTitle() {
		// The first page title and the wizard title are the same string, so changing one changes
		// both.
		return getSRWizardTitle();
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
		// This QName must match the type the editor and model register for keypart resources.
		return SmartmapperConstants.KEYPART_QNAME;
	}
	
	/**
	 * Retrieves and returns the title for the SR wizard.
	 * 
	 * @return The name of the shared resource type.
	 */
	@Override
	protected String getSRWizardTitle() {
		return "keypart";
	}

	@Override
	protected String getFirstPageDescription() {
		// With the current title this reads "Creates a new keypart shared resource".
		return "Creates a new " + getFirstPageTitle() + " shared resource";
	}
	
}

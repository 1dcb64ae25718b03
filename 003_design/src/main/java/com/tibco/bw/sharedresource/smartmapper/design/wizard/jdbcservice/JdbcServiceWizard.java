package com.tibco.bw.sharedresource.smartmapper.design.wizard.jdbcservice;

import com.tibco.bw.sharedresource.common.design.wizard.SharedResourceWizard;
import com.tibco.bw.sharedresource.smartmapper.model.helper.SmartmapperConstants;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperFactory;

import javax.xml.namespace.QName;

import org.eclipse.emf.ecore.EObject;

/**
 * Wizard that creates a new jdbcservice shared resource file backed by a JdbcService model object.
 */
public class JdbcServiceWizard extends SharedResourceWizard {
	
	public JdbcServiceWizard() {
		super();
	}

	@Override
	protected String getDefaultFilename() {
		// The default file name is the extension string itself, so a new file starts as
		// "jdbcserviceResource" plus its extension.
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
		return "jdbcserviceResource";
	}
	
	/**
	 * Create the configuration object.
	 * 
	 * @return A valid shared resource configuration object.
	 */
	@Override
	protected EObject createConfigurationModelInstance() {
		// Each call returns a new, empty JdbcService.
		return SmartmapperFactory.eINSTANCE.createJdbcService();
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
		// This QName must match the type the editor and model register for jdbcservice resources.
		return SmartmapperConstants.JDBCSERVICE_QNAME;
	}
	
	/**
	 * Retrieves and returns the title for the SR wizard.
	 * 
	 * @return The name of the shared resource type.
	 */
	@Override
	protected String getSRWizardTitle() {
		return "jdbcservice";
	}

	@Override
	protected String getFirstPageDescription() {
		// With the current title this reads "Creates a new jdbcservice shared resource".
		return "Creates a new " + getFirstPageTitle() + " shared resource";
	}
	
}

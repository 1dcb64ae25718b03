/*
 * Configures the generic shared-resource wizard for a relationships resource. It returns the
 * default file name and extension, a new empty Relationships model object, the RELATIONSHIPS type
 * QName, the host plugin id, the icon path, and the title and description texts. No fields are
 * kept; each method returns a constant or a newly created object.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.relationships;

import com.tibco.bw.sharedresource.common.design.wizard.SharedResourceWizard;
import com.tibco.bw.sharedresource.smartmapper.model.helper.SmartmapperConstants;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperFactory;

import javax.xml.namespace.QName;

import org.eclipse.emf.ecore.EObject;

public class RelationshipsWizard extends
		SharedResourceWizard {
	
		@Override
	protected String getDefaultFilename(){
		
		// The same string as getFileExtension returns.
		return "relationshipsResource";
	
	}
	
	@Override
	protected String getFileExtension(){
		
		return "relationshipsResource";
		
	}
	
	
	
	@Override
	protected EObject createConfigurationModelInstance() {
		
		
		// A new model instance is made on every call, so the wizard starts from an empty
		// Relationships object.
		return SmartmapperFactory.eINSTANCE.createRelationships();
	
	}
	
	
	@Override
	protected String getFirstPageTitle() {
	
		return "relationships";
	}
	
	
	@Override
	protected String getImagePath() {
						
		return "icons/obj48/smartmapper_48x48.png";
	}

	@Override
	protected String getHostPluginID() {
		
		// Matches the plugin id used for logging in RelationshipsSharedResourceEditor.
		return "com.tibco.bw.sharedresource.smartmapper.design";
	}
	
	
	@Override
	protected QName getType() {
		
		return SmartmapperConstants.RELATIONSHIPS_QNAME;
	}
			
	@Override
	protected String getSRWizardTitle() {
		
		return "relationships";
	}
	
	@Override
	protected String getFirstPageDescription() {
			
		return "Creates a new relationships shared resource";
	}	

}

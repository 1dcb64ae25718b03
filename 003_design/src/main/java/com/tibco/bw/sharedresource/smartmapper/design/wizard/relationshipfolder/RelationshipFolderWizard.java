/*
 * Supplies the settings that the generic shared-resource wizard needs to create a relationship
 * folder: the default file name and extension, the empty EMF model object, the type QName, the
 * plugin id and icon, and the titles and description. Every method returns either a constant or a
 * fresh object, so the class keeps no state between calls.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.relationshipfolder;

import com.tibco.bw.sharedresource.common.design.wizard.SharedResourceWizard;
import com.tibco.bw.sharedresource.smartmapper.model.helper.SmartmapperConstants;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperFactory;

import javax.xml.namespace.QName;

import org.eclipse.emf.ecore.EObject;

public class RelationshipFolderWizard extends
		SharedResourceWizard {
	
		@Override
	protected String getDefaultFilename(){
		
		// The same text as the file extension returned below.
		return "relationshipfolderResource";
	
	}
	
	@Override
	protected String getFileExtension(){
		
		return "relationshipfolderResource";
		
	}
	
	
	
	@Override
	protected EObject createConfigurationModelInstance() {
		
		
		// The factory singleton builds a new, empty model object on each call, so separate wizard
		// runs never share an instance.
		return SmartmapperFactory.eINSTANCE.createRelationshipFolder();
	
	}
	
	
	@Override
	protected String getFirstPageTitle() {
	
		return "relationshipfolder";
	}
	
	
	@Override
	protected String getImagePath() {
						
		return "icons/obj48/smartmapper_48x48.png";
	}

	@Override
	protected String getHostPluginID() {
		
		// The same plugin id that the relationship folder editor passes to its error log status.
		return "com.tibco.bw.sharedresource.smartmapper.design";
	}
	
	
	@Override
	protected QName getType() {
		
		return SmartmapperConstants.RELATIONSHIPFOLDER_QNAME;
	}
			
	@Override
	protected String getSRWizardTitle() {
		
		return "relationshipfolder";
	}
	
	@Override
	protected String getFirstPageDescription() {
			
		return "Creates a new relationshipfolder shared resource";
	}	

}

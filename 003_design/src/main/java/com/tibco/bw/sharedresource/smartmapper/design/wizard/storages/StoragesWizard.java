/*
 * Provides the values that the generic shared-resource wizard uses to create a storages resource:
 * the default file name and extension, a new Storages model object, the STORAGES type QName, the
 * host plugin id, the icon, and the page texts. Nothing is stored between calls; every method
 * returns either a constant or a fresh object.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.storages;

import com.tibco.bw.sharedresource.common.design.wizard.SharedResourceWizard;
import com.tibco.bw.sharedresource.smartmapper.model.helper.SmartmapperConstants;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperFactory;

import javax.xml.namespace.QName;

import org.eclipse.emf.ecore.EObject;

public class StoragesWizard extends
		SharedResourceWizard {
	
		@Override
	protected String getDefaultFilename(){
		
		// The same string as the file extension.
		return "storagesResource";
	
	}
	
	@Override
	protected String getFileExtension(){
		
		return "storagesResource";
		
	}
	
	
	
	@Override
	protected EObject createConfigurationModelInstance() {
		
		
		// Each call makes a new empty model object from the factory singleton.
		return SmartmapperFactory.eINSTANCE.createStorages();
	
	}
	
	
	@Override
	protected String getFirstPageTitle() {
	
		return "storages";
	}
	
	
	@Override
	protected String getImagePath() {
						
		return "icons/obj48/smartmapper_48x48.png";
	}

	@Override
	protected String getHostPluginID() {
		
		// The same id that StoragesSharedResourceEditor uses in its log status.
		return "com.tibco.bw.sharedresource.smartmapper.design";
	}
	
	
	@Override
	protected QName getType() {
		
		return SmartmapperConstants.STORAGES_QNAME;
	}
			
	@Override
	protected String getSRWizardTitle() {
		
		return "storages";
	}
	
	@Override
	protected String getFirstPageDescription() {
			
		return "Creates a new storages shared resource";
	}	

}

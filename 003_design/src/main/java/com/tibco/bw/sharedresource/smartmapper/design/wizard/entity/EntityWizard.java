/*
 * Adapts SharedResourceWizard for entity resources by returning the file naming, a new Entity
 * model object, the ENTITY_QNAME type, and the first page's title, description and icon. The
 * methods are stateless, so the base class may call them in any order.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.entity;

import com.tibco.bw.sharedresource.common.design.wizard.SharedResourceWizard;
import com.tibco.bw.sharedresource.smartmapper.model.helper.SmartmapperConstants;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperFactory;

import javax.xml.namespace.QName;

import org.eclipse.emf.ecore.EObject;

public class EntityWizard extends SharedResourceWizard {

	@Override
	protected String getDefaultFilename() {
		return "entityResource";
	}

	@Override
	protected String getFileExtension() {
		return "entityResource";
	}

	@Override
	protected EObject createConfigurationModelInstance() {
		// Each call makes a new Entity from the factory singleton, which becomes the new
		// resource's configuration object.
		return SmartmapperFactory.eINSTANCE.createEntity();
	}

	@Override
	protected String getFirstPageTitle() {
		return "entity";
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
		// It must correspond to the Entity created above, or the new file would claim a type that
		// does not fit its content.
		return SmartmapperConstants.ENTITY_QNAME;
	}

	@Override
	protected String getSRWizardTitle() {
		return "entity";
	}

	@Override
	protected String getFirstPageDescription() {
		return "Creates a new entity shared resource";
	}

}

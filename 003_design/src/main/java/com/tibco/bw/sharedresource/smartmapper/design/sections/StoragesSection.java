/*
 * Gives the storages form a header and nothing else; initBindings and createChildControl have
 * empty bodies, so no widgets are built and no model attributes are bound.
 */
package com.tibco.bw.sharedresource.smartmapper.design.sections;

import com.tibco.bw.sharedresource.common.design.sr.AbstractBWSharedResourceSection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class StoragesSection  extends AbstractBWSharedResourceSection{	
	
	@Override
	protected void initBindings() { 
		
					
	}

	@Override
	protected void createChildControl(FormToolkit toolkit, Composite parent) {		
		
	}

	@Override
	protected String getSectionHeaderLabel() {
		  return "storages Configuration";
	}	

}

/*
 * Supplies only a header for the relationships form: initBindings and createChildControl are both
 * empty, so the section shows no controls and binds no attributes.
 */
package com.tibco.bw.sharedresource.smartmapper.design.sections;

import com.tibco.bw.sharedresource.common.design.sr.AbstractBWSharedResourceSection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RelationshipsSection  extends AbstractBWSharedResourceSection{	
	
	@Override
	protected void initBindings() { 
		
					
	}

	@Override
	protected void createChildControl(FormToolkit toolkit, Composite parent) {		
		
	}

	@Override
	protected String getSectionHeaderLabel() {
		  return "relationships Configuration";
	}	

}

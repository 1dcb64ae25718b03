/*
 * Builds the only form page of the storages editor: the editor and two fixed strings go to the
 * base page constructor, and addSections adds one StoragesSection to the page body.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.storages;

import com.tibco.bw.sharedresource.common.design.sr.AbstractBWSharedResourceFormPage;
import com.tibco.bw.sharedresource.smartmapper.design.sections.StoragesSection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.editor.FormEditor;

public class StoragesPage extends
		AbstractBWSharedResourceFormPage {

	
	
	public StoragesPage(FormEditor editor) {
		super(editor, "storages.main", "storages");		
	}
				
	@Override
	protected void addSections(Composite composite) {
		
		addSectionControl(composite, new StoragesSection());
	
	}
	
	@Override
	protected String getSharedResourcePageHeader() {
	
		// A plain literal rather than a localised message.
		return "storages Editor"; 
	}
	

	
}

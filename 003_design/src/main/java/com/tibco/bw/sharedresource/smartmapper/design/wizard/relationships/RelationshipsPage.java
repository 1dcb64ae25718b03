/*
 * Builds the single form page of the relationships editor: the constructor gives the editor and
 * two fixed strings to the base page, and addSections places one RelationshipsSection on the page.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.relationships;

import com.tibco.bw.sharedresource.common.design.sr.AbstractBWSharedResourceFormPage;
import com.tibco.bw.sharedresource.smartmapper.design.sections.RelationshipsSection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.editor.FormEditor;

public class RelationshipsPage extends
		AbstractBWSharedResourceFormPage {

	
	
	public RelationshipsPage(FormEditor editor) {
		super(editor, "relationships.main", "relationships");		
	}
				
	@Override
	protected void addSections(Composite composite) {
		
		addSectionControl(composite, new RelationshipsSection());
	
	}
	
	@Override
	protected String getSharedResourcePageHeader() {
	
		// A fixed, non-localised literal; changing the header means editing it here.
		return "relationships Editor"; 
	}
	

	
}

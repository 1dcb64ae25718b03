/*
 * Builds the single form page of the relationship folder editor: the constructor hands the owning
 * editor and two fixed strings to the base page, and addSections fills the page body with one
 * RelationshipFolderSection.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.relationshipfolder;

import com.tibco.bw.sharedresource.common.design.sr.AbstractBWSharedResourceFormPage;
import com.tibco.bw.sharedresource.smartmapper.design.sections.RelationshipFolderSection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.editor.FormEditor;

public class RelationshipFolderPage extends
		AbstractBWSharedResourceFormPage {

	
	
	public RelationshipFolderPage(FormEditor editor) {
		super(editor, "relationshipfolder.main", "relationshipfolder");		
	}
				
	@Override
	protected void addSections(Composite composite) {
		
		addSectionControl(composite, new RelationshipFolderSection());
	
	}
	
	@Override
	protected String getSharedResourcePageHeader() {
	
		// A fixed literal, not read from a message bundle, so renaming the header means editing
		// this string.
		return "relationshipfolder Editor"; 
	}
	

	
}

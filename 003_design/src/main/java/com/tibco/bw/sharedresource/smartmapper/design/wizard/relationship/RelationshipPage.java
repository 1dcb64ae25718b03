/*
 * Supplies the form page for the relationship shared resource editor. When the superclass asks for
 * sections, it adds one RelationshipSection to the given composite, and it returns a fixed page
 * header.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.relationship;

import com.tibco.bw.sharedresource.common.design.sr.AbstractBWSharedResourceFormPage;
import com.tibco.bw.sharedresource.smartmapper.design.sections.RelationshipSection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.editor.FormEditor;

public class RelationshipPage extends AbstractBWSharedResourceFormPage {

	public RelationshipPage( final FormEditor theFormEditor ) {
		super(theFormEditor, "relationship.main", "relationship" );  //$NON-NLS-1$
		
	}


	@Override
	protected void addSections( final Composite theComps) {
		
		// A new section object is made on each call, so no section instance is shared between the
		// composites it is added to.
		addSectionControl(theComps, new RelationshipSection() );
		
	}

	@Override
	protected String getSharedResourcePageHeader() {
		return "relationship Editor";
	}
	
}

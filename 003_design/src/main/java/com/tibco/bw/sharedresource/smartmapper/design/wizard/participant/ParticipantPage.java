/*
 * Supplies the form page for the participant shared resource editor. When the superclass asks for
 * sections, it adds one ParticipantSection to the given composite, and it returns a fixed page
 * header.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.participant;

import com.tibco.bw.sharedresource.common.design.sr.AbstractBWSharedResourceFormPage;
import com.tibco.bw.sharedresource.smartmapper.design.sections.ParticipantSection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.editor.FormEditor;

public class ParticipantPage extends AbstractBWSharedResourceFormPage {

	public ParticipantPage( final FormEditor theFormEditor ) {
		super(theFormEditor, "participant.main", "participant" );  //$NON-NLS-1$
		
	}


	@Override
	protected void addSections( final Composite theComps) {
		
		// A new section object is made on each call, so no section instance is shared between
		// composites.
		addSectionControl(theComps, new ParticipantSection() );
		
	}

	@Override
	protected String getSharedResourcePageHeader() {
		return "participant Editor";
	}
	
}

/*
 * Supplies the form page for the keypart shared resource editor. When the superclass asks for
 * sections, it adds one KeyPartSection to the given composite, and it returns a fixed page header.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.keypart;

import com.tibco.bw.sharedresource.common.design.sr.AbstractBWSharedResourceFormPage;
import com.tibco.bw.sharedresource.smartmapper.design.sections.KeyPartSection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.editor.FormEditor;

public class KeyPartPage extends AbstractBWSharedResourceFormPage {

	public KeyPartPage( final FormEditor theFormEditor ) {
		super(theFormEditor, "keypart.main", "keypart" );  //$NON-NLS-1$
		
	}


	@Override
	protected void addSections( final Composite theComps) {
		
		// A new section object is made on each call, so no section instance is shared between
		// composites.
		addSectionControl(theComps, new KeyPartSection() );
		
	}

	@Override
	protected String getSharedResourcePageHeader() {
		return "keypart Editor";
	}
	
}

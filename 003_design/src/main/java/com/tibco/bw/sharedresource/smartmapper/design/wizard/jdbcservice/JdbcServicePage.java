/*
 * Supplies the form page for the jdbcservice shared resource editor. When the superclass asks for
 * sections, it adds one JdbcServiceSection to the given composite, and it returns a fixed page
 * header.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.jdbcservice;

import com.tibco.bw.sharedresource.common.design.sr.AbstractBWSharedResourceFormPage;
import com.tibco.bw.sharedresource.smartmapper.design.sections.JdbcServiceSection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.editor.FormEditor;

public class JdbcServicePage extends AbstractBWSharedResourceFormPage {

	public JdbcServicePage( final FormEditor theFormEditor ) {
		super(theFormEditor, "jdbcservice.main", "jdbcservice" );  //$NON-NLS-1$
		
	}


	@Override
	protected void addSections( final Composite theComps) {
		
		// A new section object is made on each call, so no section instance is shared between
		// composites.
		addSectionControl(theComps, new JdbcServiceSection() );
		
	}

	@Override
	protected String getSharedResourcePageHeader() {
		return "jdbcservice Editor";
	}
	
}

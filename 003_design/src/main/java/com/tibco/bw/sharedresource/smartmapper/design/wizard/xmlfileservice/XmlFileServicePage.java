/*
 * Builds the only form page of the xmlfileservice editor: the constructor passes the editor and
 * two fixed strings to the base page, and addSections fills the page with one
 * XmlFileServiceSection.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.xmlfileservice;

import com.tibco.bw.sharedresource.common.design.sr.AbstractBWSharedResourceFormPage;
import com.tibco.bw.sharedresource.smartmapper.design.sections.XmlFileServiceSection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.editor.FormEditor;

public class XmlFileServicePage extends
		AbstractBWSharedResourceFormPage {

	
	
	public XmlFileServicePage(FormEditor editor) {
		super(editor, "xmlfileservice.main", "xmlfileservice");		
	}
				
	@Override
	protected void addSections(Composite composite) {
		
		addSectionControl(composite, new XmlFileServiceSection());
	
	}
	
	@Override
	protected String getSharedResourcePageHeader() {
	
		// A fixed literal that is not localised; the header can only be changed by editing it
		// here.
		return "xmlfileservice Editor"; 
	}
	

	
}

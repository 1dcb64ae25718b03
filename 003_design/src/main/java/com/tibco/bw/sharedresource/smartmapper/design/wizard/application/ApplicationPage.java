/*
 * Provides the one form page of the application shared-resource editor. The constructor registers
 * the page with its owning FormEditor under the id application.main and the label application.
 * addSections fills the page with a single ApplicationSection.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.application;

import com.tibco.bw.sharedresource.common.design.sr.AbstractBWSharedResourceFormPage;
import com.tibco.bw.sharedresource.smartmapper.design.sections.ApplicationSection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.editor.FormEditor;

public class ApplicationPage extends AbstractBWSharedResourceFormPage {

	public ApplicationPage(FormEditor editor) {
		super(editor, "application.main", "application");
	}

	@Override
	protected void addSections(Composite parent) {
		addSectionControl(parent, new ApplicationSection());
	}

	@Override
	protected String getSharedResourcePageHeader() {
		return "application Editor";
	}
}

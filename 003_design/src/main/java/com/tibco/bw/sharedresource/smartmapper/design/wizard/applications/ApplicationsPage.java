/*
 * Provides the form page for the applications shared-resource editor. The page is registered under
 * the id applications.main with the label applications, and its body is one ApplicationsSection
 * added in addSections.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.applications;

import com.tibco.bw.sharedresource.common.design.sr.AbstractBWSharedResourceFormPage;
import com.tibco.bw.sharedresource.smartmapper.design.sections.ApplicationsSection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.editor.FormEditor;

public class ApplicationsPage extends AbstractBWSharedResourceFormPage {

	public ApplicationsPage(FormEditor editor) {
		super(editor, "applications.main", "applications");
	}

	@Override
	protected void addSections(Composite parent) {
		addSectionControl(parent, new ApplicationsSection());
	}

	@Override
	protected String getSharedResourcePageHeader() {
		return "applications Editor";
	}
}

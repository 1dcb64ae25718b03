/*
 * Provides the form page of the applicationfolder shared-resource editor. The constructor
 * registers it with the editor under the id applicationfolder.main and the label
 * applicationfolder. addSections adds one ApplicationFolderSection, which is the page's only
 * content.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.applicationfolder;

import com.tibco.bw.sharedresource.common.design.sr.AbstractBWSharedResourceFormPage;
import com.tibco.bw.sharedresource.smartmapper.design.sections.ApplicationFolderSection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.editor.FormEditor;

public class ApplicationFolderPage extends AbstractBWSharedResourceFormPage {

	public ApplicationFolderPage(FormEditor editor) {
		super(editor, "applicationfolder.main", "applicationfolder");
	}

	@Override
	protected void addSections(Composite parent) {
		addSectionControl(parent, new ApplicationFolderSection());
	}

	@Override
	protected String getSharedResourcePageHeader() {
		return "applicationfolder Editor";
	}
}

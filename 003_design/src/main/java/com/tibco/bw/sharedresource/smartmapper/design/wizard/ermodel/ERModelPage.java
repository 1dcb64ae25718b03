/*
 * Plain first page of the ER model editor, with a fixed id and title, an "ERModel Editor" header
 * and no sections of its own.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.ermodel;

import com.tibco.bw.sharedresource.common.design.sr.AbstractBWSharedResourceFormPage;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.editor.FormEditor;

public class ERModelPage extends AbstractBWSharedResourceFormPage {

	public ERModelPage(FormEditor editor) {
		// The id and title are fixed here, unlike the other pages, which receive them from the
		// editor.
		super(editor, "ermodel.main", "ERModel");
	}

	@Override
	protected void addSections(Composite parent) {

	}

	@Override
	protected String getSharedResourcePageHeader() {
		return "ERModel Editor";
	}

}

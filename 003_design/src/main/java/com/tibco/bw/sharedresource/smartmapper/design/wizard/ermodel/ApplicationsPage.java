/*
 * Editor page that shows the ER model's application tree by handing its form to an
 * ApplicationsDetailBlock. The page owns the block from construction, fills it when the form
 * content is built, and exposes the block's tree viewer so the hosting editor can expand and
 * select nodes in it.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.ermodel;

import com.tibco.bw.sharedresource.common.design.sr.AbstractBWSharedResourceFormPage;
import com.tibco.bw.sharedresource.smartmapper.design.block.ApplicationsDetailBlock;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;

public class ApplicationsPage extends AbstractBWSharedResourceFormPage {

	/**
	 * Created with the page, so the block exists before createFormContent runs and before any
	 * caller asks for its tree viewer.
	 */
	private final ApplicationsDetailBlock applicationsDetailBlock = new ApplicationsDetailBlock(this);

	public ApplicationsDetailBlock getApplicationsDetailBlock() {
		return applicationsDetailBlock;
	}

	public ApplicationsPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		// The header text is set first and the block then lays out its own sections in the same
		// managed form; addSections is left empty because the block does that work.
		getManagedForm().getForm().setText(getSharedResourcePageHeader());
		applicationsDetailBlock.createContent(managedForm);
	}

	@Override
	protected void addSections(Composite parent) {
	}

	@Override
	public boolean isEditor() {
		return true;
	}

	@Override
	protected String getSharedResourcePageHeader() {
		return "Applications";
	}
	
	/**
	 * Hands back the block's viewer, which is only filled once createFormContent has run on this
	 * page.
	 */
	public TreeViewer getTreeViewer()
	{
		return applicationsDetailBlock.getTreeViewer();
	}

}

/*
 * Editor page that shows the relationship tree by handing its form to a RelationshipsDetailBlock.
 * It is built the same way as the Applications page, and its tree viewer is what the editor
 * expands and selects in when a relationship, folder or participant is chosen.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.ermodel;

import com.tibco.bw.sharedresource.common.design.sr.AbstractBWSharedResourceFormPage;
import com.tibco.bw.sharedresource.smartmapper.design.block.RelationshipsDetailBlock;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;

public class RelationshipsPage extends AbstractBWSharedResourceFormPage {

	/**
	 * Created with the page, so getRelationshipsDetailBlock never returns null, though its viewer
	 * is only filled after createFormContent.
	 */
	private final RelationshipsDetailBlock relationshipsDetailBlock = new RelationshipsDetailBlock(this);

	public RelationshipsDetailBlock getRelationshipsDetailBlock() {
		return relationshipsDetailBlock;
	}

	public RelationshipsPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		// The header is set before the block lays out its content; addSections stays empty because
		// the block builds the sections.
		getManagedForm().getForm().setText(getSharedResourcePageHeader());
		relationshipsDetailBlock.createContent(managedForm);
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
		return "Relationships";
	}
	
	/**
	 * Returns the same viewer the editor reaches through
	 * getRelationshipsDetailBlock().getTreeViewer().
	 */
	public TreeViewer getTreeViewer()
	{
		return relationshipsDetailBlock.getTreeViewer();
	}

}

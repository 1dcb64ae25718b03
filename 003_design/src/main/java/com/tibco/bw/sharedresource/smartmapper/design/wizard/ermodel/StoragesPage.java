/*
 * Editor page that shows the storage services through a StoragesDetailBlock built into its managed
 * form. Unlike the other two pages, it exposes the viewer only through the block, which is the
 * path the editor uses.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.ermodel;

import com.tibco.bw.sharedresource.common.design.sr.AbstractBWSharedResourceFormPage;
import com.tibco.bw.sharedresource.smartmapper.design.block.StoragesDetailBlock;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;

public class StoragesPage extends AbstractBWSharedResourceFormPage {

	/**
	 * Created with the page; the editor reaches its tree viewer through this block when a storage
	 * service is selected.
	 */
	private final StoragesDetailBlock storagesDetailBlock = new StoragesDetailBlock(this);

	public StoragesDetailBlock getStoragesDetailBlock() {
		return storagesDetailBlock;
	}

	public StoragesPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		// The header is set first, then the block fills the form; addSections is empty because the
		// block does that work.
		getManagedForm().getForm().setText(getSharedResourcePageHeader());
		storagesDetailBlock.createContent(managedForm);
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
		return "Storages";
	}

}

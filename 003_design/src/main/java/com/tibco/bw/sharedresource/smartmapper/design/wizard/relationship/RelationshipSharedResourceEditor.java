/*
 * Builds the relationship editor with RelationshipPage as its only page, passing the editor itself
 * to the page as its owner.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.relationship;

import com.tibco.bw.sharedresource.common.design.forms.AbstractSREditor;
import com.tibco.bw.sharedresource.smartmapper.design.SmartmapperUIPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PartInitException;

public class RelationshipSharedResourceEditor extends AbstractSREditor {
	/**
	 * Adds the single form page of this editor.
	 */
	@Override
    protected void addPages() {
		try {
			addPage(new RelationshipPage(this));
		} catch (PartInitException theEx) {
			// A page that fails to initialize is logged as an error status under the design plugin
			// ID. It is then rethrown unchecked, because addPages declares no PartInitException,
			// so the failure still reaches its caller.
			final IStatus aStatus = new Status(IStatus.ERROR, "com.tibco.bw.sharedresource.smartmapper.design", theEx.getMessage(), theEx);
			SmartmapperUIPlugin.getDefault().getLog().log(aStatus);

			throw new IllegalStateException(theEx);
		}
	}

}

/*
 * Builds the entity shared-resource editor from one EntityPage. A PartInitException while adding
 * the page is logged with its cause and rethrown as IllegalStateException, so the editor does not
 * open without its only page.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.entity;

import com.tibco.bw.sharedresource.common.design.forms.AbstractSREditor;
import com.tibco.bw.sharedresource.smartmapper.design.SmartmapperUIPlugin;

import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PartInitException;

public class EntitySharedResourceEditor extends AbstractSREditor {

	@Override
	protected void addPages() {
		try {
			addPage(new EntityPage(this));
		} catch (PartInitException e) {
			SmartmapperUIPlugin.getDefault().getLog().log(new Status(Status.ERROR, "com.tibco.bw.sharedresource.smartmapper.design", e.getMessage(), e));
			throw new IllegalStateException(e);
		}
	}
	
}

/*
 * Builds the application shared-resource editor from exactly one ApplicationPage. If creating the
 * page throws PartInitException, the error is logged at ERROR severity and rethrown unchecked, so
 * opening fails rather than returning with no page added.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.application;

import com.tibco.bw.sharedresource.common.design.forms.AbstractSREditor;
import com.tibco.bw.sharedresource.smartmapper.design.SmartmapperUIPlugin;

import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PartInitException;

public class ApplicationSharedResourceEditor extends AbstractSREditor {

	@Override
	protected void addPages() {
		try {
			addPage(new ApplicationPage(this));
		} catch (PartInitException e) {
			// The Status carries the same plugin id that ApplicationWizard reports as its host,
			// and the original exception is kept as its cause.
			SmartmapperUIPlugin.getDefault().getLog().log(new Status(Status.ERROR, "com.tibco.bw.sharedresource.smartmapper.design", e.getMessage(), e));
			throw new IllegalStateException(e);
		}
	}
	
}

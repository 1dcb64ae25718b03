/*
 * Opens the applicationfolder shared-resource editor with a single ApplicationFolderPage. A
 * PartInitException from adding that page is written to the plugin log and then rethrown as
 * IllegalStateException, which stops the editor from opening without its page.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.applicationfolder;

import com.tibco.bw.sharedresource.common.design.forms.AbstractSREditor;
import com.tibco.bw.sharedresource.smartmapper.design.SmartmapperUIPlugin;

import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PartInitException;

public class ApplicationFolderSharedResourceEditor extends AbstractSREditor {

	@Override
	protected void addPages() {
		try {
			addPage(new ApplicationFolderPage(this));
		} catch (PartInitException e) {
			// The exception message goes into the Status text, and the exception itself is kept as
			// the cause, so the stack trace reaches the log.
			SmartmapperUIPlugin.getDefault().getLog().log(new Status(Status.ERROR, "com.tibco.bw.sharedresource.smartmapper.design", e.getMessage(), e));
			throw new IllegalStateException(e);
		}
	}
	
}

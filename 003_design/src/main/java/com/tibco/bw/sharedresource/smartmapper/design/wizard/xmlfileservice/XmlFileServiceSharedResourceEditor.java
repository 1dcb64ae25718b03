/*
 * Gives the xmlfileservice editor one page, an XmlFileServicePage. A failure while adding it is
 * logged as an error under the design plugin id and rethrown unchecked.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.xmlfileservice;

import com.tibco.bw.sharedresource.common.design.forms.AbstractSREditor;
import com.tibco.bw.sharedresource.smartmapper.design.SmartmapperUIPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PartInitException;

public class XmlFileServiceSharedResourceEditor extends AbstractSREditor {
	
	@Override
	protected void addPages() {
		try {
			addPage(new XmlFileServicePage(this));		
		} catch (PartInitException e) {
			
			SmartmapperUIPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.tibco.bw.sharedresource.smartmapper.design", e.getMessage(), e));
			// The checked PartInitException cannot escape addPages, so it is wrapped to stop the
			// editor setup.
			throw new IllegalStateException(e);	
		}
	}

		
	
}

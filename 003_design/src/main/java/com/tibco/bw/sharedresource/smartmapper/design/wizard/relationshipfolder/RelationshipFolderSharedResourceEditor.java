/*
 * Gives the relationship folder editor exactly one page, a RelationshipFolderPage. If adding that
 * page fails, the error is written to the plugin log and then rethrown as an unchecked exception.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.relationshipfolder;

import com.tibco.bw.sharedresource.common.design.forms.AbstractSREditor;
import com.tibco.bw.sharedresource.smartmapper.design.SmartmapperUIPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PartInitException;

public class RelationshipFolderSharedResourceEditor extends AbstractSREditor {
	
	@Override
	protected void addPages() {
		try {
			addPage(new RelationshipFolderPage(this));		
		} catch (PartInitException e) {
			
			SmartmapperUIPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.tibco.bw.sharedresource.smartmapper.design", e.getMessage(), e));
			// addPages cannot declare the checked PartInitException, so it is wrapped; rethrowing
			// after logging keeps the failure from being silently dropped.
			throw new IllegalStateException(e);	
		}
	}

		
	
}

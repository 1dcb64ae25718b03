// Stand-in for the studio's com.tibco.bw.sharedresource.common.design.forms.AbstractSREditor: the form editor of a shared-resource file.
package com.tibco.bw.sharedresource.common.design.forms;

import com.tibco.xpd.resources.WorkingCopy;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.command.CommandStackListener;
import org.eclipse.ui.forms.editor.FormEditor;

/**
 * Opens the edited file as a {@link WorkingCopy}, which it hands out as its adapter; the editor
 * is dirty while the working copy has unsaved commands, and saving writes the file.
 */
public abstract class AbstractSREditor extends FormEditor {

	private WorkingCopy workingCopy;

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == WorkingCopy.class) {
			return adapter.cast(getWorkingCopy());
		}
		return super.getAdapter(adapter);
	}

	private IFile getFile() {
		return getEditorInput().getAdapter(IFile.class);
	}

	private synchronized WorkingCopy getWorkingCopy() {
		if (workingCopy == null) {
			workingCopy = new WorkingCopy(getFile().getLocation().toFile());
			workingCopy.getEditingDomain().getCommandStack().addCommandStackListener(new CommandStackListener() {
				public void commandStackChanged(java.util.EventObject event) {
					editorDirtyStateChanged();
				}
			});
		}
		return workingCopy;
	}

	@Override
	public boolean isDirty() {
		return (workingCopy != null && workingCopy.isDirty()) || super.isDirty();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		try {
			getWorkingCopy().save();
			getFile().refreshLocal(IResource.DEPTH_ZERO, monitor);
		} catch (IOException | CoreException e) {
			throw new IllegalStateException("cannot save " + getFile(), e);
		}
		editorDirtyStateChanged();
	}

	/** Save As is not offered. */
	@Override
	public void doSaveAs() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}

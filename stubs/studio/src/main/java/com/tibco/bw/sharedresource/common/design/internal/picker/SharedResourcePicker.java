// Stand-in for the studio's com.tibco.bw.sharedresource.common.design.internal.picker.SharedResourcePicker: a list dialog for choosing among a project's shared resources.
package com.tibco.bw.sharedresource.common.design.internal.picker;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/** Subclasses set the elements to choose from; {@link #getFirstResult()} is the choice. */
public class SharedResourcePicker extends ElementListSelectionDialog {

	protected final IProject project;

	public SharedResourcePicker(Shell shell, IProject project) {
		super(shell, new LabelProvider());
		this.project = project;
		setTitle("Select a shared resource");
		setMultipleSelection(false);
	}

	/** The project's files with the given extension. */
	protected List<IFile> getSharedResourceFiles(final String extension) {
		final List<IFile> files = new ArrayList<IFile>();
		try {
			project.accept(resource -> {
				if (resource.getType() == IResource.FILE && extension.equals(resource.getFileExtension())) {
					files.add((IFile) resource);
				}
				return true;
			});
		} catch (CoreException e) {
			throw new IllegalStateException(e);
		}
		return files;
	}

	@Override
	protected void handleElementsChanged() {
		super.handleElementsChanged();
		fillTable();
	}

	@Override
	protected Text createFilterText(Composite parent) {
		Text text = super.createFilterText(parent);
		text.addListener(SWT.Modify, e -> fillTable());
		return text;
	}

	/** Outside a workbench the list's own update job never runs: its table is filled here. */
	private void fillTable() {
		if (!PlatformUI.isWorkbenchRunning()) {
			Table table = (Table) fFilteredList.getChildren()[0];
			table.removeAll();
			for (Object[] folded; (folded = fFilteredList.getFoldedElements(table.getItemCount())) != null;) {
				new TableItem(table, SWT.NONE).setText(fFilteredList.getLabelProvider().getText(folded[0]));
			}
			table.setSelection(0);
			table.notifyListeners(SWT.Selection, new Event());
		}
	}
}

/*
 * Removes the key parts selected in the viewer from an entity and moves the selection to a
 * neighbouring key part. run() performs the removal inside a RecordingCommand on the working
 * copy's editing domain. adjacentIndex picks the neighbour from each key part's position before
 * that key part is removed.
 */
package com.tibco.bw.sharedresource.smartmapper.design.actions;

import com.tibco.bw.sharedresource.smartmapper.design.SmartmapperUIPlugin;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Entity;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.KeyPart;
import com.tibco.xpd.resources.WorkingCopy;

import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class KeyPartDeleteAction extends Action {

    private WorkingCopy workingCopy;
    private Entity entity;
    private TreeViewer viewer;
    private Object selectedObject;

    public KeyPartDeleteAction(WorkingCopy workingCopy, Entity entity, TreeViewer viewer) {

        setText("Delete");
        setToolTipText("Delete");
        ImageDescriptor imageDescriptor = SmartmapperUIPlugin.ICON.IMG_ENTITY_DELETE.getImageDescriptor();
        setImageDescriptor(imageDescriptor);

        this.workingCopy = workingCopy;
        this.entity = entity;
        this.viewer = viewer;
    }

	@Override
    public void run() {

        if (entity == null) {
            return;
        }

        TransactionalEditingDomain editingDomain = (TransactionalEditingDomain) workingCopy.getEditingDomain();

        RecordingCommand command = new RecordingCommand(editingDomain) {

            @Override
            protected void doExecute() {

                ISelection selection = viewer.getSelection();

                if (selection instanceof IStructuredSelection) {

                    StructuredSelection newSelection = null;
                    for (Iterator iter = ((IStructuredSelection) selection).iterator(); iter.hasNext();) {

                        // Every selected element is cast to KeyPart, and a null element ends the
                        // loop.
                        KeyPart keyPart = (KeyPart) iter.next();

                        if (keyPart == null) {
                            break;
                        }

                        List keyParts = entity.getKeyParts();

                        int index = keyParts.indexOf(keyPart);

                        // The index is taken before removal, so the neighbour is looked up in the
                        // unchanged list. With several selections, the last key part processed
                        // decides the new selection.
                        int newIndexToSelect = adjacentIndex(index, keyParts.size());

                        // -1 means the removed key part was the only one, so there is nothing to
                        // select.
                        if (newIndexToSelect != -1) {
                            newSelection = new StructuredSelection(keyParts.get(newIndexToSelect));
                        }

                        entity.getKeyParts().remove(keyPart);
                    }
                    // The selection is set inside the command, before the refresh, from the
                    // neighbour found above.
                    if (newSelection != null) {
                        viewer.setSelection(newSelection);
                        viewer.refresh();
                    }
                }
            }
        };
        editingDomain.getCommandStack().execute(command);
        if (selectedObject != null) {
            viewer.refresh();
            viewer.setSelection(new StructuredSelection(selectedObject));
        }
    }

    /**
     * @return the viewer
     */
    public TreeViewer getTreeViewer() {
        return viewer;
    }

	/**
	 * Prefers the next key part and falls back to the previous one when the last is removed. With
	 * 3 key parts, index 0 gives 1 and index 2 gives 1; with a single key part, index 0 gives -1.
	 */
	private int adjacentIndex(int index, int size) {
		if (index == size - 1) {
			return index - 1;
		}
		return index + 1;
	}
}

/*
 * Appends a new default key part to the entity's key parts, named by a SequenceNameGenerator with
 * the prefix "id". run() performs the append as a RecordingCommand on the working copy's editing
 * domain, then refreshes the viewer and selects the new key part.
 */
package com.tibco.bw.sharedresource.smartmapper.design.actions;

import com.tibco.bw.sharedresource.smartmapper.design.SmartmapperUIPlugin;
import com.tibco.bw.sharedresource.smartmapper.design.utils.SequenceNameGenerator;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Entity;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.KeyPart;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl.KeyPartImpl;
import com.tibco.xpd.resources.WorkingCopy;

import java.util.List;

import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class KeyPartAddAction extends Action {

    private WorkingCopy workingCopy;
    private Entity entity;
    private SequenceNameGenerator nameGenerator;
    private TreeViewer viewer;
    private Object addedKeyPart;

    public KeyPartAddAction(WorkingCopy workingCopy, Entity entity, TreeViewer viewer) {

        setText("Add");
        setToolTipText("Add");
        ImageDescriptor imageDescriptor = SmartmapperUIPlugin.ICON.IMG_ENTITY_ADD.getImageDescriptor();
        setImageDescriptor(imageDescriptor);

        this.workingCopy = workingCopy;
        this.entity = entity;
        this.viewer = viewer;
        // The generator exists only when there is an entity, matching run()'s early return when
        // entity is null. It reads names from the entity's current key parts.
        if (this.entity != null) {
            nameGenerator = new SequenceNameGenerator() {

                @Override
                public List<? extends Object> getExistingObjects() {
                    return KeyPartAddAction.this.entity.getKeyParts();
                }

                @Override
                public String getObjectName(Object object) {
                    return ((KeyPart) object).getName();
                }

                @Override
                public String getPrefixName() {
                    return "id";
                }

            };
        }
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

                // The key part and its name are created before the selection check. The list
                // changes only when the viewer has a structured selection, and the selected
                // elements themselves are not used.
                KeyPart keyPart = KeyPartImpl.generateDefaultKeyPart();
                keyPart.setName(nameGenerator.generateNewName());

				if (selection instanceof IStructuredSelection) {

                    entity.getKeyParts().add(keyPart);
                    viewer.refresh();
                    // Expanding the new node at once makes it visible before run() selects it.
                    viewer.expandToLevel(keyPart, 1);
                    // the added keyPart
                    addedKeyPart = keyPart;
                }
            }
        };
        editingDomain.getCommandStack().execute(command);
        // addedKeyPart is assigned only inside doExecute, so the selection follows the completed
        // command.
        if (addedKeyPart != null) {
            viewer.refresh();
            viewer.setSelection(new StructuredSelection(addedKeyPart));
        }
    }

    /**
     * @return the viewer
     */
    public TreeViewer getTreeViewer() {
        return viewer;
    }

}

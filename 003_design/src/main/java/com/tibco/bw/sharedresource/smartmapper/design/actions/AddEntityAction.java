/*
 * Adds a new Entity under an Application in the model tree. Each entity is named through a
 * generator over all existing entities and gets a fresh GUID and one default key part. The
 * insertion runs as a RecordingCommand on the working copy's transactional command stack. A
 * selected application receives the entity directly, while a selected entity passes it to its own
 * container. Once the command has run, the tree is refreshed and the created entity selected.
 */
package com.tibco.bw.sharedresource.smartmapper.design.actions;

import com.tibco.amf.model.sharedresource.jndi.NamedResource;
import com.tibco.bw.palette.smartmapper.common.xref.XRefUtil;
import com.tibco.bw.sharedresource.smartmapper.design.SmartmapperUIPlugin;
import com.tibco.bw.sharedresource.smartmapper.design.utils.SequenceNameGenerator;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Application;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ERModel;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Entity;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperFactory;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl.KeyPartImpl;
import com.tibco.xpd.resources.WorkingCopy;

import java.util.List;

import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class AddEntityAction extends Action {

    private WorkingCopy workingCopy;

    private SequenceNameGenerator sequenceNameGenerator;

    private TreeViewer treeViewer;

    /**
     * Written inside the command and read after it finishes to drive the final selection.
     */
    private volatile Object createdEntity;

    public AddEntityAction(WorkingCopy workingCopy, final TreeViewer treeViewer) {
        this.setText("Add Entity");
        this.setToolTipText("Add Entity");
        this.setImageDescriptor(SmartmapperUIPlugin.ICON.Entity.getImageDescriptor());

        this.workingCopy = workingCopy;
        this.treeViewer = treeViewer;

        // Without a working copy no generator exists; run returns early in that case, before the
        // generator would be used.
        if (workingCopy != null) {
            sequenceNameGenerator = new SequenceNameGenerator() {
                @Override
                public List<? extends Object> getExistingObjects() {
                    ISelection selection = treeViewer.getSelection();
                    if (selection instanceof IStructuredSelection) {
                        // New names are checked against every entity in the model, not only those
                        // of the selected application.
                        return ((ERModel)((NamedResource)workingCopy.getRootElement()).getConfiguration()).getEntityAllForGenerator();
                    }
                    return null;
                }

                @Override
                public String getObjectName(Object element) {
                    return ((Entity)element).getName();
                }

                @Override
                public String getPrefixName() {
                    return "Entity";
                }
            };
        }
    }

    @Override
    public void run() {
        // Guard: a working copy, a viewer and a non-null selection are all needed before a command
        // is opened.
        if (workingCopy == null || treeViewer == null || treeViewer.getSelection() == null) {
            return;
        }

        TransactionalEditingDomain tEditingDomain = (TransactionalEditingDomain)workingCopy.getEditingDomain();
        tEditingDomain.getCommandStack().execute(new RecordingCommand(tEditingDomain) {

            @Override
            protected void doExecute() {
                ISelection selection = treeViewer.getSelection();
                if (selection instanceof IStructuredSelection) {
                    Entity entity = SmartmapperFactory.eINSTANCE.createEntity();
                    entity.setName(sequenceNameGenerator.generateNewName());
                    entity.setId(XRefUtil.s_GUIDGenerator.newGUID().toString());
                    // Each new entity starts with the default key part from KeyPartImpl, added
                    // before the entity is attached to the model.
                    entity.getKeyParts().add(KeyPartImpl.generateDefaultKeyPart());
                    IStructuredSelection structuredSel = (IStructuredSelection)selection;
                    // Every element of the selection is examined; elements that are neither
                    // Application nor Entity are skipped, and an empty selection adds nothing.
                    for (Object obj : structuredSel) {
                        if (obj instanceof Application) {
                            ((Application)obj).getEntity().add(entity);
                            treeViewer.refresh();
                            treeViewer.expandToLevel(entity, 1);
                            createdEntity = entity;
                        } else if (obj instanceof Entity) {
                            ((Application)((Entity)obj).eContainer()).getEntity().add(entity);
                            treeViewer.refresh();
                            treeViewer.expandToLevel(entity, 1);
                            createdEntity = entity;
                        }
                    }

                }

            }
        });

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // ignore
        }
        // The selection change happens outside the command since it affects only the viewer.
        if (createdEntity != null) {
            treeViewer.refresh();
            treeViewer.setSelection(new StructuredSelection(createdEntity));
        }
    }

    public TreeViewer getTreeViewer() {
        return treeViewer;
    }

    public WorkingCopy getWorkingCopy() {
        return workingCopy;
    }

}

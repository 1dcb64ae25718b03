/*
 * Adds a new Application to the cross-reference model shown in a tree viewer. The constructor
 * wires a name generator that reads every existing application from the ERModel of the working
 * copy's root. run performs the insertion inside a RecordingCommand on the transactional editing
 * domain's command stack, so the change goes through the stack as one command. The new application
 * goes into the top-level applications list when nothing is selected, into a selected folder, or
 * into the container of a selected application. Afterwards the tree is refreshed and the new
 * application selected.
 */
package com.tibco.bw.sharedresource.smartmapper.design.actions;

import com.tibco.amf.model.sharedresource.jndi.NamedResource;
import com.tibco.bw.palette.smartmapper.common.xref.XRefUtil;
import com.tibco.bw.sharedresource.smartmapper.design.SmartmapperUIPlugin;
import com.tibco.bw.sharedresource.smartmapper.design.utils.SequenceNameGenerator;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Application;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ApplicationFolder;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Applications;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ERModel;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperFactory;
import com.tibco.xpd.resources.WorkingCopy;

import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class AddApplicationAction extends Action {

    /**
     * May be null; then no generator is built and run returns at once.
     */
    private WorkingCopy workingCopy;

    private SequenceNameGenerator sequenceNameGenerator;

    private TreeViewer treeViewer;

    /**
     * Set inside the command whenever an application is placed, and read after execute returns to
     * select it in the tree.
     */
    private Object lastCreated;

    public AddApplicationAction(WorkingCopy workingCopy, final TreeViewer treeViewer) {
        this.setText("Add Application");
        this.setToolTipText("Add Application");
        this.setImageDescriptor(SmartmapperUIPlugin.ICON.Application.getImageDescriptor());

        this.workingCopy = workingCopy;
        this.treeViewer = treeViewer;

        // The generator exists only with a working copy, which is also the condition run checks
        // before it would use the generator.
        if (workingCopy != null) {
            sequenceNameGenerator = new SequenceNameGenerator() {
                @Override
                public List<? extends Object> getExistingObjects() {
                    // Returns the model's full application list for any structured selection,
                    // whatever is selected; for other selection types it returns null.
                    ISelection selection = treeViewer.getSelection();
                    if (selection instanceof IStructuredSelection) {
                        return ((ERModel)((NamedResource)workingCopy.getRootElement()).getConfiguration()).getAppAllForGenerator();
                    }
                    return null;
                }

                @Override
                public String getObjectName(Object element) {
                    return ((Application)element).getName();
                }

                @Override
                public String getPrefixName() {
                    return "Application";
                }
            };
        }
    }

    @Override
    public void run() {
        if (workingCopy == null) {
            return;
        }

        // Model edits in a transactional domain are made inside a command executed on its stack;
        // the RecordingCommand records the changes made in doExecute.
        TransactionalEditingDomain tEditingDomain = (TransactionalEditingDomain)workingCopy.getEditingDomain();
        tEditingDomain.getCommandStack().execute(new RecordingCommand(tEditingDomain) {

            @Override
            protected void doExecute() {
                ERModel erModel = (ERModel)((NamedResource)workingCopy.getRootElement()).getConfiguration();
                ISelection selection = treeViewer.getSelection();
                if (selection instanceof IStructuredSelection) {
                    // Name and GUID are assigned before the selection is examined, so they are
                    // generated even when the selection holds neither a folder nor an application,
                    // in which case nothing is added.
                    Application app = SmartmapperFactory.eINSTANCE.createApplication();
                    app.setName(sequenceNameGenerator.generateNewName());
                    app.setId(XRefUtil.s_GUIDGenerator.newGUID().toString());
                    IStructuredSelection structuredSel = (IStructuredSelection)selection;
                    // Empty selection: the application goes to the root Applications list of the
                    // model.
                    if (structuredSel.isEmpty()) {
                        erModel.getApplications().getApplication().add(app);
                        treeViewer.refresh();
                        lastCreated = app;
                    } else {
                        for (Iterator<?> iterator = structuredSel.iterator(); iterator.hasNext();) {
                            Object obj = iterator.next();
                            if (obj instanceof ApplicationFolder) {
                                ApplicationFolder parent = (ApplicationFolder)obj;
                                parent.getApplication().add(app);
                                treeViewer.refresh();
                                // Expands the parent folder one level so the new child is visible.
                                treeViewer.expandToLevel(parent, 1);
                                lastCreated = app;
                            } else if (obj instanceof Application) {
                                EObject eContainer = ((Application)obj).eContainer();
                                // A selected application acts as a sibling anchor: the new one
                                // joins the same folder or the same root Applications list.
                                if (eContainer instanceof ApplicationFolder) {
                                    ((ApplicationFolder)eContainer).getApplication().add(app);
                                } else if (eContainer instanceof Applications) {
                                    ((Applications)eContainer).getApplication().add(app);
                                }
                                treeViewer.refresh();
                                lastCreated = app;
                            }
                        }
                    }
                }
            }
        });

        // Runs after execute returns, outside the command, because it only changes viewer state.
        if (lastCreated != null) {
            treeViewer.refresh();
            treeViewer.setSelection(new StructuredSelection(lastCreated));
        }
    }


    public TreeViewer getTreeViewer() {
        return treeViewer;
    }

}

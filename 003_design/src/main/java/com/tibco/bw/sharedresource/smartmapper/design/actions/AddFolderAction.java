/*
 * Adds an application folder or a relationship folder to the model tree. The folder type passed in
 * sets the label and icon, the existing folders the name generator consults, and the kind of
 * folder created when nothing is selected. With a selection, the kind of folder follows each
 * selected element instead. Creation runs as a RecordingCommand on the working copy's
 * transactional command stack. Afterwards the action walks the widget parents to the enclosing
 * CTabFolder, switches its tab, refreshes the tree and selects the new folder.
 */
package com.tibco.bw.sharedresource.smartmapper.design.actions;

import com.tibco.amf.model.sharedresource.jndi.NamedResource;
import com.tibco.bw.sharedresource.smartmapper.design.SmartmapperUIPlugin;
import com.tibco.bw.sharedresource.smartmapper.design.utils.SequenceNameGenerator;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Application;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ApplicationFolder;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Applications;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ERModel;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationship;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.RelationshipFolder;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationships;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperFactory;
import com.tibco.xpd.resources.WorkingCopy;

import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

public class AddFolderAction extends Action {

    /**
     * Each constant carries a display name in foldername; the helpers below compare only constant
     * names.
     */
    public static enum FOLDER_TYPE {
        APPLICATION("Application"), RELATIONSHIP("Relationship"), STORAGE("storage");
        protected String foldername;

        private FOLDER_TYPE(String name) {
            this.foldername = name;
        }
    }

    /**
     * Enum names are distinct, so this is true only for APPLICATION; every other type, STORAGE
     * included, takes the relationship branch throughout the class.
     */
    protected static boolean isApp(FOLDER_TYPE type) {
        return FOLDER_TYPE.APPLICATION.name().equalsIgnoreCase(type.name());
    }

    protected static boolean isRel(FOLDER_TYPE type) {
        return FOLDER_TYPE.RELATIONSHIP.name().equalsIgnoreCase(type.name());
    }

    /**
     * Walks up the widget tree to the first CTabFolder ancestor. Returns null when the chain runs
     * out.
     */
    protected static CTabFolder getCTabFolder(Composite parent) {
        // The search starts from the parent, so the composite passed in is never returned even if
        // it is itself a CTabFolder. Example: with tree parent C inside a CTabFolder T, the call
        // on C checks C's parent T and returns it.
        Composite p = parent.getParent();
        if (p == null) {
            return null;
        }
        if (p instanceof CTabFolder) {
            return (CTabFolder)p;
        }
        return getCTabFolder(p);
    }

    private WorkingCopy workingCopy;

    private SequenceNameGenerator sequenceNameGenerator;

    private TreeViewer treeViewer;

    /**
     * Set inside the command when a folder is added, and read afterwards to select that folder.
     */
    private Object createdFolder;

    private FOLDER_TYPE folderType;

    public AddFolderAction(WorkingCopy workingCopy, final TreeViewer treeViewer, FOLDER_TYPE folderType) {
        this.folderType = folderType;
        // Label and tooltip read "Add Application Folder" for APPLICATION and "Add Relationship
        // Folder" for any other type.
        this.setText("Add " + (isApp(folderType) ? "Application" : "Relationship") + " Folder");
        this.setToolTipText("Add " + (isApp(folderType) ? "Application" : "Relationship") + " Folder");

        ImageDescriptor icon = null;
        if (isApp(folderType)) {
            icon = SmartmapperUIPlugin.ICON.ApplicationFolder.getImageDescriptor();
        } else {
            icon = SmartmapperUIPlugin.ICON.RelationshipFolder.getImageDescriptor();
        }
        this.setImageDescriptor(icon);

        this.workingCopy = workingCopy;
        this.treeViewer = treeViewer;

        if (workingCopy != null) {
            sequenceNameGenerator = new SequenceNameGenerator() {
                @Override
                public List<? extends Object> getExistingObjects() {
                    ERModel erModel = (ERModel)((NamedResource)workingCopy.getRootElement()).getConfiguration();
                    // The generator checks names against all application folders or all
                    // relationship folders, chosen by the action's type and not by the selection.
                    if (isApp(folderType)) {
                        return erModel.getAppFolderAllForGenerator();
                    }
                    return erModel.getRelFolderAllForGenerator();
                }

                @Override
                public String getObjectName(Object element) {
                    if (isApp(folderType)) {
                        return ((ApplicationFolder)element).getName();
                    }
                    return ((RelationshipFolder)element).getName();
                }

                @Override
                public String getPrefixName() {
                    // Folders of both kinds share the same name prefix.
                    return "Folder";
                }
            };
        }
    }

    @Override
    public void run() {
        if (workingCopy == null) {
            return;
        }

        TransactionalEditingDomain tEditingDomain = (TransactionalEditingDomain)workingCopy.getEditingDomain();
        tEditingDomain.getCommandStack().execute(new RecordingCommand(tEditingDomain) {
            @Override
            protected void doExecute() {
                ERModel erModel = (ERModel)((NamedResource)workingCopy.getRootElement()).getConfiguration();
                ISelection selection = treeViewer.getSelection();
                if (selection instanceof IStructuredSelection) {
                    IStructuredSelection structuredSel = (IStructuredSelection)selection;
                    // Empty selection: folderType alone chooses between the root application
                    // folder list and the root relationship folder list.
                    if (structuredSel.isEmpty()) {
                        if (isApp(folderType)) {
                            ApplicationFolder folder = SmartmapperFactory.eINSTANCE.createApplicationFolder();
                            folder.setName(sequenceNameGenerator.generateNewName());
                            erModel.getApplications().getApplicationFolder().add(folder);
                            createdFolder = folder;
                        } else {
                            RelationshipFolder folder = SmartmapperFactory.eINSTANCE.createRelationshipFolder();
                            folder.setName(sequenceNameGenerator.generateNewName());
                            erModel.getRelationships().getRelationshipFolder().add(folder);
                            createdFolder = folder;
                        }
                    } else {
                        // Non-empty selection: each element picks the folder kind by its own
                        // class, so an application folder action with a relationship selected
                        // creates a relationship folder.
                        for (Iterator<?> iterator = structuredSel.iterator(); iterator.hasNext();) {
                            Object obj = iterator.next();
                            if (obj instanceof ApplicationFolder) {
                                ApplicationFolder parent = (ApplicationFolder)obj;
                                ApplicationFolder folder = SmartmapperFactory.eINSTANCE.createApplicationFolder();
                                folder.setName(sequenceNameGenerator.generateNewName());
                                parent.getApplicationFolder().add(folder);
                                // Expands the parent one level so the new subfolder shows.
                                treeViewer.expandToLevel(parent, 1);
                                createdFolder = folder;
                            } else if (obj instanceof RelationshipFolder) {
                                RelationshipFolder parent = (RelationshipFolder)obj;
                                RelationshipFolder folder = SmartmapperFactory.eINSTANCE.createRelationshipFolder();
                                folder.setName(sequenceNameGenerator.generateNewName());
                                parent.getRelationshipFolder().add(folder);
                                treeViewer.expandToLevel(parent, 1);
                                createdFolder = folder;
                            } else if (obj instanceof Application) {
                                // Selected application: the new folder becomes its sibling, placed
                                // in the root folder list or inside the application's enclosing
                                // folder.
                                EObject eContainer = ((Application)obj).eContainer();
                                ApplicationFolder folder = SmartmapperFactory.eINSTANCE.createApplicationFolder();
                                folder.setName(sequenceNameGenerator.generateNewName());
                                if (eContainer instanceof Applications) {
                                    erModel.getApplications().getApplicationFolder().add(folder);
                                } else if (eContainer instanceof ApplicationFolder) {
                                    ((ApplicationFolder)eContainer).getApplicationFolder().add(folder);
                                }
                                treeViewer.expandToLevel(eContainer, 1);
                                createdFolder = folder;
                            } else if (obj instanceof Relationship) {
                                // Mirrors the application case for relationships, using the
                                // relationship's container to choose between the root list and the
                                // enclosing relationship folder.
                                EObject eContainer = ((Relationship)obj).eContainer();
                                RelationshipFolder folder = SmartmapperFactory.eINSTANCE.createRelationshipFolder();
                                folder.setName(sequenceNameGenerator.generateNewName());
                                if (eContainer instanceof Relationships) {
                                    erModel.getRelationships().getRelationshipFolder().add(folder);
                                } else if (eContainer instanceof RelationshipFolder) {
                                    ((RelationshipFolder)eContainer).getRelationshipFolder().add(folder);
                                }
                                treeViewer.expandToLevel(eContainer, 1);
                                createdFolder = folder;
                            }
                        }
                    }
                }

            }
        });
        // The tab switch, refresh and selection happen after the command because they touch only
        // widgets.
        if (createdFolder != null) {
            CTabFolder tabF = getCTabFolder(treeViewer.getTree().getParent());
            // The tab index is chosen by folderType, not by the kind of folder actually created.
            tabF.setSelection(isApp(folderType) ? 1 : 2);
            treeViewer.refresh();
            treeViewer.setSelection(new StructuredSelection(createdFolder));
        }
    }


    public TreeViewer getTreeViewer() {
        return treeViewer;
    }

}

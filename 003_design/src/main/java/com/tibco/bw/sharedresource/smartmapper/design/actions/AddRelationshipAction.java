/*
 * Creates an identity-type relationship with a generated name and a new GUID, and places it in the
 * ERModel according to the tree selection. The constructor sets up a SequenceNameGenerator over
 * the model's relationships. run() records the insertion as a RecordingCommand on the working
 * copy's editing domain, then refreshes the viewer and selects the new relationship.
 */
package com.tibco.bw.sharedresource.smartmapper.design.actions;

import com.tibco.amf.model.sharedresource.jndi.NamedResource;
import com.tibco.bw.palette.smartmapper.common.xref.XRefUtil;
import com.tibco.bw.sharedresource.smartmapper.design.SmartmapperUIPlugin;
import com.tibco.bw.sharedresource.smartmapper.design.utils.SequenceNameGenerator;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ERModel;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationship;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.RelationshipFolder;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationships;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperFactory;
import com.tibco.xpd.resources.WorkingCopy;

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

public class AddRelationshipAction extends Action {

    private WorkingCopy workingCopy;
    private SequenceNameGenerator nameGenerator;
    private TreeViewer viewer;
    /**
     * Written inside doExecute and read after the command stack has executed the command, to
     * select the new node.
     */
    private Object addedRelationship;

    public AddRelationshipAction(WorkingCopy workingCopy, TreeViewer viewer) {

        setText("Add Relationship");
        setToolTipText("Add Relationship");
        ImageDescriptor imageDescriptor = SmartmapperUIPlugin.ICON.Relationship.getImageDescriptor();
        setImageDescriptor(imageDescriptor);

        this.workingCopy = workingCopy;
        this.viewer = viewer;
        // The name generator exists only when there is a working copy. run() returns early without
        // one, so doExecute never reaches a null generator.
        if (workingCopy != null) {
            nameGenerator = new SequenceNameGenerator() {

				@Override
                public List<? extends Object> getExistingObjects() {
                    // Existing relationships are supplied only when the viewer holds a structured
                    // selection; otherwise the generator receives null.
                    if (viewer.getSelection() instanceof IStructuredSelection) {
                        NamedResource config = null;
                    	config = (NamedResource) workingCopy.getRootElement();
                    	// The candidate list comes from the ERModel configuration of the working
                    	// copy's root NamedResource; getObjectName reads each entry as a
                    	// Relationship.
                    	ERModel erModel = (ERModel) config.getConfiguration();
                    	return erModel.getRelAllForGenerator();
                    }
                    return null;
                }

                @Override
                public String getObjectName(Object object) {
                    return ((Relationship) object).getName();
                }

                @Override
                public String getPrefixName() {
                    return "Relationship";
                }

            };
        }
    }

    @Override
    public void run() {

        if (workingCopy == null) {
            return;
        }

        TransactionalEditingDomain editingDomain = (TransactionalEditingDomain) workingCopy.getEditingDomain();

        RecordingCommand command = new RecordingCommand(editingDomain) {
            @Override
            protected void doExecute() {
                NamedResource config = (NamedResource) workingCopy.getRootElement();
                ERModel erModel = (ERModel) config.getConfiguration();

                ISelection selection = viewer.getSelection();

                if (selection instanceof IStructuredSelection) {

                    Relationship relationship = SmartmapperFactory.eINSTANCE.createRelationship();
                    // The name comes from the generator and the id from XRefUtil's GUID generator,
                    // so the id is a new GUID string on each run.
                    relationship.setName(nameGenerator.generateNewName());
                    relationship.setId(XRefUtil.s_GUIDGenerator.newGUID().toString());
                    relationship.setRelationship_Type("identity");
                    IStructuredSelection ssel = (IStructuredSelection) selection;

                    // An empty selection puts the relationship at the top level of the model's
                    // Relationships; otherwise each selected element decides the target container.
                    if (!ssel.isEmpty()) {

                        for (Object o : ssel) {

                            // A selected folder receives the relationship directly, and continue
                            // skips the Relationship checks for this element.
                            if (o instanceof RelationshipFolder) {

                                ((RelationshipFolder) o).getRelationship().add(relationship);
                                viewer.refresh();
                                viewer.expandToLevel(relationship, 1);
                                // the added Relationship
                                addedRelationship = relationship;

                                continue;
                            }

                            if (o instanceof Relationship) {

                                Relationship p = (Relationship) o;
                                // A selected relationship acts as a sibling anchor: the new one
                                // goes into the same container, either a folder or the top-level
                                // Relationships.
                                EObject container = p.eContainer();

                                // relationShip is in folder
                                if (container instanceof RelationshipFolder) {

                                    ((RelationshipFolder) p.eContainer()).getRelationship().add(relationship);
                                    viewer.refresh();
                                    viewer.expandToLevel(relationship, 1);
                                    // the added Relationship
                                    addedRelationship = relationship;

                                } else if (container instanceof Relationships) {

                                    ((Relationships) container).getRelationship().add(relationship);
                                    viewer.refresh();
                                    // Unlike the folder branch, this branch only refreshes and
                                    // does not expand the new node.
                                    addedRelationship = relationship;
                                }

                            }

                        }

                    } else {

                        // Example: with nothing selected, the new relationship is appended to
                        // erModel.getRelationships() rather than to any folder.
                        erModel.getRelationships().getRelationship().add(relationship);
                        viewer.refresh();
                        // the added relationship
                        addedRelationship = relationship;
                    }
                }
            }
        };
        editingDomain.getCommandStack().execute(command);
        if (addedRelationship != null) {

            viewer.refresh();
            viewer.setSelection(new StructuredSelection(addedRelationship));

        }
    }

    /**
     * @return the viewer
     */
    public TreeViewer getTreeViewer() {
        return viewer;
    }

}

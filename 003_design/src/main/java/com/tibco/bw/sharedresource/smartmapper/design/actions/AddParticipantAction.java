/*
 * Adds a new participant to a relationship in the SmartMapper tree editor. run() wraps the model
 * change in a RecordingCommand on the working copy's transactional editing domain, so the edit
 * runs through the command stack. Inside the command, the participant goes to the selected
 * Relationship, or to the Relationship that contains a selected Participant. After the command
 * returns, the viewer is refreshed and the new participant is selected.
 */
package com.tibco.bw.sharedresource.smartmapper.design.actions;

import com.tibco.bw.sharedresource.smartmapper.design.SmartmapperUIPlugin;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Participant;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationship;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperFactory;
import com.tibco.xpd.resources.WorkingCopy;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class AddParticipantAction extends Action {

	private WorkingCopy workingCopy;
	private TreeViewer viewer;
	/**
	 * Set inside doExecute and read by run() once execute returns, so the new participant is
	 * selected only after the transaction has finished.
	 */
	private Object addedParticipant;

	public AddParticipantAction(WorkingCopy workingCopy, TreeViewer viewer) {

		setText("Add Participant");
		setToolTipText("Add Participant");
		ImageDescriptor imageDescriptor = SmartmapperUIPlugin.ICON.Participant.getImageDescriptor();
		setImageDescriptor(imageDescriptor);

		this.workingCopy = workingCopy;
		this.viewer = viewer;

	}

	@Override
    public void run() {
		// Without a working copy there is no editing domain, and without a viewer there is no
		// selection to act on.
		if ((workingCopy == null) || (viewer == null)||(viewer.getSelection() == null)) {
			return;
		}

		TransactionalEditingDomain editingDomain = (TransactionalEditingDomain) workingCopy.getEditingDomain();

		RecordingCommand command = new RecordingCommand(editingDomain) {
			@Override
            protected void doExecute() {
				ISelection selection = viewer.getSelection();

				if (selection instanceof IStructuredSelection) {

					// Built once per run with a fixed name and single cardinality, before any
					// selected element is examined.
					Participant participant = SmartmapperFactory.eINSTANCE.createParticipant();
					participant.setName("Participant");
					participant.setCardinality_is_many(false);
					for (Object o : ((IStructuredSelection) selection)) {
						
						if (o instanceof Relationship) {
						Relationship relationship = (Relationship) o;
						// A non-identity relationship takes at most two participants. When two are
						// already present, return leaves doExecute, so no later selected element
						// is handled and this pass does not set addedParticipant.
						if((!relationship.isIdentity()) && (relationship.getParticipant().size() >= 2))
							return; 
						relationship.getParticipant().add(participant);
						// sortParticipant runs after each add and before the refresh, so the tree
						// is redrawn from the sorted list.
						relationship.sortParticipant();
						viewer.refresh();
						viewer.expandToLevel(participant, 1);
						// the added participant
						addedParticipant = participant;
						}
						
						else if (o instanceof Participant) {
							// A selected Participant stands for its parent; the cast expects its
							// container to be a Relationship.
							EObject eob =((Participant)o).eContainer();
							Relationship relationship = (Relationship)eob;
							if((!relationship.isIdentity()) && (relationship.getParticipant().size() >= 2))
								return; 
							relationship.getParticipant().add(participant);
							relationship.sortParticipant();
							viewer.refresh();
							viewer.expandToLevel(participant, 1);
							// the added participant
							addedParticipant = participant;
							}
					}
				}
			}
		};
		editingDomain.getCommandStack().execute(command);
		if (addedParticipant != null) {
			viewer.refresh();
			viewer.setSelection(new StructuredSelection(addedParticipant));
		}
	}

	/**
     * @return the viewer
     */
    public TreeViewer getTreeViewer() {
        return viewer;
    }

	public WorkingCopy getWorkingCopy() {
		return workingCopy;
	}

}

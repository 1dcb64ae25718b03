/*
 * Moves the selected key part of an entity one place up or down in that entity's key part list, as
 * a JFace action whose label and icon show the direction. The constructor fixes the working copy,
 * entity, tree viewer and direction. run wraps the reordering in a RecordingCommand and executes
 * it on the working copy's transactional editing domain, so the change goes through its command
 * stack. The viewer is refreshed afterwards.
 */
package com.tibco.bw.sharedresource.smartmapper.design.actions;

import com.tibco.bw.sharedresource.smartmapper.design.SmartmapperUIPlugin;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Entity;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.KeyPart;
import com.tibco.xpd.resources.WorkingCopy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class KeyPartMoveAction extends Action {

	private Entity entity;
	private WorkingCopy workingCopy;
	private TreeViewer treeViewer;
	private MoveType moveType;

	public enum MoveType {

		UP("up"), DOWN("down");
		protected String op;

		MoveType(String op) {
			this.op = op;
		}

	}

	public KeyPartMoveAction(WorkingCopy workingCopy, Entity entity,
			TreeViewer treeViewer, MoveType moveType) {
		super();
		// Text and tooltip follow the direction; any value other than UP, including null, is
		// treated as down.
		if (isUp(moveType)) {
			this.setText("up");
			this.setToolTipText("up");
		} else {
			this.setText("down");
			this.setToolTipText("down");
		}
		this.setImageDescriptor((isUp(moveType) ? SmartmapperUIPlugin.ICON.IMG_ENTITY_UP : SmartmapperUIPlugin.ICON.IMG_ENTITY_DOWN)
				.getImageDescriptor());
		this.workingCopy = workingCopy;
		this.entity = entity;
		this.treeViewer = treeViewer;
		this.moveType = moveType;
	}

	boolean isUp(MoveType mt) {
		if (MoveType.UP == mt) {
			return true;
		}
		return false;
	}

	@Override
	public void run() {
		if (this.entity == null) {
			return;
		}
		TransactionalEditingDomain domain = (TransactionalEditingDomain) workingCopy
				.getEditingDomain();
		RecordingCommand cmd = new RecordingCommand(domain) {

			protected void doExecute() {
				ISelection sel = treeViewer.getSelection();
				if (sel instanceof IStructuredSelection) {
					KeyPart selectedKeyPart = (KeyPart) ((IStructuredSelection) sel)
							.getFirstElement();
					EList<KeyPart> keyparts = entity.getKeyParts();
					// Only the first selected element counts; if it is not one of this entity's
					// key parts, indexOf gives -1 and nothing changes.
					int index = keyparts.indexOf(selectedKeyPart);
					if (index < 0) {
						return;
					}
					// The target is the neighbour in the move direction. Moving index 0 up gives
					// -1 and moving the last part down gives size; the range check below rejects
					// both, so the ends stay in place.
					int tindex = -1;
					if (isUp(moveType)) {
						tindex = index - 1;
					} else {
						tindex = index + 1;
					}
					if (tindex >= 0 && tindex < keyparts.size()) {
						KeyPart tarKeyPart = keyparts.get(tindex);
						KeyPart key1 = null;
						KeyPart key2 = null;
						// key1 is the part meant to end up first. Moving up from index 2 puts the
						// selected part before the target at 1; moving down from index 2 puts the
						// target at 3 before the selected part.
						if (isUp(moveType)) {
							key1 = selectedKeyPart;
							key2 = tarKeyPart;
						} else {
							key2 = selectedKeyPart;
							key1 = tarKeyPart;
						}

						// rebuild the list with the two adjacent key parts swapped
						List<KeyPart> list = new ArrayList<KeyPart>();
						// The loop empties the live list into a local one, writing key1 and then
						// key2 where the first of the pair is met and consuming the second; the
						// list is then refilled from the local copy.
						Iterator<KeyPart> iter = keyparts.iterator();
						while (iter.hasNext()) {
							KeyPart data = iter.next();
							iter.remove();
							if (data == (key1) || data == (key2)) {
								list.add(key1);
								list.add(key2);
								iter.next();
								iter.remove();
							}
							list.add(data);
						}

						for (int i = 0; i < list.size(); i++) {
							keyparts.add(list.get(i));
						}

						treeViewer.refresh();
					}
				}
			}

		};
		domain.getCommandStack().execute(cmd);
		treeViewer.refresh();
	}
	
	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

}

/*
 * Turns sorting of a tree viewer on and off as a check-box action, switching the viewer between a
 * given comparator and none.
 */
package com.tibco.bw.sharedresource.smartmapper.design.actions;

import com.tibco.bw.sharedresource.smartmapper.design.SmartmapperUIPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class SortAction extends Action {

	private boolean sorted;
	private ViewerComparator sortComparator;
	/**
	 * Null stands for unsorted; passing it to setComparator removes sorting from the viewer.
	 */
	private ViewerComparator noComparator = null;
	private TreeViewer treeViewer;

	public SortAction(TreeViewer treeViewer, String msg,
			ViewerComparator aComparator) {
		super(msg, IAction.AS_CHECK_BOX);
		this.setToolTipText(msg);
		this.setImageDescriptor(SmartmapperUIPlugin.ICON.IMG_ALPHAB_SORT_CO
				.getImageDescriptor());
		this.treeViewer = treeViewer;
		// Without a comparator, the default ViewerComparator is used, which orders elements by
		// their label text.
		if (aComparator == null) {
			sortComparator = new ViewerComparator();
		} else {
			sortComparator = aComparator;
		}

		// The initial checked state mirrors the viewer: any comparator already set counts as
		// sorted, even one that is not this action's.
		if (treeViewer.getComparator() == noComparator) {
			sorted = false;
		} else {
			sorted = true;
		}
		this.setChecked(sorted);
	}

	@Override
	public void run() {
		if (sorted) {
			treeViewer.setComparator(noComparator);
			sorted = false;
		} else {
			treeViewer.setComparator(sortComparator);
			sorted = true;
		}
		// Reports a successful run to listeners of the action.
		this.notifyResult(true);
	}

}

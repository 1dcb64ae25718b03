/*
 * A toolbar push action that collapses the tree viewer and can leave one element expanded by one
 * level.
 */
package com.tibco.bw.sharedresource.smartmapper.design.actions;

import com.tibco.bw.sharedresource.smartmapper.design.SmartmapperUIPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TreeViewer;

public class CollapseAction extends Action {

	/**
	 * Only tested for being above 0; the expansion depth in run() is always 1.
	 */
	private int level = 0;
    private TreeViewer viewer;
	private Object element;

    public CollapseAction(TreeViewer viewer, String label) {

    	super(label, AS_PUSH_BUTTON);
    	this.setImageDescriptor(SmartmapperUIPlugin.ICON.IMG_COLLAPSE_ALL.getImageDescriptor());
        this.viewer = viewer;
		this.element = null;
    }

    public CollapseAction(TreeViewer viewer, String label, int _level, Object element) {

        super(label, AS_PUSH_BUTTON);
        this.setImageDescriptor(SmartmapperUIPlugin.ICON.IMG_COLLAPSE_ALL.getImageDescriptor());
        this.viewer = viewer;
		this.element = element;
		this.level = _level;
    }

	@Override
    public void run() {

        if (viewer == null) {
            return;
        }

        // With no element, or with the one-argument constructor's level of 0, this is a plain
        // collapse of the whole tree.
        if (element == null || level <= 0) {
        	viewer.collapseAll();
		} else {
			// Redraw is suspended so the collapse and re-expansion appear as a single update.
			viewer.getControl().setRedraw(false);
			viewer.collapseAll();
			viewer.expandToLevel(element, 1);
			viewer.getControl().setRedraw(true);
		}
    }

}

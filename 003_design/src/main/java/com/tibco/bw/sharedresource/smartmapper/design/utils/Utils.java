/*
 * Shows or hides SWT controls so that GridLayout also leaves out or restores the space they take,
 * and re-lays out a composite with all its ancestors. Callers change visibility first and then
 * call reLayout so that the new sizes take effect.
 */
package com.tibco.bw.sharedresource.smartmapper.design.utils;

import com.tibco.bw.design.field.viewer.CustomComboViewer;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class Utils {
	public static void setVisiableTo(final Object[] controls, final boolean visible) {
		if(controls == null || controls.length == 0){
			return;
		}
		for(Object element : controls){
			if(element instanceof Control){
				setVisiableTo((Control) element, visible);
			}else if(element instanceof CustomComboViewer){
				Control control = ((CustomComboViewer)element).getControl();
				setVisiableTo(control, visible);
			}else{
				System.err.println("Warning: met a unexpected UI type when try to hide it by default. ");
			}
		}
	}

	public static void setVisiableTo(Control control, final boolean visible)  {
		control.setVisible(visible);
		Object layoutData = control.getLayoutData();
		// Only GridData supports exclude; controls with other layout data change only their
		// visibility.
		if(layoutData == null || layoutData instanceof GridData){
			GridData gd = (GridData)layoutData;
			if(gd == null){
				// A control with no layout data gets a GridData that fills horizontally, so that
				// exclude can be set on it.
				gd = new GridData();
				gd.grabExcessVerticalSpace = false;
				gd.grabExcessHorizontalSpace = true;

				control.setLayoutData(gd);
			}
			// Excluding a hidden control makes GridLayout drop its cell instead of leaving a blank
			// gap, but only once the parent is laid out again.
			gd.exclude = !visible;
		}
	}

	public static void reLayout(Composite parent) { 
		// Lays out each ancestor up to the top level, so that a size change in one nested
		// composite reaches the outer layouts too.
		while(parent != null){
			parent.layout();
			parent = parent.getParent();
		}
	}


}

// Stand-in for the studio's com.tibco.bw.design.propertysection.BWBindingManager: binds form controls to model attributes.
package com.tibco.bw.design.propertysection;

import com.tibco.bw.design.field.viewer.CustomComboViewer;
import com.tibco.xpd.resources.WorkingCopy;

import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.widgets.Control;

/**
 * Two-way bindings between controls (text, check box, spinner, combo, or a binding field around
 * one) and EAttributes; model writes go through the working copy's editing domain. Null strategies
 * mean the default ones.
 */
public interface BWBindingManager {

	void initialize(WorkingCopy workingCopy);

	void dispose();

	void bind(Control control, EObject object, EAttribute attribute);

	void bind(Control control, EAttribute attribute, EObject object, UpdateValueStrategy targetToModel,
			UpdateValueStrategy modelToTarget);

	void bindCustomViewer(CustomComboViewer viewer, EObject object, EAttribute attribute);

	void bindCustomViewer(CustomComboViewer viewer, EObject object, EAttribute attribute,
			UpdateValueStrategy targetToModel, UpdateValueStrategy modelToTarget);
}

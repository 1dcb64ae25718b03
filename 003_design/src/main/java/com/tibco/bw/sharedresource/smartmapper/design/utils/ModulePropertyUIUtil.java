/*
 * Reaches into the child widgets of attribute binding fields by fixed child index: index 1 for the
 * control variables or MCP control, index 3 for the clear button. Every getter casts, so it
 * depends on the field keeping that child order. clearModuleProperty clears a binding by firing a
 * selection event at the clear button's listeners, as if the user had clicked it.
 */
package com.tibco.bw.sharedresource.smartmapper.design.utils;

import com.tibco.bw.core.design.common.field.AttributeBindingFieldControlVariables;
import com.tibco.bw.core.design.common.field.SRAttributeBindingFieldImpl;
import com.tibco.bw.core.design.common.field.SRAttributeBindingMCPFieldControl;
import com.tibco.bw.design.field.AttributeBindingField;
import com.tibco.bw.design.field.SRAttributeBindingField;
import com.tibco.bw.design.internal.util.CustomComboTreeField;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;

public class ModulePropertyUIUtil {

	public static CustomComboTreeField getCustomComboTreeField(final AttributeBindingField abField){ 
		// Child 1 must be an AttributeBindingFieldControlVariables whose own first child is the
		// combo tree field.
		return (CustomComboTreeField) ((AttributeBindingFieldControlVariables)abField.getChildren()[1]).getChildren()[0];	
	} 	

	public static SRAttributeBindingMCPFieldControl getSRAttributeBindingMCPFieldControl(final AttributeBindingField abField) {
		return (SRAttributeBindingMCPFieldControl)abField.getChildren()[1];
	}

	public static void clearModuleProperty(final SRAttributeBindingField abField){
		if(abField instanceof SRAttributeBindingFieldImpl){
			SRAttributeBindingFieldImpl absField = (SRAttributeBindingFieldImpl)abField;
			// Only listeners see the synthetic Selection event; fields of any other implementation
			// are left unchanged.
			absField.getClearButton().notifyListeners(SWT.Selection, new Event());
		}
	}

	public static Button getClearButton(final AttributeBindingField abField) {
		return (Button) abField.getChildren()[3];
	}

}

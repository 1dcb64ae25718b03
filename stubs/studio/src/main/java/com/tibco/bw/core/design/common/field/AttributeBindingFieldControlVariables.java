// Stand-in for the studio's com.tibco.bw.core.design.common.field.AttributeBindingFieldControlVariables: a part of a binding field; the plug-in only casts to it.
package com.tibco.bw.core.design.common.field;

import org.eclipse.swt.widgets.Composite;

public class AttributeBindingFieldControlVariables extends Composite {

	public AttributeBindingFieldControlVariables(Composite parent, int style) {
		super(parent, style);
	}
}

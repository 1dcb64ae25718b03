// Stand-in for the studio's com.tibco.bw.design.internal.util.CustomComboTreeField: the property chooser of a binding field; the plug-in only casts to it.
package com.tibco.bw.design.internal.util;

import org.eclipse.swt.widgets.Composite;

public class CustomComboTreeField extends Composite {

	public CustomComboTreeField(Composite parent, int style) {
		super(parent, style);
	}
}

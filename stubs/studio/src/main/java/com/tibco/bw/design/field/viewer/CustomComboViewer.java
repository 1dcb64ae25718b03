// Stand-in for the studio's com.tibco.bw.design.field.viewer.CustomComboViewer: a JFace combo viewer.
package com.tibco.bw.design.field.viewer;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.widgets.Composite;

public class CustomComboViewer extends ComboViewer {

	public CustomComboViewer(Composite parent, int style) {
		super(parent, style);
	}
}

// Stand-in for the studio's com.tibco.bw.design.field.AttributeBindingField: a composite that takes over the control whose value it binds.
package com.tibco.bw.design.field;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The value control (created first in the same parent) is moved into this composite, so the
 * field takes the control's place in the parent's layout after its label.
 */
public abstract class AttributeBindingField extends Composite {

	private final Control control;

	protected AttributeBindingField(Composite parent, Control control) {
		super(parent, SWT.NONE);
		this.control = control;
		setLayout(new FillLayout());
		setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		control.setParent(this);
	}

	/** The control holding the literal value. */
	public Control getControl() {
		return control;
	}
}

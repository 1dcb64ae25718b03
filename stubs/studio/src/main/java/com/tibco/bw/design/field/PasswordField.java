// Stand-in for the studio's com.tibco.bw.design.field.PasswordField: a composite whose first child is a masked text box.
package com.tibco.bw.design.field;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class PasswordField extends Composite {

	private final Text text;

	public PasswordField(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		text = new Text(this, SWT.BORDER | SWT.PASSWORD);
	}

	public Text getText() {
		return text;
	}
}

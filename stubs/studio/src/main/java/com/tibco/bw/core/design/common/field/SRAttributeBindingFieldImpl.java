// Stand-in for the studio's com.tibco.bw.core.design.common.field.SRAttributeBindingFieldImpl: a binding field with a button that clears its value.
package com.tibco.bw.core.design.common.field;

import com.tibco.bw.design.field.SRAttributeBindingField;

import javax.xml.namespace.QName;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class SRAttributeBindingFieldImpl extends SRAttributeBindingField {

	private final Button clearButton;

	public SRAttributeBindingFieldImpl(Composite parent, final Control control, QName propertyType) {
		super(parent, control, propertyType);
		clearButton = new Button(this, SWT.PUSH);
		clearButton.setText("x");
		clearButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (control instanceof Text) {
					((Text) control).setText("");
				} else if (control instanceof Button) {
					((Button) control).setSelection(false);
				}
			}
		});
	}

	public Button getClearButton() {
		return clearButton;
	}
}

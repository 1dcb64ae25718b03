// Stand-in for the studio's com.tibco.bw.design.field.BWFieldFactory: creates the SWT widgets of the property forms.
package com.tibco.bw.design.field;

import com.tibco.bw.design.field.viewer.CustomComboViewer;

import javax.xml.namespace.QName;

import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/** Widgets that fill their grid cell horizontally; value fields wrap a control for binding. */
public class BWFieldFactory {

	private static final BWFieldFactory INSTANCE = new BWFieldFactory();

	public static BWFieldFactory getInstance() {
		return INSTANCE;
	}

	private static <C extends Control> C fill(C control) {
		control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return control;
	}

	public Text createTextBox(Composite parent) {
		return fill(new Text(parent, SWT.BORDER));
	}

	public Button createCheckBox(Composite parent) {
		return new Button(parent, SWT.CHECK);
	}

	public CustomComboViewer createComboViewer(Composite parent) {
		CustomComboViewer viewer = new CustomComboViewer(parent, SWT.READ_ONLY | SWT.BORDER);
		fill(viewer.getControl());
		return viewer;
	}

	public Spinner createSpinner(Composite parent, int minimum, int maximum) {
		Spinner spinner = fill(new Spinner(parent, SWT.BORDER));
		spinner.setMinimum(minimum);
		spinner.setMaximum(maximum);
		return spinner;
	}

	/** A label; a required field's label ends with '*'. */
	public Label createLabel(Composite parent, String text, boolean required) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(required ? text + " *" : text);
		return label;
	}

	public PasswordField createPasswordField(Composite parent) {
		return fill(new PasswordField(parent));
	}

	public Composite createComposite(Composite parent, int style) {
		return new Composite(parent, style);
	}

	public Button createButton(Composite parent, String text, String toolTip, Image image) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setToolTipText(toolTip);
		if (image != null) {
			button.setImage(image);
		}
		return button;
	}

	public SRAttributeBindingField createSRAttributeBindingField(Composite parent, Control control, QName propertyType) {
		return new SRAttributeBindingField(parent, control, propertyType);
	}

	/** Strategy for writing a widget's value to the model: update on every change. */
	public UpdateValueStrategy getPropertyTargetToModelUpdateValueStrategy() {
		return new UpdateValueStrategy(UpdateValueStrategy.POLICY_UPDATE);
	}
}

/*
 * Builds the editor section for an application folder, exposing its name and description as text
 * fields tied to the model. createChildControl creates, for each attribute, a text box, a label
 * taken from Messages and a string-typed SRAttributeBindingField around the box, and keeps both in
 * fields. initBindings then registers each binding field with getInput() against the matching
 * APPLICATION_FOLDER attribute literal. initBindings reads fields that only createChildControl
 * assigns, so the controls must exist before binding.
 */
package com.tibco.bw.sharedresource.smartmapper.design.sections;

import com.tibco.bw.design.field.BWFieldFactory;
import com.tibco.bw.design.field.SRAttributeBindingField;
import com.tibco.bw.design.util.PropertyTypeQnameConstants;
import com.tibco.bw.sharedresource.common.design.sr.AbstractBWSharedResourceSection;
import com.tibco.bw.sharedresource.smartmapper.model.helper.Messages;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ApplicationFolderSection extends AbstractBWSharedResourceSection {
	private SRAttributeBindingField nameBinding;
	private Text nameText;
	private SRAttributeBindingField descriptionBinding;
	private Text descriptionText;

	@Override
	protected void initBindings() {
		getBindingManager().bind(nameBinding, getInput(), SmartmapperPackage.Literals.APPLICATION_FOLDER__NAME);
		getBindingManager().bind(descriptionBinding, getInput(), SmartmapperPackage.Literals.APPLICATION_FOLDER__DESCRIPTION);
	}

	@Override
	protected void createChildControl(FormToolkit toolkit, Composite parent) {

		// Each text box is added to parent ahead of its label, and the description repeats this
		// order.
		nameText = BWFieldFactory.getInstance().createTextBox(parent);
		toolkit.createLabel(parent, Messages.APPLICATIONFOLDER_NAME);
		nameBinding = BWFieldFactory.getInstance().createSRAttributeBindingField(parent, nameText, PropertyTypeQnameConstants.STRING_PRIMITIVE);

		descriptionText = BWFieldFactory.getInstance().createTextBox(parent);
		toolkit.createLabel(parent, Messages.APPLICATIONFOLDER_DESCRIPTION);
		descriptionBinding = BWFieldFactory.getInstance().createSRAttributeBindingField(parent, descriptionText, PropertyTypeQnameConstants.STRING_PRIMITIVE);


	}

	@Override
	protected String getSectionHeaderLabel() {
		return "applicationfolder Configuration";
	}

}

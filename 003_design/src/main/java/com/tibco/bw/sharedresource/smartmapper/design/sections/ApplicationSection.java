/*
 * Builds the editor section for an application's name and description. createChildControl makes a
 * text box, its Messages label and a string-typed binding field for each attribute, and stores
 * them. initBindings passes those binding fields, with the section's input object, to the binding
 * manager for the APPLICATION attribute literals. The fields are null until createChildControl
 * runs, so it has to come before initBindings.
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

public class ApplicationSection extends AbstractBWSharedResourceSection {
	/**
	 * Each binding field wraps the text box declared after it.
	 */
	private SRAttributeBindingField nameBinding;
	private Text nameText;
	private SRAttributeBindingField descriptionBinding;
	private Text descriptionText;

	@Override
	protected void initBindings() {
		getBindingManager().bind(nameBinding, getInput(), SmartmapperPackage.Literals.APPLICATION__NAME);
		getBindingManager().bind(descriptionBinding, getInput(), SmartmapperPackage.Literals.APPLICATION__DESCRIPTION);
	}

	@Override
	protected void createChildControl(FormToolkit toolkit, Composite parent) {

		nameText = BWFieldFactory.getInstance().createTextBox(parent);
		toolkit.createLabel(parent, Messages.APPLICATION_NAME);
		nameBinding = BWFieldFactory.getInstance().createSRAttributeBindingField(parent, nameText, PropertyTypeQnameConstants.STRING_PRIMITIVE);

		descriptionText = BWFieldFactory.getInstance().createTextBox(parent);
		toolkit.createLabel(parent, Messages.APPLICATION_DESCRIPTION);
		descriptionBinding = BWFieldFactory.getInstance().createSRAttributeBindingField(parent, descriptionText, PropertyTypeQnameConstants.STRING_PRIMITIVE);


	}

	@Override
	protected String getSectionHeaderLabel() {
		// The header is a fixed, unlocalised string, while the field labels come from Messages.
		return "application Configuration";
	}

}

/*
 * Builds the editor section for an ER model's single setting, the ID generator class, entered as
 * free text. createChildControl creates the text box, its label and a string-typed binding field
 * around it. initBindings binds that field with getInput() to ER_MODEL__ID_GENERATOR_CLASS,
 * relying on createChildControl having assigned it first.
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

public class ERModelSection extends AbstractBWSharedResourceSection {
	private SRAttributeBindingField idGeneratorBinding;
	private Text idGeneratorText;

	@Override
	protected void initBindings() {
		getBindingManager().bind(idGeneratorBinding, getInput(), SmartmapperPackage.Literals.ER_MODEL__ID_GENERATOR_CLASS);
	}

	@Override
	protected void createChildControl(FormToolkit toolkit, Composite parent) {

		idGeneratorText = BWFieldFactory.getInstance().createTextBox(parent);
		toolkit.createLabel(parent, Messages.ERMODEL_ID_GENERATOR_CLASS);
		// The class name is bound as a plain string; nothing here checks that it names a loadable
		// class.
		idGeneratorBinding = BWFieldFactory.getInstance().createSRAttributeBindingField(parent, idGeneratorText, PropertyTypeQnameConstants.STRING_PRIMITIVE);


	}

	@Override
	protected String getSectionHeaderLabel() {
		return "ermodel Configuration";
	}

}

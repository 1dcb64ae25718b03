/*
 * Builds the editor section for an entity: a check box for the managed-entity flag plus name and
 * description text boxes. createChildControl creates each widget, its Messages label and an
 * SRAttributeBindingField, typed BOOLEAN_PRIMITIVE for the check box and STRING_PRIMITIVE for the
 * texts. initBindings then registers those three binding fields with getInput() against the ENTITY
 * attribute literals. The bindings use fields set during control creation, so control creation has
 * to happen first.
 */
package com.tibco.bw.sharedresource.smartmapper.design.sections;

import com.tibco.bw.design.field.BWFieldFactory;
import com.tibco.bw.design.field.SRAttributeBindingField;
import com.tibco.bw.design.util.PropertyTypeQnameConstants;
import com.tibco.bw.sharedresource.common.design.sr.AbstractBWSharedResourceSection;
import com.tibco.bw.sharedresource.smartmapper.model.helper.Messages;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class EntitySection extends AbstractBWSharedResourceSection {
	private SRAttributeBindingField tibcoManagedBinding;
	private Button tibcoManagedCheckBox;
	private SRAttributeBindingField nameBinding;
	private Text nameText;
	private SRAttributeBindingField descriptionBinding;
	private Text descriptionText;

	@Override
	protected void initBindings() {
		// The managed-entity flag is bound first, matching its place as the first control built.
		getBindingManager().bind(tibcoManagedBinding, getInput(), SmartmapperPackage.Literals.ENTITY__TIBCO_MANAGED_ENTITY);
		getBindingManager().bind(nameBinding, getInput(), SmartmapperPackage.Literals.ENTITY__NAME);
		getBindingManager().bind(descriptionBinding, getInput(), SmartmapperPackage.Literals.ENTITY__DESCRIPTION);
	}

	@Override
	protected void createChildControl(FormToolkit toolkit, Composite parent) {
		// The flag uses a check box, so its binding field takes the boolean property type rather
		// than the string type used below.
		tibcoManagedCheckBox = BWFieldFactory.getInstance().createCheckBox(parent);
		toolkit.createLabel(parent, Messages.ENTITY_TIBCO_MANAGED_ENTITY);
		tibcoManagedBinding = BWFieldFactory.getInstance().createSRAttributeBindingField(parent, tibcoManagedCheckBox, PropertyTypeQnameConstants.BOOLEAN_PRIMITIVE);

		nameText = BWFieldFactory.getInstance().createTextBox(parent);
		toolkit.createLabel(parent, Messages.ENTITY_NAME);
		nameBinding = BWFieldFactory.getInstance().createSRAttributeBindingField(parent, nameText, PropertyTypeQnameConstants.STRING_PRIMITIVE);

		descriptionText = BWFieldFactory.getInstance().createTextBox(parent);
		toolkit.createLabel(parent, Messages.ENTITY_DESCRIPTION);
		descriptionBinding = BWFieldFactory.getInstance().createSRAttributeBindingField(parent, descriptionText, PropertyTypeQnameConstants.STRING_PRIMITIVE);


	}

	@Override
	protected String getSectionHeaderLabel() {
		// Fixed header text, not taken from Messages.
		return "entity Configuration";
	}

}

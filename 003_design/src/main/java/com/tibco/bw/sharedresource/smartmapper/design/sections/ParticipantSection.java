/*
 * Builds the editor form for a participant with three attributes: entity, a many-cardinality flag
 * and name. createChildControl makes each widget, its label and a binding field that wraps the
 * widget. initBindings then binds each field to the matching feature of the object from
 * getInput(), so it depends on createChildControl having assigned the fields first.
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

public class ParticipantSection  extends AbstractBWSharedResourceSection{
	
	    private Text entityTextBox;
	    private SRAttributeBindingField entityField;
		    private Button cardinalityCheckBox;
	    private SRAttributeBindingField cardinalityField;
		    private Text nameTextBox;
	    private SRAttributeBindingField nameField;
		
	
	@Override
	protected void initBindings() {
		 
					    getBindingManager().bind(entityField, getInput(),
	    		   SmartmapperPackage.Literals.PARTICIPANT__ENTITY);
    		 
					    // The check box state maps onto the cardinality-is-many feature, so a
					    // ticked box sets it true and an unticked box sets it false.
					    getBindingManager().bind(cardinalityField, getInput(),
	    		   SmartmapperPackage.Literals.PARTICIPANT__CARDINALITY_IS_MANY);
    		 
					    getBindingManager().bind(nameField, getInput(),
	    		   SmartmapperPackage.Literals.PARTICIPANT__NAME);
    					
	}

	@Override
	protected void createChildControl(FormToolkit toolkit, Composite parent) {		
		
		
							entityTextBox = BWFieldFactory.getInstance()
									.createTextBox(parent);
							toolkit.createLabel(parent, Messages.PARTICIPANT_ENTITY);
							entityField = BWFieldFactory.getInstance()
									.createSRAttributeBindingField(parent,
											entityTextBox,
											PropertyTypeQnameConstants.STRING_PRIMITIVE);
			
						 
							// The flag uses a check box with a boolean-primitive binding field,
							// while entity and name use text boxes with string-primitive fields.
							cardinalityCheckBox = BWFieldFactory.getInstance()
									.createCheckBox(parent);
							toolkit.createLabel(parent, Messages.PARTICIPANT_CARDINALITY_IS_MANY);
							cardinalityField = BWFieldFactory.getInstance()
									.createSRAttributeBindingField(parent,
											cardinalityCheckBox,
											PropertyTypeQnameConstants.BOOLEAN_PRIMITIVE);
			
						
							nameTextBox = BWFieldFactory.getInstance()
									.createTextBox(parent);
							toolkit.createLabel(parent, Messages.PARTICIPANT_NAME);
							nameField = BWFieldFactory.getInstance()
									.createSRAttributeBindingField(parent,
											nameTextBox,
											PropertyTypeQnameConstants.STRING_PRIMITIVE);
			
				
	}

	@Override
	protected String getSectionHeaderLabel() {
		  // The header text is a fixed literal rather than a Messages entry.
		  return "participant Configuration";
	}	

}

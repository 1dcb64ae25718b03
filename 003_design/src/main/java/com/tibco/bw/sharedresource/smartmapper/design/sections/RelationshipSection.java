/*
 * Builds the editor form for a relationship: a type chosen from a combo, plus name and description
 * text boxes. createChildControl creates each widget, its label and a binding field around it.
 * initBindings binds those fields to the relationship's features and relies on the fields created
 * there. The type attribute gets two bindings: one through the combo viewer with the factory's
 * target-to-model strategy, and one through the binding field that wraps the combo's control.
 */
package com.tibco.bw.sharedresource.smartmapper.design.sections;

import com.tibco.bw.design.field.BWFieldFactory;
import com.tibco.bw.design.field.SRAttributeBindingField;
import com.tibco.bw.design.field.viewer.CustomComboViewer;
import com.tibco.bw.design.util.PropertyTypeQnameConstants;
import com.tibco.bw.sharedresource.common.design.sr.AbstractBWSharedResourceSection;
import com.tibco.bw.sharedresource.smartmapper.model.helper.Messages;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RelationshipSection  extends AbstractBWSharedResourceSection{
	 
	    /**
	     * The type viewer and its binding field both refer to the relationship-type feature, while
	     * each of the other pairs is a text box and its field.
	     */
	    private CustomComboViewer typeViewer;
	    private SRAttributeBindingField typeField;
		    private Text nameTextBox;
	    private SRAttributeBindingField nameField;
		    private Text descriptionTextBox;
	    private SRAttributeBindingField descriptionField;
		
	
	@Override
	protected void initBindings() {
		 
					    // This viewer binding and the field binding below both target the
					    // relationship-type feature; the last argument passes no model-to-target
					    // strategy.
					    getBindingManager().bindCustomViewer(typeViewer, getInput(), 
    		   SmartmapperPackage.Literals.RELATIONSHIP__RELATIONSHIP_TYPE,
				BWFieldFactory.getInstance()
				.getPropertyTargetToModelUpdateValueStrategy(), null);
	    getBindingManager().bind(typeField, getInput(),
	    		   SmartmapperPackage.Literals.RELATIONSHIP__RELATIONSHIP_TYPE);
    		 
					    getBindingManager().bind(nameField, getInput(),
	    		   SmartmapperPackage.Literals.RELATIONSHIP__NAME);
    		 
					    getBindingManager().bind(descriptionField, getInput(),
	    		   SmartmapperPackage.Literals.RELATIONSHIP__DESCRIPTION);
    					
	}

	@Override
	protected void createChildControl(FormToolkit toolkit, Composite parent) {		
		
		
						
							typeViewer = BWFieldFactory.getInstance()
									.createComboViewer(parent);
							typeViewer.setContentProvider(new ArrayContentProvider());
							// The entry is what gets stored as the type, so it is the model's code.
							typeViewer.setInput(new String[] { "identity",
							"association" });
							toolkit.createLabel(parent, Messages.RELATIONSHIP_RELATIONSHIP_TYPE);
							// The binding field wraps the combo's control rather than the viewer,
							// and is typed as a string primitive to match the string entries.
							typeField = BWFieldFactory.getInstance()
									.createSRAttributeBindingField(parent,
											typeViewer.getControl(),
											PropertyTypeQnameConstants.STRING_PRIMITIVE);
			
						
							nameTextBox = BWFieldFactory.getInstance()
									.createTextBox(parent);
							toolkit.createLabel(parent, Messages.RELATIONSHIP_NAME);
							nameField = BWFieldFactory.getInstance()
									.createSRAttributeBindingField(parent,
											nameTextBox,
											PropertyTypeQnameConstants.STRING_PRIMITIVE);
			
						
							descriptionTextBox = BWFieldFactory.getInstance()
									.createTextBox(parent);
							toolkit.createLabel(parent, Messages.RELATIONSHIP_DESCRIPTION);
							descriptionField = BWFieldFactory.getInstance()
									.createSRAttributeBindingField(parent,
											descriptionTextBox,
											PropertyTypeQnameConstants.STRING_PRIMITIVE);
			
				
	}

	@Override
	protected String getSectionHeaderLabel() {
		  // The header is a fixed literal, unlike the Messages-based field labels.
		  return "relationship Configuration";
	}	

}

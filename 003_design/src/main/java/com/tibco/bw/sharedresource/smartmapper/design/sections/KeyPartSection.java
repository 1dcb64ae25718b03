/*
 * Builds the editor form for a key part and ties each widget to one attribute of the edited model
 * object. For each of the five attributes, createChildControl creates a widget, its label and an
 * attribute-binding field that wraps that widget. initBindings then binds those fields to the
 * features of the object from getInput(). Because initBindings reads the fields that
 * createChildControl assigns, the controls must be created before the bindings are set up. The
 * type attribute is the one case with two bindings: one on the combo viewer itself and one on its
 * binding field.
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class KeyPartSection  extends AbstractBWSharedResourceSection{
	 
	    /**
	     * For the text boxes and check boxes, initBindings binds only the binding field that wraps
	     * the widget, not the widget itself.
	     */
	    private Text nameTextBox;
	    private SRAttributeBindingField nameField;
	    private CustomComboViewer typeViewer;
	    private SRAttributeBindingField typeField;
		    private Text lengthTextBox;
	    private SRAttributeBindingField lengthField;
		    private Button keyCheckBox;
	    private SRAttributeBindingField keyField;
		    private Button isRequiredCheckBox;
	    private SRAttributeBindingField isRequiredField;
		
	
	@Override
	protected void initBindings() {
		 
					    getBindingManager().bind(nameField, getInput(),
	    		   SmartmapperPackage.Literals.KEY_PART__NAME);
    		 
					    // The combo's selection is written to the type feature through the
					    // factory's target-to-model strategy. The binding field bound on the next
					    // call targets that same type feature.
					    getBindingManager().bindCustomViewer(typeViewer, getInput(), 
    		   SmartmapperPackage.Literals.KEY_PART__TYPE,
				BWFieldFactory.getInstance()
				.getPropertyTargetToModelUpdateValueStrategy(), null);
	    getBindingManager().bind(typeField, getInput(),
	    		   SmartmapperPackage.Literals.KEY_PART__TYPE);
    		 
					    // Length is bound like the other text attributes, with a field typed as a
					    // string primitive, so this code applies no numeric check.
					    getBindingManager().bind(lengthField, getInput(),
	    		   SmartmapperPackage.Literals.KEY_PART__LENGTH);
    		 
					    getBindingManager().bind(keyField, getInput(),
	    		   SmartmapperPackage.Literals.KEY_PART__KEY);
    		 
					    getBindingManager().bind(isRequiredField, getInput(),
	    		   SmartmapperPackage.Literals.KEY_PART__IS_REQUIRED);
    					
	}

	@Override
	protected void createChildControl(FormToolkit toolkit, Composite parent) {		
		
		
							nameTextBox = BWFieldFactory.getInstance()
									.createTextBox(parent);
							toolkit.createLabel(parent, Messages.KEYPART_NAME);
							nameField = BWFieldFactory.getInstance()
									.createSRAttributeBindingField(parent,
											nameTextBox,
											PropertyTypeQnameConstants.STRING_PRIMITIVE);
			
						
							typeViewer = BWFieldFactory.getInstance()
									.createComboViewer(parent);
							typeViewer.setContentProvider(new ArrayContentProvider());
							// The array content provider shows each string as it is, so the
							// choices are exactly these two entries.
							typeViewer.setInput(new String[] { "S",
							"I" });
							toolkit.createLabel(parent, Messages.KEYPART_TYPE);
							typeField = BWFieldFactory.getInstance()
									.createSRAttributeBindingField(parent,
											typeViewer.getControl(),
											PropertyTypeQnameConstants.STRING_PRIMITIVE);
			
						
							lengthTextBox = BWFieldFactory.getInstance()
									.createTextBox(parent);
							toolkit.createLabel(parent, Messages.KEYPART_LENGTH);
							lengthField = BWFieldFactory.getInstance()
									.createSRAttributeBindingField(parent,
											lengthTextBox,
											PropertyTypeQnameConstants.STRING_PRIMITIVE);
			
						 
							// The key and required flags are check boxes whose binding fields are
							// typed as boolean primitives, unlike the string-typed fields above.
							keyCheckBox = BWFieldFactory.getInstance()
									.createCheckBox(parent);
							toolkit.createLabel(parent, Messages.KEYPART_KEY);
							keyField = BWFieldFactory.getInstance()
									.createSRAttributeBindingField(parent,
											keyCheckBox,
											PropertyTypeQnameConstants.BOOLEAN_PRIMITIVE);
			
						 
							isRequiredCheckBox = BWFieldFactory.getInstance()
									.createCheckBox(parent);
							toolkit.createLabel(parent, Messages.KEYPART_IS_REQUIRED);
							isRequiredField = BWFieldFactory.getInstance()
									.createSRAttributeBindingField(parent,
											isRequiredCheckBox,
											PropertyTypeQnameConstants.BOOLEAN_PRIMITIVE);
			
				
	}

	@Override
	protected String getSectionHeaderLabel() {
		  // The header is a fixed literal, while the field labels come from Messages.
		  return "keypart Configuration";
	}	

}

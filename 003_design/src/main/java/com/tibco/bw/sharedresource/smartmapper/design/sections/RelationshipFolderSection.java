/*
 * Builds the editor form for a relationship folder, with a name and a description, each shown as a
 * text box. createChildControl creates each text box, its label and a binding field that wraps it.
 * initBindings binds those two fields to the folder's name and description features, and needs
 * createChildControl to have run first so that the fields are set.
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

public class RelationshipFolderSection  extends AbstractBWSharedResourceSection{
	
	    private Text nameTextBox;
	    private SRAttributeBindingField nameField;
		    private Text descriptionTextBox;
	    private SRAttributeBindingField descriptionField;
		
	
	@Override
	protected void initBindings() {
		 
					    getBindingManager().bind(nameField, getInput(),
	    		   SmartmapperPackage.Literals.RELATIONSHIP_FOLDER__NAME);
    		 
					    getBindingManager().bind(descriptionField, getInput(),
	    		   SmartmapperPackage.Literals.RELATIONSHIP_FOLDER__DESCRIPTION);
    					
	}

	@Override
	protected void createChildControl(FormToolkit toolkit, Composite parent) {		
		
		
							// The order is control, then label, then binding field: the field
							// takes the already-created text box, so the widget must exist before
							// it.
							nameTextBox = BWFieldFactory.getInstance()
									.createTextBox(parent);
							toolkit.createLabel(parent, Messages.RELATIONSHIPFOLDER_NAME);
							nameField = BWFieldFactory.getInstance()
									.createSRAttributeBindingField(parent,
											nameTextBox,
											PropertyTypeQnameConstants.STRING_PRIMITIVE);
			
						
							descriptionTextBox = BWFieldFactory.getInstance()
									.createTextBox(parent);
							toolkit.createLabel(parent, Messages.RELATIONSHIPFOLDER_DESCRIPTION);
							descriptionField = BWFieldFactory.getInstance()
									.createSRAttributeBindingField(parent,
											descriptionTextBox,
											PropertyTypeQnameConstants.STRING_PRIMITIVE);
			
				
	}

	@Override
	protected String getSectionHeaderLabel() {
		  // The header is a fixed literal, while the field labels come from Messages.
		  return "relationshipfolder Configuration";
	}	

}

/*
 * Builds the editor form for an XML file service with two bound attributes: active, as a text box,
 * and data file, chosen from a combo. createChildControl creates those widgets, their labels and
 * their binding fields. initBindings binds the fields to the service's features and needs them to
 * exist first. The data file attribute is bound twice, through the combo viewer and through the
 * field that wraps its control.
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
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class XmlFileServiceSection  extends AbstractBWSharedResourceSection{
	
	    private Text activeTextBox;
	    private SRAttributeBindingField activeField;
		    private CustomComboViewer dataFileViewer;
	    private SRAttributeBindingField dataFileField;
		    private Text spareTextBox;
		    private Spinner spareSpinner;
	    private SRAttributeBindingField spareBindingField;
		    private CustomComboViewer spareViewer;
	    private SRAttributeBindingField spareField;
		
	
	@Override
	protected void initBindings() {
		 
					    // Active is edited as free text with a string-primitive field, not as a
					    // check box.
					    getBindingManager().bind(activeField, getInput(),
	    		   SmartmapperPackage.Literals.XML_FILE_SERVICE__ACTIVE);
    		 
					    // This follows the same two-binding pattern as the other combos: the
					    // viewer's selection goes to the model through the factory's
					    // target-to-model strategy, and the field below targets the same data-file
					    // feature.
					    getBindingManager().bindCustomViewer(dataFileViewer, getInput(), 
    		   SmartmapperPackage.Literals.XML_FILE_SERVICE__DATA_FILE,
				BWFieldFactory.getInstance()
				.getPropertyTargetToModelUpdateValueStrategy(), null);
	    getBindingManager().bind(dataFileField, getInput(),
	    		   SmartmapperPackage.Literals.XML_FILE_SERVICE__DATA_FILE);
    					
	}

	@Override
	protected void createChildControl(FormToolkit toolkit, Composite parent) {		
		
		
							activeTextBox = BWFieldFactory.getInstance()
									.createTextBox(parent);
							toolkit.createLabel(parent, Messages.XMLFILESERVICE_ACTIVE);
							activeField = BWFieldFactory.getInstance()
									.createSRAttributeBindingField(parent,
											activeTextBox,
											PropertyTypeQnameConstants.STRING_PRIMITIVE);
			
						
							dataFileViewer = BWFieldFactory.getInstance()
									.createComboViewer(parent);
							dataFileViewer.setContentProvider(new ArrayContentProvider());
							// The combo lists exactly these two strings, shown unchanged by the
							// array content provider.
							dataFileViewer.setInput(new String[] { "value1",
							"value2" });
							toolkit.createLabel(parent, Messages.XMLFILESERVICE_DATAFILE);
							dataFileField = BWFieldFactory.getInstance()
									.createSRAttributeBindingField(parent,
											dataFileViewer.getControl(),
											PropertyTypeQnameConstants.STRING_PRIMITIVE);
			
				
	}

	@Override
	protected String getSectionHeaderLabel() {
		  // The header text is a fixed literal.
		  return "xmlfileservice Configuration";
	}	

}

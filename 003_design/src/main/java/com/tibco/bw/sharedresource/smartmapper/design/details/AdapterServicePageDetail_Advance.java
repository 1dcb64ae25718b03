/*
 * Builds the Advanced tab as one section with two spinners, batch size and timeout in seconds, and
 * binds them to the adapter service's batch size and timeout attributes. Call createPanel before
 * initalBinding. If initalBinding runs first, both fields are still null and it binds nothing.
 */
package com.tibco.bw.sharedresource.smartmapper.design.details;

import com.tibco.bw.design.field.BWFieldFactory;
import com.tibco.bw.design.field.SRAttributeBindingField;
import com.tibco.bw.design.propertysection.BWBindingManager;
import com.tibco.bw.design.util.PropertyTypeQnameConstants;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class AdapterServicePageDetail_Advance {
	private Composite parentComposite;
	private Composite sectionComposite;
	private FormToolkit toolkit;
	
	private Spinner batchSizeSpinner;
	private SRAttributeBindingField batchSizeField;
	private Spinner timeoutSpinner;
	private SRAttributeBindingField timeoutField;
	
	public AdapterServicePageDetail_Advance(Composite parent, FormToolkit toolkit) {
		this.parentComposite = parent;
		this.toolkit = toolkit;
	}
	
	
	protected void createPanel() {
		Section infoSection = toolkit.createSection(parentComposite, Section.TITLE_BAR | Section.EXPANDED);
		infoSection.marginHeight = 5;
		GridData flowSectionLData = new GridData(GridData.FILL_HORIZONTAL);
		flowSectionLData.horizontalSpan = 2;

		infoSection.setLayoutData(flowSectionLData);
		infoSection.setText("Advanced");
		infoSection.setDescription("Advanced");

		this.sectionComposite  = toolkit.createComposite(infoSection, SWT.NONE);
		this.sectionComposite.setLayout(new GridLayout(2, false));

		infoSection.setClient(this.sectionComposite);
		
		toolkit.createLabel(this.sectionComposite, "Batch Size:");
		batchSizeSpinner = BWFieldFactory.getInstance().createSpinner(this.sectionComposite, SWT.NONE, SWT.BORDER);
		// Batch size is limited to 0 through 1000, and the spinner keeps its value inside that
		// range.
		batchSizeSpinner.setMaximum(1000);
		batchSizeSpinner.setMinimum(0);
		// initalBinding binds this wrapper field, not the spinner itself, and it is typed as an
		// integer primitive property.
		batchSizeField = BWFieldFactory.getInstance().createSRAttributeBindingField(this.sectionComposite, batchSizeSpinner, PropertyTypeQnameConstants.INTEGER_PRIMITIVE);
		
		toolkit.createLabel(this.sectionComposite, "Timeout in seconds:");
		timeoutSpinner = BWFieldFactory.getInstance().createSpinner(this.sectionComposite, SWT.NONE, SWT.BORDER);
		// The timeout can be at most 600 seconds, which is ten minutes.
		timeoutSpinner.setMaximum(600);
		timeoutSpinner.setMinimum(0);
		timeoutField = BWFieldFactory.getInstance().createSRAttributeBindingField(this.sectionComposite, timeoutSpinner, PropertyTypeQnameConstants.INTEGER_PRIMITIVE);
	}

	protected void initalBinding(BWBindingManager bindingManager, EObject modelObj) {
		// The null checks make a call made before createPanel bind nothing instead of failing.
		if(batchSizeField != null) {
			bindingManager.bind(batchSizeField, modelObj, SmartmapperPackage.Literals.ADAPTER_SERVICE__BATCH_SIZE);
		}
		if(timeoutField != null) {
			bindingManager.bind(timeoutField, modelObj, SmartmapperPackage.Literals.ADAPTER_SERVICE__TIMEOUT);
		}
	}
}

/*
 * Builds the JMS transport rows of a shared-resource form and binds them to an AdapterService
 * model object. Call createUI first to create each label, text box and binding field in the
 * two-column composite. initBinding then reads the model's JNDI lookups flag to set up the labels,
 * and binds each field to its JMS attribute. Both the JNDI Lookups checkbox and initBinding go
 * through changeLabel. It swaps every row label between a direct and a JNDI wording, resets the
 * provider URL, and shows the context factory row only in JNDI mode. The Test Connection button is
 * handed out so the caller can attach its own listener.
 */
package com.tibco.bw.sharedresource.smartmapper.design.details;

import com.tibco.bw.design.field.BWFieldFactory;
import com.tibco.bw.design.field.PasswordField;
import com.tibco.bw.design.field.SRAttributeBindingField;
import com.tibco.bw.design.field.viewer.CustomComboViewer;
import com.tibco.bw.design.propertysection.BWBindingManager;
import com.tibco.bw.design.util.PropertyTypeQnameConstants;
import com.tibco.bw.sharedresource.smartmapper.design.utils.Utils;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.AdapterService;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/*
 * a group of JMS Transport UI component and its corresponding bindings.
 */

class JMSTransportUI implements TransportUI {
	
	protected Text queue;
	/**
	 * initBinding binds this wrapper around the queue text box, not the text box itself; the other
	 * rows follow the same pattern.
	 */
	protected SRAttributeBindingField queueAttr;
	protected Button isLookups;
	
	protected Label 	factorynameLabel;
	protected Text factoryname;
	protected SRAttributeBindingField factorynameAttr;
	
	protected Label 	userLabel;
	protected Text user;
	protected SRAttributeBindingField userAttr;
	
	protected Label 	passwordLabel;
	protected PasswordField password;
	protected SRAttributeBindingField passwordAttr;
	
	protected Label 	providerUrlLabel;
	protected Text providerUrl;
	protected SRAttributeBindingField providerUrlAttr;
	
	protected Label 	contextFactoryViewerLabel;
	protected CustomComboViewer contextFactoryViewer;
	
	protected Button testconBtn;
	
	/**
	 * Parent grid that receives every row; changeLabel lays it out again, and its parent too.
	 */
	protected Composite composite;
	

	/**
	 * Only stores the composite; all widget fields stay null until createUI runs.
	 */
	public JMSTransportUI(Composite composite) {
		this.composite = composite;
	}
	
	/**
	 * Returns null if createUI has not run yet.
	 */
	public Button getTestconBtn() {
		return testconBtn;
	}
	

	public void createUI() {
		//Create Queue configuration row
		BWFieldFactory.getInstance().createLabel(composite, "Queue:", false);
		queue = BWFieldFactory.getInstance().createTextBox(composite);
		queueAttr = BWFieldFactory.getInstance().createSRAttributeBindingField(composite, queue, PropertyTypeQnameConstants.STRING_PRIMITIVE);

		//Create JMS JNDI row
		BWFieldFactory.getInstance().createLabel(composite, "JNDI Lookups:", false);
		isLookups = BWFieldFactory.getInstance().createCheckBox(composite);
		isLookups.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reads the checkbox's current state, so labels follow the box immediately, before
				// any model update.
				changeLabel();

			}
		});

		//Create JNDI Factory Name configuration row
		factorynameLabel = BWFieldFactory.getInstance().createLabel(composite, "", false);
		// The label before this box was created with empty text; changeLabel supplies it, as it
		// does for the user, password and provider URL rows.
		factoryname = BWFieldFactory.getInstance().createTextBox(composite);
		factorynameAttr = BWFieldFactory.getInstance().createSRAttributeBindingField(composite, factoryname, PropertyTypeQnameConstants.STRING_PRIMITIVE);

		//Create JNDI user configuration row
		userLabel = BWFieldFactory.getInstance().createLabel(composite,"", false);
		user = BWFieldFactory.getInstance().createTextBox(composite);
		userAttr = BWFieldFactory.getInstance().createSRAttributeBindingField(composite, user, PropertyTypeQnameConstants.STRING_PRIMITIVE);

		//Create JNDI password configuration row
		passwordLabel = BWFieldFactory.getInstance().createLabel(composite,"", false);
		password = BWFieldFactory.getInstance().createPasswordField(composite);
		passwordAttr = BWFieldFactory.getInstance().createSRAttributeBindingField(composite, password, PropertyTypeQnameConstants.STRING_PRIMITIVE);

		//Create Provider URL configuration row
		providerUrlLabel = BWFieldFactory.getInstance().createLabel(composite,"", false);
		providerUrl = BWFieldFactory.getInstance().createTextBox(composite);
		providerUrlAttr = BWFieldFactory.getInstance().createSRAttributeBindingField(composite, providerUrl, PropertyTypeQnameConstants.STRING_PRIMITIVE);

		//Create Context Factory row
		contextFactoryViewerLabel = BWFieldFactory.getInstance().createLabel(composite,"JNDI Context Factory", false);
		contextFactoryViewer = BWFieldFactory.getInstance().createComboViewer(composite);
		contextFactoryViewer.setContentProvider(new ArrayContentProvider());
		// The combo offers exactly one context factory class to choose.
		contextFactoryViewer.setInput(new String[] {"com.tibco.tibjms.naming.TibjmsInitialContextFactory"});

		// An invisible label and text box fill one row of the two-column grid as a spacer before
		// the button row.
		BWFieldFactory.getInstance().createLabel(composite,"", false).setVisible(false);
		BWFieldFactory.getInstance().createTextBox(composite).setVisible(false);


		// Add test connection button
		Composite cmpButton = BWFieldFactory.getInstance().createComposite(composite, SWT.NONE);
		cmpButton.setLayout(new GridLayout(1, false));
		GridData grid = new GridData();
		// Spanning both columns puts the button composite on its own full row.
		grid.horizontalSpan = 2;
		cmpButton.setLayoutData(grid);
		testconBtn = BWFieldFactory.getInstance().createButton(cmpButton,
				"Test Connection", "Test Connection to JMS Server", null);

	}

	
	/**
	 * Each label array holds the direct-connection wording at index 0 and the JNDI wording at
	 * index 1; changeLabel depends on that order.
	 */
	private static final String[] factoryNameLabels = new String[] {
		"Connection Factory Name:",
		"JNDI Conn. Factory Name:",
	};
	
	private static final String[] userLabels = new String[] {
		"Connection Username:",
		"JNDI Conn. Username:",
	};
	private static final String[] passwordLabels = new String[] {
		"Connection Password:",
		"JNDI Conn. Password:",
	};
	private static final String[] providerUrlLabels = new String[] {
		"Provider URL:",
		"JNDI Provider URL:",
	};

	protected void changeLabel(){
		changeLabel(isLookups.getSelection());
	}
	    
	protected void changeLabel(boolean value) {
		int idx = value ? 1 : 0;
		factorynameLabel.setText(factoryNameLabels[idx]);
		userLabel.setText(userLabels[idx]);
		passwordLabel.setText(passwordLabels[idx]);
		providerUrlLabel.setText(providerUrlLabels[idx]);
		// Every call overwrites the provider URL text with the default for the mode, so toggling
		// the checkbox replaces whatever URL was typed.
		providerUrl.setText(idx == 1 ? "tibjmsnaming://localhost:7222" : "tcp://localhost:7222");

		// Relayout is needed because the new label texts differ in length.
		composite.getParent().layout();
		

		// Context Factory row
		Utils.setVisiableTo(new Object[]{contextFactoryViewerLabel, contextFactoryViewer}, idx == 1);
		Utils.reLayout( composite);
	}

	public void initBinding(BWBindingManager bindingManager, EObject modelObject) {


		if (null != modelObject) {
			// Sets labels from the stored flag before binding, so the form opens in the right
			// mode; the cast requires an AdapterService.
			changeLabel(((AdapterService) modelObject).isJMS_JNDI_lookups());
		}
		// These null checks let initBinding skip any widget that createUI has not created.
		if (queueAttr != null) {
			bindingManager.bind(queueAttr, modelObject,	SmartmapperPackage.Literals.ADAPTER_SERVICE__JMS_QUEUE);
		}
		if (isLookups != null) {
			bindingManager.bind(isLookups, modelObject, SmartmapperPackage.Literals.ADAPTER_SERVICE__JMS_JNDI_LOOKUPS);
		}

		if (factorynameAttr != null) {
			bindingManager.bind(factorynameAttr, modelObject, SmartmapperPackage.Literals.ADAPTER_SERVICE__JMS_FACTORY_NAME);
		}

		if (userAttr != null) {
			bindingManager.bind(userAttr, modelObject, SmartmapperPackage.Literals.ADAPTER_SERVICE__JMS_USER);
		}

		if (passwordAttr != null) {
			bindingManager.bind(passwordAttr, modelObject, SmartmapperPackage.Literals.ADAPTER_SERVICE__JMS_PASSWORD);
		}

		if (providerUrlAttr != null) {
			bindingManager.bind(providerUrlAttr, modelObject, SmartmapperPackage.Literals.ADAPTER_SERVICE__JMS_PROVIDER_URL);
		}

		if (contextFactoryViewer != null) {
			// The combo is a viewer rather than a plain field, so it uses bindCustomViewer.
			bindingManager.bindCustomViewer(contextFactoryViewer, modelObject, SmartmapperPackage.Literals.ADAPTER_SERVICE__JMS_JNDI_CONTEXT_FACTORY);
		}


	}


}

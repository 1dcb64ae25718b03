/*
 * Manages the Transport tab: a single section that holds three alternative panels, one per
 * transport type, each filled by its own TransportUI. On its first call createPanel builds the
 * section and the three panels. On every call it shows the panel that matches the given type,
 * makes it the section's client and hides the other two. getTestconBtn and initalBinding reach
 * into the panels, so createPanel must have run at least once before them.
 */
package com.tibco.bw.sharedresource.smartmapper.design.details;

import com.tibco.bw.design.field.BWFieldFactory;
import com.tibco.bw.design.propertysection.BWBindingManager;
import com.tibco.bw.sharedresource.smartmapper.design.utils.Utils;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.AdapterService;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class AdapterServicePageDetail_Transport {
	
	private Composite parentComposite;
	private FormToolkit toolkit;
	
	/**
	 * Created on the first createPanel call and then shared by all three panels as their parent.
	 */
	private Section section;
	private Composite rvComposite;
	private Composite rvcmqComposite;
	private Composite jmsComposite;
	
	private TransportUI rvTransportUI;
	private TransportUI rvcmqTransportUI;
	private TransportUI jmsTransportUI;

	public AdapterServicePageDetail_Transport(Composite parent, FormToolkit toolkit) {
		this.parentComposite = parent;
		this.toolkit = toolkit;
	}
	
	protected void createPanel(String type) {
		// These null checks make repeated calls reuse the widgets already built instead of
		// building them again.
		if(section == null) {
			section = toolkit.createSection(parentComposite, Section.TITLE_BAR | Section.EXPANDED);
			section.marginHeight = 5;
			GridData flowSectionLData = new GridData(GridData.FILL_HORIZONTAL);
	
			section.setLayoutData(flowSectionLData);
			section.setText("Transport");
			section.setDescription("Transport");
		}
		
		// All three panels are built whatever the type, so initalBinding can bind every
		// TransportUI before a type is chosen.
		if (rvComposite == null) {
			createRvPanel();
		}
		if (rvcmqComposite == null) {
			createRvcmqPanel();
		}
		if (jmsComposite == null) {
			createJmsPanel();
		}
		
		// Types are matched by index 0, 1 and 2 of AdapterService.TRANSPORT_TYPE, in the same
		// order as the combo labels. For example, the value at index 2 hides the first two panels
		// and shows the JMS panel as the client. A type that matches none, such as null, changes
		// neither visibility nor the client.
		boolean isRV = AdapterService.TRANSPORT_TYPE[0].equals(type);
		if(isRV) {
			Utils.setVisiableTo(rvComposite, isRV);
			Utils.setVisiableTo(rvcmqComposite, !isRV);
			Utils.setVisiableTo(jmsComposite, !isRV);
			section.setClient(rvComposite);
		}
		
		boolean isRVCMQ = AdapterService.TRANSPORT_TYPE[1].equals(type);
		if(isRVCMQ) {
			Utils.setVisiableTo(rvComposite, !isRVCMQ);
			Utils.setVisiableTo(rvcmqComposite, isRVCMQ);
			Utils.setVisiableTo(jmsComposite, !isRVCMQ);
			section.setClient(rvcmqComposite);
		}
		
		boolean isJMS = AdapterService.TRANSPORT_TYPE[2].equals(type);
		if(isJMS) {
			Utils.setVisiableTo(rvComposite, !isJMS);
			Utils.setVisiableTo(rvcmqComposite, !isJMS);
			Utils.setVisiableTo(jmsComposite, isJMS);
			section.setClient(jmsComposite);
		}

		// Packing lays out the parent again, so the section resizes to fit the panel now shown.
		parentComposite.pack();
	}

	private void createRvPanel() {
		rvComposite  = toolkit.createComposite(section, SWT.NONE);
		rvComposite.setLayout(new GridLayout(2, false));
		rvTransportUI = new RVTransportUI(rvComposite);
		rvTransportUI.createUI();
		
		// The hidden label and text box add a filler row to the panel's two-column grid, and each
		// of the three panels gets the same row.
		BWFieldFactory.getInstance().createLabel(rvComposite, "", false).setVisible(false);
		BWFieldFactory.getInstance().createTextBox(rvComposite).setVisible(false);
	}
	
	private void createRvcmqPanel() {
		rvcmqComposite  = toolkit.createComposite(section, SWT.NONE);
		rvcmqComposite.setLayout(new GridLayout(2, false));
		rvcmqTransportUI = new RVcmqTransportUI(rvcmqComposite);
		rvcmqTransportUI.createUI();
		
		BWFieldFactory.getInstance().createLabel(rvcmqComposite, "", false).setVisible(false);
		BWFieldFactory.getInstance().createTextBox(rvcmqComposite).setVisible(false);
	}
	
	private void createJmsPanel() {
		jmsComposite  = toolkit.createComposite(section, SWT.NONE);
		jmsComposite.setLayout(new GridLayout(2, false));
		jmsTransportUI = new JMSTransportUI(jmsComposite);
		jmsTransportUI.createUI();
		
		BWFieldFactory.getInstance().createLabel(jmsComposite, "", false).setVisible(false);
		BWFieldFactory.getInstance().createTextBox(jmsComposite).setVisible(false);
	}
	
	public Button getTestconBtn() {
		// The cast holds because createJmsPanel always assigns a JMSTransportUI; before
		// createPanel runs the field is null.
		return ((JMSTransportUI)jmsTransportUI).getTestconBtn();
	}

	protected void initalBinding(BWBindingManager bindingManager, EObject modelObj) {
		// All three UIs are bound whatever the current type, so switching transport later needs no
		// new binding.
		this.rvTransportUI.initBinding(bindingManager, modelObj);
		this.rvcmqTransportUI.initBinding(bindingManager, modelObj);
		this.jmsTransportUI.initBinding(bindingManager, modelObj);
	}
}

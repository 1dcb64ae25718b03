/*
 * Builds the four text fields of an RV transport for an adapter service and binds each one to its
 * model attribute. createUI must run before initBinding: the binding wrappers are created in
 * createUI, and initBinding skips any wrapper that is still null, so calling it first binds
 * nothing. A subclass adds fields by calling super in both methods, which keeps these rows first.
 */
package com.tibco.bw.sharedresource.smartmapper.design.details;

import com.tibco.bw.design.field.BWFieldFactory;
import com.tibco.bw.design.field.SRAttributeBindingField;
import com.tibco.bw.design.propertysection.BWBindingManager;
import com.tibco.bw.design.util.PropertyTypeQnameConstants;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Each setting is a Text plus an SRAttributeBindingField that wraps it; the binding is placed on
 * the wrapper, not on the Text.
 */
class RVTransportUI implements TransportUI{
    protected Text subject;
    protected SRAttributeBindingField subjectAttr;
    
    protected Text service;
    protected SRAttributeBindingField serviceAttr;
    
    protected Text network;
    protected SRAttributeBindingField networkAttr;
    
    protected Text daemon; 
    protected SRAttributeBindingField daemonAttr;
    
    protected Composite composite;
    
    /**
     * Every widget is created directly in this caller-supplied parent, so the parent's layout
     * decides how the rows line up.
     */
    public RVTransportUI(Composite composite){
        this.composite = composite;
    }
    
    /* (non-Javadoc)
     * @see com.tibco.bw.sharedresource.smartmapper.design.details.TransportUI#createUI()
     */
    public void createUI() {
        
        // Each setting is built the same way: a label, a text box, and a string-typed wrapper
        // around that box, which is what initBinding binds.
        BWFieldFactory.getInstance().createLabel(composite, "Subject:",false);
        subject =BWFieldFactory.getInstance().createTextBox(composite); 
        subjectAttr = BWFieldFactory.getInstance().createSRAttributeBindingField(composite, subject, PropertyTypeQnameConstants.STRING_PRIMITIVE);
        
        BWFieldFactory.getInstance().createLabel(composite, "Service:",false);
        service =BWFieldFactory.getInstance().createTextBox(composite);
        serviceAttr = BWFieldFactory.getInstance().createSRAttributeBindingField(composite, service, PropertyTypeQnameConstants.STRING_PRIMITIVE);
        
        BWFieldFactory.getInstance().createLabel(composite, "Network:",false);
        network =BWFieldFactory.getInstance().createTextBox(composite);
        networkAttr = BWFieldFactory.getInstance().createSRAttributeBindingField(composite, network, PropertyTypeQnameConstants.STRING_PRIMITIVE);
        
        BWFieldFactory.getInstance().createLabel(composite, "Daedom:",false);
        daemon =BWFieldFactory.getInstance().createTextBox(composite);
        daemonAttr = BWFieldFactory.getInstance().createSRAttributeBindingField(composite, daemon, PropertyTypeQnameConstants.STRING_PRIMITIVE);

    }
    /* (non-Javadoc)
     * @see com.tibco.bw.sharedresource.smartmapper.design.details.TransportUI#initBinding(com.tibco.bw.design.propertysection.BWBindingManager, org.eclipse.emf.ecore.EObject)
     */
    public void initBinding(BWBindingManager bindingManager,EObject modelObject){
        // These null checks turn a call made before createUI into a no-op rather than an error.
        if (subjectAttr != null) {
            bindingManager.bind(subjectAttr, modelObject, SmartmapperPackage.Literals.ADAPTER_SERVICE__RV_SUBJECT);
        }
        if (serviceAttr != null) {
            bindingManager.bind(serviceAttr, modelObject, SmartmapperPackage.Literals.ADAPTER_SERVICE__RV_SERVICE);
        }
        if (networkAttr != null) {
            bindingManager.bind(networkAttr, modelObject, SmartmapperPackage.Literals.ADAPTER_SERVICE__RV_NETWORK);
        }
        if (daemonAttr != null) {
            bindingManager.bind(daemonAttr, modelObject, SmartmapperPackage.Literals.ADAPTER_SERVICE__RV_DAEMON);
        }
    }
}

/*
 * Extends the RV transport form with a CMQ name and five numeric scheduler and worker settings,
 * and appends their rows after the four inherited ones. Both methods call the superclass first, so
 * the inherited fields come before the added ones and share the same parent. Each setting follows
 * the same pattern of a widget plus a binding wrapper, and initBinding binds only the wrappers
 * that createUI has already made.
 */
package com.tibco.bw.sharedresource.smartmapper.design.details;

import com.tibco.bw.design.field.BWFieldFactory;
import com.tibco.bw.design.field.SRAttributeBindingField;
import com.tibco.bw.design.propertysection.BWBindingManager;
import com.tibco.bw.design.util.PropertyTypeQnameConstants;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

class RVcmqTransportUI extends RVTransportUI {
    
    protected Text cmqName;
    protected SRAttributeBindingField cmqNameAttr;
    
    /**
     * The numeric settings use spinners instead of text boxes; all five are created with the
     * bounds 0 and 2048.
     */
    protected Spinner heartbeat;
    protected SRAttributeBindingField heartbeatAttr;
    
    protected Spinner weight;
    protected SRAttributeBindingField weightAttr;
    
    protected Spinner activation;
    protected SRAttributeBindingField activationAttr;
    
    protected Spinner workerweight;
    protected SRAttributeBindingField workerweightAttr;
    
    protected Spinner tasks;
    protected SRAttributeBindingField tasksAttr;
    
    public RVcmqTransportUI(Composite composite){
       super(composite);
    }
    
    /* (non-Javadoc)
     * @see com.tibco.bw.sharedresource.smartmapper.design.details.RVTransportUI#createUI()
     */
    public void createUI() {
        // The inherited rows come first, so the CMQ rows follow subject, service, network and
        // daemon in the same parent.
        super.createUI();
        BWFieldFactory.getInstance().createLabel(composite, "CMQ Name:",false);
        cmqName =BWFieldFactory.getInstance().createTextBox(composite);
        cmqNameAttr = BWFieldFactory.getInstance().createSRAttributeBindingField(composite, cmqName, PropertyTypeQnameConstants.STRING_PRIMITIVE);
        
        BWFieldFactory.getInstance().createLabel(composite, "Scheduler Heartbeat(ms):",false);
        heartbeat =BWFieldFactory.getInstance().createSpinner(composite,0,2048 );
        // The spinner is wrapped with the string primitive type, just like the text fields, so it
        // is bound through the same kind of wrapper.
        heartbeatAttr = BWFieldFactory.getInstance().createSRAttributeBindingField(composite, heartbeat, PropertyTypeQnameConstants.STRING_PRIMITIVE);
        
        BWFieldFactory.getInstance().createLabel(composite, "Scheduler Weight:",false);
        // Same bounds as the heartbeat spinner; weight, activation, worker weight and worker tasks
        // all repeat this label, spinner and wrapper pattern.
        weight =BWFieldFactory.getInstance().createSpinner(composite, 0,2048);
        weightAttr = BWFieldFactory.getInstance().createSRAttributeBindingField(composite, weight, PropertyTypeQnameConstants.STRING_PRIMITIVE);
        
        BWFieldFactory.getInstance().createLabel(composite, "Scheduler Activation(ms):",false);
        activation =BWFieldFactory.getInstance().createSpinner(composite, 0, 2048);
        activationAttr = BWFieldFactory.getInstance().createSRAttributeBindingField(composite, activation, PropertyTypeQnameConstants.STRING_PRIMITIVE);
       
        BWFieldFactory.getInstance().createLabel(composite, "Workder Weight:",false);
        workerweight =BWFieldFactory.getInstance().createSpinner(composite, 0, 2048);
        workerweightAttr = BWFieldFactory.getInstance().createSRAttributeBindingField(composite, workerweight, PropertyTypeQnameConstants.STRING_PRIMITIVE);
        
        BWFieldFactory.getInstance().createLabel(composite, "Workder Tasks:",false);
        tasks =BWFieldFactory.getInstance().createSpinner(composite, 0, 2048);
        tasksAttr = BWFieldFactory.getInstance().createSRAttributeBindingField(composite, tasks, PropertyTypeQnameConstants.STRING_PRIMITIVE);
    }
    /* (non-Javadoc)
     * @see com.tibco.bw.sharedresource.smartmapper.design.details.RVTransportUI#initBinding(com.tibco.bw.design.propertysection.BWBindingManager, org.eclipse.emf.ecore.EObject)
     */
    public void initBinding(BWBindingManager bindingManager,EObject modelObject){
        // The four inherited attributes are bound first; the calls below then bind the CMQ name
        // and the scheduler and worker attributes to this same model object.
        super.initBinding(bindingManager, modelObject);
        // Each null check covers initBinding running before createUI; in that case the matching
        // attribute is simply left unbound.
        if (cmqNameAttr != null) {
            bindingManager.bind(cmqNameAttr, modelObject, SmartmapperPackage.Literals.ADAPTER_SERVICE__RV_CMQ_NAME);
        }
        if (heartbeatAttr != null) {
            bindingManager.bind(heartbeatAttr, modelObject, SmartmapperPackage.Literals.ADAPTER_SERVICE__RV_SCHEDULER_HEART_BEAT);
        }
        if (weightAttr != null) {
            bindingManager.bind(weightAttr, modelObject, SmartmapperPackage.Literals.ADAPTER_SERVICE__RV_SCHEDULER_WEIGHT);
        }
        if (activationAttr != null) {
            bindingManager.bind(activationAttr, modelObject, SmartmapperPackage.Literals.ADAPTER_SERVICE__RV_SCHEDULER_ACTIVATION);
        }
        if (workerweightAttr != null) {
            bindingManager.bind(workerweightAttr, modelObject, SmartmapperPackage.Literals.ADAPTER_SERVICE__RV_WORKER_WEIGHT);
        }
        if (tasksAttr != null) {
            bindingManager.bind(tasksAttr, modelObject, SmartmapperPackage.Literals.ADAPTER_SERVICE__RV_WORKER_TASKS);
        }
    }
}

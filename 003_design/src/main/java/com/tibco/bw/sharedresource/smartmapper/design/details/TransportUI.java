/*
 * Contract for a transport form: createUI builds the widgets, then initBinding binds them to a
 * model object.
 */
package com.tibco.bw.sharedresource.smartmapper.design.details;

import com.tibco.bw.design.propertysection.BWBindingManager;

import org.eclipse.emf.ecore.EObject;

interface TransportUI {
    public void createUI();
    public void initBinding(BWBindingManager bindingManager,EObject modelObject);
}

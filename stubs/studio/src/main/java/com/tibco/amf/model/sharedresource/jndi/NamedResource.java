// Stand-in for the studio's com.tibco.amf.model.sharedresource.jndi.NamedResource: the root object of a shared-resource file.
package com.tibco.amf.model.sharedresource.jndi;

import org.eclipse.emf.ecore.EObject;

/**
 * A named shared resource of a type; its configuration is the resource's own model object. See
 * {@link JndiPackage} for the EClass.
 */
public interface NamedResource extends EObject {

	String getName();

	void setName(String value);

	String getType();

	void setType(String value);

	EObject getConfiguration();

	void setConfiguration(EObject value);
}

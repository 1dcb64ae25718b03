// Stand-in for the studio's com.tibco.neo.svar.svarmodel.SubstitutionBinding: binds one attribute to a module property.
package com.tibco.neo.svar.svarmodel;

import org.eclipse.emf.ecore.EObject;

/**
 * Binds the attribute named by {@link #getTemplate()} (an EAttribute name) of the containing
 * {@link SubstitutableObject} to the module property {@link #getPropName()}.
 */
public interface SubstitutionBinding extends EObject {

	String getPropName();

	void setPropName(String value);

	String getTemplate();

	void setTemplate(String value);
}

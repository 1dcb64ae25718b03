/*
 * Validates KeyPart names against ValidationUtil's standard name rule instead of the base rule,
 * and reports a key part whose name appears twice among the key parts of its owning Entity. The
 * list is rebuilt each time an Entity is the target, so an entity must be validated before its key
 * parts.
 */
package com.tibco.bw.sharedresource.smartmapper.design.validation;

import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Entity;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.KeyPart;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.emf.ecore.EObject;

/**
 * Validator for KeyPart.
 * 
 */
public class KeyPartValidator extends AbstractNameValidator {
	/**The marker id.*/
	public static final String MARKER_ID = "com.tibco.xpd.validation.emfMarker";

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.AbstractNameValidator#validateName(java.lang.String)
	 */
	protected boolean validateName(String name) {
		return ValidationUtil.isValidNameForStandard(name);
	}

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.AbstractNameValidator#isInstance(org.eclipse.emf.ecore.EObject)
	 */
	protected boolean isInstance(EObject eObj) {
		return eObj instanceof KeyPart;
	}

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.AbstractNameValidator#getName(org.eclipse.emf.ecore.EObject)
	 */
	protected String getName(EObject eObj) {
		return ((KeyPart) eObj).getName();
	}

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.AbstractNameValidator#fillList(org.eclipse.emf.ecore.EObject)
	 */
	@Override
	protected void fillList(EObject eObj) {
		// Names are collected per entity, so two entities may reuse the same key part name. A null
		// name is added as-is, and List.indexOf handles it.
		if (eObj instanceof Entity) {
			names = new ArrayList<String>();
			Entity entity = (Entity) eObj;

			for (Iterator iter = entity.getKeyParts().iterator(); iter
					.hasNext(); ) {
				KeyPart key = (KeyPart) iter.next();
				names.add(key.getName());
			}
		}
	}
}

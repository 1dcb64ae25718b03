/*
 * Validates Entity elements. The name must pass the standard name rule inherited from
 * KeyPartValidator and be unique among all entities the ERModel returns, which are collected when
 * the model is validated. After the name checks, executeAdditional requires at least one key part,
 * a name on each key part it inspects, and at least one part flagged as key. A non-null status
 * from it ends validation with that failure.
 */
package com.tibco.bw.sharedresource.smartmapper.design.validation;

import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ERModel;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Entity;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.KeyPart;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.validation.IValidationContext;

/**
 * Validator for Entity.
 * 
 */
public class EntityValidator extends KeyPartValidator {
	/** marker id. */
	public static final String MARKER_ID = "com.tibco.xpd.validation.emfMarker";

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.AbstractNameValidator#isInstance(org.eclipse.emf.ecore.EObject)
	 */
	protected boolean isInstance(EObject eObj) {
		return eObj instanceof Entity;
	}

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.AbstractNameValidator#getName(org.eclipse.emf.ecore.EObject)
	 */
	protected String getName(EObject eObj) {
		return ((Entity) eObj).getName();
	}

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.AbstractNameValidator#fillList(org.eclipse.emf.ecore.EObject)
	 */
	@Override
	protected void fillList(EObject eObj) {
		if (eObj instanceof ERModel) {
			names = new ArrayList<String>();
			ERModel erModel = (ERModel) eObj;
			for (Iterator iter = erModel.getEntityAllForGenerator().iterator(); iter
					.hasNext(); ) {
				Entity tmpEntity = (Entity) iter.next();
				names.add(tmpEntity.getName());
			}
		}
	}

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.AbstractNameValidator#executeAdditional(org.eclipse.emf.validation.IValidationContext,
	 *      org.eclipse.emf.ecore.EObject)
	 */
	@Override
	protected IStatus executeAdditional(IValidationContext ctx, EObject eobj) {
		boolean hasKey = false;

		Entity entity = (Entity) eobj;

		// An entity with no key parts fails here before the loop, so the loop always sees at least
		// one part.
		if (entity.getKeyParts().size() < 1) {
			return ctx
					.createFailureStatus(new Object[] { getClassName(eobj)
							+ " Name: " + getName(eobj)
							+ " no key part definition" });
		}
		EList keylist = entity.getKeyParts();
		for (Iterator iter = keylist.iterator(); iter.hasNext();) {
			KeyPart keypart = (KeyPart) iter.next();
			if (keypart.isKey()) {
				hasKey = true;
			}
			if (keypart.getName() == null || "".equals(keypart.getName())) {
				return ctx
						.createFailureStatus(new Object[] { getClassName(eobj)
								+ " Name: " + getName(eobj)
								+ " one keypart has no name attribute" });
			}
			// The loop stops at the first key part flagged as key, so only parts up to that one
			// are checked for a name. For parts [a, b(key), unnamed], a and b are checked and the
			// entity passes.
			if (hasKey) {
				break;
			}
		}
		if (!hasKey) {
			return ctx.createFailureStatus(new Object[] {
					getClassName(eobj) + " Name: " + getName(eobj)
							+ " must have at least one key attribute" });
		}

		// Null tells the base validate to continue, refresh its list and return success.
		return null;
	}

}

/*
 * Validates Relationship names with the standard name rule inherited from KeyPartValidator, and
 * checks them for duplicates among all relationships the ERModel returns; that list is rebuilt
 * whenever the model is the target. executeAdditional then rejects a relationship that is not an
 * identity relationship unless it has exactly two participants.
 */
package com.tibco.bw.sharedresource.smartmapper.design.validation;

import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ERModel;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationship;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.validation.IValidationContext;

/**
 * Validator for Relationship.
 * 
 */
public class RelationshipValidator extends KeyPartValidator {
	/**The marker id.*/
	public static final String MARKER_ID = "com.tibco.xpd.validation.emfMarker";

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.KeyPartValidator#isInstance(org.eclipse.emf.ecore.EObject)
	 */
	protected boolean isInstance(EObject eObj) {
		return eObj instanceof Relationship;
	}

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.KeyPartValidator#getName(org.eclipse.emf.ecore.EObject)
	 */
	protected String getName(EObject eObj) {
		return ((Relationship) eObj).getName();
	}

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.KeyPartValidator#fillList(org.eclipse.emf.ecore.EObject)
	 */
	@Override
	protected void fillList(EObject eObj) {
		// Replaces the parent's key-part list with relationship names; each model visit starts a
		// new list.
		if (eObj instanceof ERModel) {
			names = new ArrayList<String>();
			ERModel erModel = (ERModel) eObj;
			for (Iterator iter = erModel.getRelAllForGenerator().iterator(); iter
					.hasNext(); ) {
				Relationship tmpRelationship = (Relationship) iter.next();
				names.add(tmpRelationship.getName());
			}
		}
	}

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.AbstractNameValidator#executeAdditional(org.eclipse.emf.validation.IValidationContext,
	 *      org.eclipse.emf.ecore.EObject)
	 */
	@Override
	protected IStatus executeAdditional(IValidationContext ctx, EObject eobj) {
		Relationship relation = (Relationship) eobj;
		// Identity relationships skip the count check and may hold any number of participants. A
		// non-identity one with one or three participants fails.
		if (!relation.isIdentity()) {
			// an association must have exactly two participants
			if (relation.getParticipant().size() != 2) {
				return ctx.createFailureStatus(new Object[] { getClassName(eobj)
						+ " Name: "
						+ getName(eobj)
						+ " association relationship only can contain two participants" });
			}
		}
		// Null lets the base validate finish with a list refresh and success.
		return null;
	}
}

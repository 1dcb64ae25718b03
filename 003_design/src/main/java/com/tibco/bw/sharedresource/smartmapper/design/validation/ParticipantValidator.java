/*
 * Validates a Participant before the usual name checks: it must reference an entity, and once an
 * ERModel has been seen, that entity must exist in it. The model is remembered in entityModel by
 * fillList, so a participant validated before any ERModel skips the existence check. After these
 * checks control passes to the base validate for the name rule. Because this class never fills
 * names, the base duplicate check always finds nothing.
 */
package com.tibco.bw.sharedresource.smartmapper.design.validation;

import com.tibco.bw.sharedresource.smartmapper.model.helper.Messages;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ERModel;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Participant;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationship;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.validation.IValidationContext;

/**
 * Validator for Participant.
 * 
 */
public class ParticipantValidator extends AbstractNameValidator {
	/**the marker id.*/
	public static final String MARKER_ID = "com.tibco.xpd.validation.emfMarker";

	/**The ER model.*/
	private ERModel entityModel;

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.AbstractNameValidator#validate(org.eclipse.emf.validation.IValidationContext)
	 */
	public IStatus validate(IValidationContext ctx) {
		EObject eObj = ctx.getTarget();

		if (isInstance(eObj)) {
			String entity = ((Participant) eObj).getEntity();
			if (entity == null || "".equals(entity)) {
				return ctx.createFailureStatus(new Object[] { getClassName(eObj)
						+ " need to select one entity" });
			}
			// Null until an ERModel has been the target of this validator instance.
			if (entityModel != null) {
				if (entityModel.getEntityByName(entity) == null) {
					// The participant's container is cast to Relationship to name it in the
					// message.
					Relationship relation = (Relationship) eObj.eContainer();
					return ctx
							.createFailureStatus(new Object[] { "Participant:["
									+ entity
									+ "] in Relationship "
									+ relation.getName() + " reference Entity["
									+ entity + "] doesn't exist." });
				}
			}
		}

		// Records the ERModel here. The base validate calls fillList again, which only reassigns
		// the same model.
		fillList(eObj);
		return super.validate(ctx);
	}

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.AbstractNameValidator#getErrorMessage()
	 */
	protected String getErrorMessage() {
		return Messages.ERROR_PARTICIPANT_NAME;
	}

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.AbstractNameValidator#isInstance(org.eclipse.emf.ecore.EObject)
	 */
	protected boolean isInstance(EObject eObj) {
		return eObj instanceof Participant;
	}

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.AbstractNameValidator#getName(org.eclipse.emf.ecore.EObject)
	 */
	protected String getName(EObject eObj) {
		return ((Participant) eObj).getName();
	}

	protected void validation_additional(EObject eObj) {

	}

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.AbstractNameValidator#fillList(org.eclipse.emf.ecore.EObject)
	 */
	@Override
	protected void fillList(EObject eObj) {
		if (eObj instanceof ERModel) {
			entityModel = (ERModel) eObj;
		}
	}

}

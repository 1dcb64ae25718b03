package com.tibco.bw.sharedresource.smartmapper.design.validation;

import com.tibco.bw.sharedresource.smartmapper.model.helper.Messages;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.validation.AbstractModelConstraint;
import org.eclipse.emf.validation.IValidationContext;

/**
 * This class is root abstract class for all ER name validators.
 * 
 */
abstract public class AbstractNameValidator extends AbstractModelConstraint {
	/**
	 * the list of names
	 */
	protected List<String> names = null;

	/**
	 * @see org.eclipse.emf.validation.AbstractModelConstraint#validate(org.eclipse.emf.validation.IValidationContext)
	 */
	public IStatus validate(IValidationContext ctx) {
		// Names are checked against the list filled by an earlier call on the container, so the
		// container must be validated before its children.
		EObject eObj = ctx.getTarget();

		if (isInstance(eObj)) {
			String name = getName(eObj);

			// Null and empty names are caught first, so validateName never receives them.
			if (name == null || "".equals(name) || !validateName(name)) {
				return ctx
						.createFailureStatus(new Object[] { getClassName(eObj)
								+ " Name: " + name + " " + getErrorMessage() });
			}

			// The list also holds the target's own name, so a single match is expected and only a
			// second match fails.
			if (findTwoMore(names, name)) {
				return ctx.createFailureStatus(new Object[] { getClassName(eObj)
						+ " Name: " + name + " " + Messages.ERROR_ALREADY_EXIST });
			}

			IStatus status = executeAdditional(ctx, eObj);
			if (status != null) {
				return status;
			}
		}
		// This runs for every target, including ones that passed, but only a container type
		// rebuilds the list.
		fillList(eObj);
		return ctx.createSuccessStatus();
	}

	/**
	 * Return the name of the class.
	 * 
	 * @param eobj
	 *            an eobject
	 * @return the name of the class
	 */
	protected String getClassName(EObject eobj) {
		String name = eobj.getClass().getSimpleName();
		// For example, "EntityImpl" becomes "Entity". A class named exactly "Impl" stays as it is.
		if (name.length() > 4 && name.endsWith("Impl")) {
			return name.substring(0, name.length() - 4);
		}
		return name;
	}

	/**
	 * Check if the object is the instance of validator related type.
	 * 
	 * @param eObj
	 *            the object to be checked
	 * @return true if the object is the instance / false otherwise
	 */
	abstract protected boolean isInstance(EObject eObj);

	/**
	 * Return the name of the object.
	 * 
	 * @param eObj
	 *            the object to be named
	 * @return the name of the object.
	 */
	abstract protected String getName(EObject eObj);

	/**
	 * Fill out the List.
	 * 
	 * @param eObj
	 *            the object to be filled
	 */
	abstract protected void fillList(EObject eObj);

	/**
	 * Validate if the name is valid.
	 * 
	 * @param name
	 *            the name to be validated
	 * @return true if the name is valid / false otherwise
	 */
	protected boolean validateName(String name) {
		return ValidationUtil.isValidName(name);
	}

	/**
	 * Execute the additional validation.
	 * 
	 * @param eobj
	 *            the object to be validated
	 * @return status
	 */
	protected IStatus executeAdditional(IValidationContext ctx, EObject eobj) {
		// Null means no extra failure, and validate then reports success.
		return null;
	}

	/**
	 * Return the proper error message.
	 * 
	 * @return the error message
	 */
	protected String getErrorMessage() {
		return Messages.ERROR_NAME;
	}

	/**
	 * check if the name is exception case
	 * 
	 * @param names
	 * @param name
	 * @return true if the name occurs more than once in the list
	 */
	protected boolean findTwoMore(List<String> names, String name) {
		// The trimmed value is looked up, while the stored names are compared exactly as they were
		// added.
		String value = name.trim();
		boolean flag = false;
		if (names != null) {
			int first = names.indexOf(value);
			int last = names.lastIndexOf(value);
			// A missing name gives -1 for both lookups, so it is never treated as a duplicate. For
			// example, ["A","B","A"] with "A" gives 0 and 2, which is a duplicate.
			flag = (first != last);
		}
		return flag;
	}

}

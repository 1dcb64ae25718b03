/*
 * Validates Application names with the stricter standard name rule inherited from
 * KeyPartValidator, but replaces its key-part list with the names of all applications the ERModel
 * returns. A duplicate is reported when an application's name appears at least twice in that list,
 * which is filled when the ERModel is validated.
 */
package com.tibco.bw.sharedresource.smartmapper.design.validation;

import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Application;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ERModel;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.emf.ecore.EObject;

/**
 * Validator for Application.
 * 
 */
public class ApplicationValidator extends KeyPartValidator {
	/** the marker id */
	public static final String MARKER_ID = "com.tibco.xpd.validation.emfMarker";

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.KeyPartValidator#isInstance(org.eclipse.emf.ecore.EObject)
	 */
	protected boolean isInstance(EObject eObj) {
		return eObj instanceof Application;
	}

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.KeyPartValidator#getName(org.eclipse.emf.ecore.EObject)
	 */
	protected String getName(EObject eObj) {
		return ((Application) eObj).getName();
	}

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.KeyPartValidator#fillList(org.eclipse.emf.ecore.EObject)
	 */
	@Override
	protected void fillList(EObject eObj) {
		// A fresh list per model visit keeps names from an earlier model out of the duplicate
		// check.
		if (eObj instanceof ERModel) {
			names = new ArrayList<String>();
			ERModel erModel = (ERModel) eObj;
			for (Iterator iter = erModel.getAppAllForGenerator().iterator(); iter
					.hasNext();) {
				Application tmpApp = (Application) iter.next();
				names.add(tmpApp.getName());
			}
		}
	}
}

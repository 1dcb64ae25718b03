/*
 * Validates RelationshipFolder names. The base validate rejects null, empty or invalid names, and
 * reports a duplicate when the name occurs twice in the names list. That list holds every
 * relationship folder the ERModel returns and is rebuilt only when the ERModel is the target, so
 * the model must be validated before its folders.
 */
package com.tibco.bw.sharedresource.smartmapper.design.validation;

import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ERModel;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.RelationshipFolder;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.emf.ecore.EObject;

/**
 * Validator for RelationshipFolder.
 * 
 */
public class RelationshipFolderValidator extends AbstractNameValidator {
	/**the marker id.*/
	public static final String MARKER_ID = "com.tibco.xpd.validation.emfMarker";

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.AbstractNameValidator#isInstance(org.eclipse.emf.ecore.EObject)
	 */
	protected boolean isInstance(EObject eObj) {
		return eObj instanceof RelationshipFolder;
	}

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.AbstractNameValidator#getName(org.eclipse.emf.ecore.EObject)
	 */
	protected String getName(EObject eObj) {
		return ((RelationshipFolder) eObj).getName();
	}


	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.AbstractNameValidator#fillList(org.eclipse.emf.ecore.EObject)
	 */
	@Override
	protected void fillList(EObject eObj) {
		// Any other target leaves the list from the last model visit unchanged; each model visit
		// starts a new list.
		if (eObj instanceof ERModel) {
			names = new ArrayList<String>();
			ERModel erModel = (ERModel) eObj;
			for (Iterator iter = erModel.getRelFolderAllForGenerator()
					.iterator(); iter.hasNext();) {
				RelationshipFolder relFolder = (RelationshipFolder) iter.next();
				names.add(relFolder.getName());
			}
		}
	}


}

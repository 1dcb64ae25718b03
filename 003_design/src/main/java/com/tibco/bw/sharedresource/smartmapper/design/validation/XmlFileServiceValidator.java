/*
 * Validates XmlFileService names and serves as the base for the adapter and JDBC service
 * validators. Its own validate checks only that the name is non-null and non-empty, without the
 * base name-format rule or executeAdditional, and then runs the duplicate check. The names list
 * merges adapter, JDBC and XML file service names from the ERModel, so names must be unique across
 * all three kinds.
 */
package com.tibco.bw.sharedresource.smartmapper.design.validation;

import com.tibco.bw.sharedresource.smartmapper.model.helper.Messages;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.AdapterService;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ERModel;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.JdbcService;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.XmlFileService;

import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.validation.IValidationContext;

/**
 * Validator for XmlFile Service.
 * 
 */
public class XmlFileServiceValidator extends AbstractNameValidator {
	/**The marker id.*/
	public static final String MARKER_ID = "com.tibco.xpd.validation.emfMarker";

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.AbstractNameValidator#validate(org.eclipse.emf.validation.IValidationContext)
	 */
	public IStatus validate(IValidationContext ctx) {
		EObject eObj = ctx.getTarget();

		if (isInstance(eObj)) {
			String name = getName(eObj);

			// Only null or empty fails here; validateName is not consulted, so any non-empty text
			// passes.
			if (name == null || "".equals(name)) {
				return ctx
						.createFailureStatus(new Object[] { getClassName(eObj)
								+ " Name: " + name + " " + getErrorMessage() });
			}

			// Example: an adapter service and an XML file service both named Orders put Orders in
			// the list twice, so either one is reported.
			if (findTwoMore(names, name)) {
				return ctx.createFailureStatus(new Object[] { getClassName(eObj)
						+ " Name: " + name + " " + Messages.ERROR_ALREADY_EXIST });
			}
		}
		// Only an ERModel target refreshes the list; service targets leave it unchanged.
		if (eObj instanceof ERModel) {
			names = new ArrayList<String>();
			fillList(eObj);
		}
		return ctx.createSuccessStatus();

	}

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.AbstractNameValidator#isInstance(org.eclipse.emf.ecore.EObject)
	 */
	protected boolean isInstance(EObject eObj) {
		return eObj instanceof XmlFileService;
	}

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.AbstractNameValidator#getName(org.eclipse.emf.ecore.EObject)
	 */
	protected String getName(EObject eObj) {
		return ((XmlFileService) eObj).getName();
	}

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.AbstractNameValidator#fillList(org.eclipse.emf.ecore.EObject)
	 */
	@Override
	protected void fillList(EObject eObj) {
		if (eObj instanceof ERModel) {
			names = new ArrayList<String>();
			ERModel erModel = (ERModel) eObj;
			// Adapter, JDBC and XML file services are added in that order into one list, so the
			// duplicate check spans all three kinds.
			EList adapterService = erModel.getAdapterService();
			for (int i = 0; i < adapterService.size(); i++) {
				AdapterService adaService = (AdapterService) adapterService
						.get(i);
				names.add(adaService.getName());
			}
			EList jdbcService = erModel.getJdbcService();
			for (int i = 0; i < jdbcService.size(); i++) {
				JdbcService jService = (JdbcService) jdbcService.get(i);
				names.add(jService.getName());
			}
			EList xmlFileService = erModel.getXmlFileService();
			for (int i = 0; i < xmlFileService.size(); i++) {
				XmlFileService xService = (XmlFileService) xmlFileService.get(i);
				names.add(xService.getName());
			}
		}
	}

}

/*
 * An entity's identifying and descriptive attributes, a managed flag, a list of key parts and a
 * list of substitution bindings, all stored as EMF features through the base-class helpers.
 */
package com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl;

import static com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage.Literals.*;

import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Entity;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.KeyPart;
import com.tibco.neo.svar.svarmodel.SubstitutionBinding;
import com.tibco.neo.svar.svarmodel.SvarmodelPackage;

import org.eclipse.emf.common.util.EList;

/**
 * An entity and its key parts.
 */
public class EntityImpl extends SmartmapperObjectImpl implements Entity {

	protected EntityImpl() {
		super(ENTITY);
	}

	/**
	 * The bindings feature comes from the svar model package, unlike the entity's own feature
	 * literals.
	 */
	public EList<SubstitutionBinding> getSubstitutionBindings() {
		return getList(SvarmodelPackage.SUBSTITUTABLE_OBJECT__SUBSTITUTION_BINDINGS);
	}

	public boolean isTIBCO_Managed_Entity() {
		return getBoolean(ENTITY__TIBCO_MANAGED_ENTITY);
	}

	public void setTIBCO_Managed_Entity(boolean value) {
		eSet(ENTITY__TIBCO_MANAGED_ENTITY, value);
	}

	public String getName() {
		return getString(ENTITY__NAME);
	}

	public void setName(String value) {
		eSet(ENTITY__NAME, value);
	}

	public String getDescription() {
		return getString(ENTITY__DESCRIPTION);
	}

	public void setDescription(String value) {
		eSet(ENTITY__DESCRIPTION, value);
	}

	/**
	 * Returns the list held in the entity's key-parts feature, so key parts added or removed here
	 * change the entity itself; nothing in this class limits how many there are.
	 */
	public EList<KeyPart> getKeyParts() {
		return getList(ENTITY__KEY_PARTS);
	}

	public String getId() {
		return getString(ENTITY__ID);
	}

	public void setId(String value) {
		eSet(ENTITY__ID, value);
	}
}

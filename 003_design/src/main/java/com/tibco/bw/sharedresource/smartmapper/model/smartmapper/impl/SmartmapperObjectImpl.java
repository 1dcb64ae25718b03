package com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Base of the model's implementation classes. Feature values live in EMF's reflective storage,
 * which gives eGet/eSet/eIsSet/eUnset, containment and change notification for every feature;
 * the typed accessors of the subclasses go through it.
 */
public abstract class SmartmapperObjectImpl extends DynamicEObjectImpl {

	protected SmartmapperObjectImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * Throws ClassCastException if the feature's values are not strings.
	 */
	protected String getString(EStructuralFeature feature) {
		return (String) eGet(feature);
	}

	/**
	 * The cast unboxes the value. This relies on eGet returning the EInt default, 0, for an unset
	 * attribute rather than null.
	 */
	protected int getInt(EStructuralFeature feature) {
		return (Integer) eGet(feature);
	}

	/**
	 * Same rule as getInt: an unset EBoolean reads as false.
	 */
	protected boolean getBoolean(EStructuralFeature feature) {
		return (Boolean) eGet(feature);
	}

	/**
	 * The cast is unchecked. A T that does not match the reference type fails only when an element
	 * is read.
	 */
	@SuppressWarnings("unchecked")
	protected <T> EList<T> getList(EStructuralFeature feature) {
		return (EList<T>) eGet(feature);
	}
}

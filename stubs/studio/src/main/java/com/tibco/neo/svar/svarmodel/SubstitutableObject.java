// Stand-in for the studio's com.tibco.neo.svar.svarmodel.SubstitutableObject: an EMF object whose attributes may be bound to module properties.
package com.tibco.neo.svar.svarmodel;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Supertype of model classes whose attribute values can come from module properties. Its one
 * feature (id 0, "substitutionBindings") holds the bindings; see {@link SvarmodelPackage}.
 */
public interface SubstitutableObject extends EObject {

	EList<SubstitutionBinding> getSubstitutionBindings();
}

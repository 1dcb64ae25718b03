// Stand-in for the studio's svarmodel EMF package: the EClasses of SubstitutableObject and SubstitutionBinding, built in code.
package com.tibco.neo.svar.svarmodel;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * The package holding the abstract EClass SubstitutableObject (feature 0: containment
 * "substitutionBindings") and the EClass SubstitutionBinding ("propName", "template"). Model
 * classes that are substitutable list {@link #SUBSTITUTABLE_OBJECT} as their first supertype.
 */
public final class SvarmodelPackage {

	public static final String eNS_URI = "urn:stand-in:svarmodel";

	public static final EPackage eINSTANCE;
	public static final EClass SUBSTITUTABLE_OBJECT;
	public static final EClass SUBSTITUTION_BINDING;
	public static final EReference SUBSTITUTABLE_OBJECT__SUBSTITUTION_BINDINGS;
	public static final EAttribute SUBSTITUTION_BINDING__PROP_NAME;
	public static final EAttribute SUBSTITUTION_BINDING__TEMPLATE;

	static {
		EcoreFactory f = EcoreFactory.eINSTANCE;
		EPackage p = f.createEPackage();
		p.setName("svarmodel");
		p.setNsPrefix("svar");
		p.setNsURI(eNS_URI);

		SUBSTITUTION_BINDING = f.createEClass();
		SUBSTITUTION_BINDING.setName("SubstitutionBinding");
		SUBSTITUTION_BINDING.setInstanceClass(SubstitutionBinding.class);
		SUBSTITUTION_BINDING__PROP_NAME = attribute(f, SUBSTITUTION_BINDING, "propName");
		SUBSTITUTION_BINDING__TEMPLATE = attribute(f, SUBSTITUTION_BINDING, "template");

		SUBSTITUTABLE_OBJECT = f.createEClass();
		SUBSTITUTABLE_OBJECT.setName("SubstitutableObject");
		SUBSTITUTABLE_OBJECT.setInstanceClass(SubstitutableObject.class);
		SUBSTITUTABLE_OBJECT.setAbstract(true);
		SUBSTITUTABLE_OBJECT__SUBSTITUTION_BINDINGS = f.createEReference();
		SUBSTITUTABLE_OBJECT__SUBSTITUTION_BINDINGS.setName("substitutionBindings");
		SUBSTITUTABLE_OBJECT__SUBSTITUTION_BINDINGS.setEType(SUBSTITUTION_BINDING);
		SUBSTITUTABLE_OBJECT__SUBSTITUTION_BINDINGS.setContainment(true);
		SUBSTITUTABLE_OBJECT__SUBSTITUTION_BINDINGS.setUpperBound(-1);
		SUBSTITUTABLE_OBJECT.getEStructuralFeatures().add(SUBSTITUTABLE_OBJECT__SUBSTITUTION_BINDINGS);

		p.getEClassifiers().add(SUBSTITUTABLE_OBJECT);
		p.getEClassifiers().add(SUBSTITUTION_BINDING);
		p.setEFactoryInstance(new EFactoryImpl() {
			@Override
			public EObject create(EClass eClass) {
				if (eClass == SUBSTITUTION_BINDING) {
					return new BindingImpl();
				}
				return super.create(eClass);
			}
		});
		EPackage.Registry.INSTANCE.put(eNS_URI, p);
		eINSTANCE = p;
	}

	private SvarmodelPackage() {
	}

	public static SubstitutionBinding createSubstitutionBinding() {
		return new BindingImpl();
	}

	private static EAttribute attribute(EcoreFactory f, EClass owner, String name) {
		EAttribute a = f.createEAttribute();
		a.setName(name);
		a.setEType(EcorePackage.Literals.ESTRING);
		owner.getEStructuralFeatures().add(a);
		return a;
	}

	/** A SubstitutionBinding whose two attributes live in EMF's reflective storage. */
	private static final class BindingImpl extends DynamicEObjectImpl implements SubstitutionBinding {

		BindingImpl() {
			super(SUBSTITUTION_BINDING);
		}

		public String getPropName() {
			return (String) eGet(SUBSTITUTION_BINDING__PROP_NAME);
		}

		public void setPropName(String value) {
			eSet(SUBSTITUTION_BINDING__PROP_NAME, value);
		}

		public String getTemplate() {
			return (String) eGet(SUBSTITUTION_BINDING__TEMPLATE);
		}

		public void setTemplate(String value) {
			eSet(SUBSTITUTION_BINDING__TEMPLATE, value);
		}
	}

	/** The bindings list of a substitutable object; used by the model classes' implementations. */
	@SuppressWarnings("unchecked")
	public static EList<SubstitutionBinding> getSubstitutionBindings(EObject object) {
		return (EList<SubstitutionBinding>) object.eGet(SUBSTITUTABLE_OBJECT__SUBSTITUTION_BINDINGS);
	}
}

// Stand-in for the studio's shared-resource (jndi) EMF package: the EClass of NamedResource, built in code.
package com.tibco.amf.model.sharedresource.jndi;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.util.ExtendedMetaData;

/**
 * EClass NamedResource with attributes "name", "type" and the containment "configuration". With
 * extended metadata a saved file reads
 * {@code <jndi:namedResource name=".." type=".."><jndi:configuration xsi:type="..">}.
 */
public final class JndiPackage {

	public static final String eNS_URI = "http://xsd.tns.tibco.com/amf/models/sharedresource/jndi";

	public static final EPackage eINSTANCE;
	public static final EClass NAMED_RESOURCE;
	public static final EAttribute NAMED_RESOURCE__NAME;
	public static final EAttribute NAMED_RESOURCE__TYPE;
	public static final EReference NAMED_RESOURCE__CONFIGURATION;

	static {
		EcoreFactory f = EcoreFactory.eINSTANCE;
		EPackage p = f.createEPackage();
		p.setName("jndi");
		p.setNsPrefix("jndi");
		p.setNsURI(eNS_URI);

		NAMED_RESOURCE = f.createEClass();
		NAMED_RESOURCE.setName("NamedResource");
		NAMED_RESOURCE.setInstanceClass(NamedResource.class);
		metaData(NAMED_RESOURCE, "namedResource", "elementOnly");
		NAMED_RESOURCE__NAME = attribute(f, "name");
		NAMED_RESOURCE__TYPE = attribute(f, "type");
		NAMED_RESOURCE__CONFIGURATION = f.createEReference();
		NAMED_RESOURCE__CONFIGURATION.setName("configuration");
		NAMED_RESOURCE__CONFIGURATION.setEType(EcorePackage.Literals.EOBJECT);
		NAMED_RESOURCE__CONFIGURATION.setContainment(true);
		metaData(NAMED_RESOURCE__CONFIGURATION, "configuration", "element").getDetails().put("namespace", "##targetNamespace");
		NAMED_RESOURCE.getEStructuralFeatures().add(NAMED_RESOURCE__CONFIGURATION);

		p.getEClassifiers().add(NAMED_RESOURCE);
		p.setEFactoryInstance(new EFactoryImpl() {
			@Override
			public EObject create(EClass eClass) {
				return eClass == NAMED_RESOURCE ? new NamedResourceImpl() : super.create(eClass);
			}
		});
		EPackage.Registry.INSTANCE.put(eNS_URI, p);
		eINSTANCE = p;
	}

	private JndiPackage() {
	}

	public static NamedResource createNamedResource() {
		return new NamedResourceImpl();
	}

	private static EAttribute attribute(EcoreFactory f, String name) {
		EAttribute a = f.createEAttribute();
		a.setName(name);
		a.setEType(EcorePackage.Literals.ESTRING);
		metaData(a, name, "attribute");
		NAMED_RESOURCE.getEStructuralFeatures().add(a);
		return a;
	}

	private static EAnnotation metaData(EModelElement element, String name, String kind) {
		EAnnotation a = EcoreFactory.eINSTANCE.createEAnnotation();
		a.setSource(ExtendedMetaData.ANNOTATION_URI);
		a.getDetails().put("name", name);
		a.getDetails().put("kind", kind);
		element.getEAnnotations().add(a);
		return a;
	}

	/** A NamedResource whose features live in EMF's reflective storage. */
	private static final class NamedResourceImpl extends DynamicEObjectImpl implements NamedResource {

		NamedResourceImpl() {
			super(NAMED_RESOURCE);
		}

		public String getName() {
			return (String) eGet(NAMED_RESOURCE__NAME);
		}

		public void setName(String value) {
			eSet(NAMED_RESOURCE__NAME, value);
		}

		public String getType() {
			return (String) eGet(NAMED_RESOURCE__TYPE);
		}

		public void setType(String value) {
			eSet(NAMED_RESOURCE__TYPE, value);
		}

		public EObject getConfiguration() {
			return (EObject) eGet(NAMED_RESOURCE__CONFIGURATION);
		}

		public void setConfiguration(EObject value) {
			eSet(NAMED_RESOURCE__CONFIGURATION, value);
		}
	}
}

// Stand-in for the studio's com.tibco.bw.design.field.SRAttributeBindingField: the field of a shared-resource attribute, with its property type.
package com.tibco.bw.design.field;

import javax.xml.namespace.QName;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/** A bindable field around a value control; the type says which module property type fits it. */
public class SRAttributeBindingField extends AttributeBindingField {

	private final QName propertyType;

	public SRAttributeBindingField(Composite parent, Control control, QName propertyType) {
		super(parent, control);
		this.propertyType = propertyType;
	}

	public QName getPropertyType() {
		return propertyType;
	}
}

// Stand-in for the studio's com.tibco.bw.design.util.PropertyTypeQnameConstants: the type names of module properties.
package com.tibco.bw.design.util;

import javax.xml.namespace.QName;

public interface PropertyTypeQnameConstants {

	String NAMESPACE = "urn:stand-in:studio:property-types";

	QName STRING_PRIMITIVE = new QName(NAMESPACE, "string");
	QName INTEGER_PRIMITIVE = new QName(NAMESPACE, "integer");
	QName BOOLEAN_PRIMITIVE = new QName(NAMESPACE, "boolean");
	QName PASSWORD_PRIMITIVE = new QName(NAMESPACE, "password");
}

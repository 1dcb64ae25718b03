/*
 * Contract for types that render themselves as a dom4j XML element.
 */
package com.tibco.solution.webui.permission.info;

import org.dom4j.Element;

public interface ElementInterface
{
	Element toElement();
}

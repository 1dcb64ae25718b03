package com.tibco.bw.sharedresource.smartmapper.model.smartmapper;

import org.eclipse.emf.ecore.EObject;

/**
 * One key part of an entity. The type is "S" (string, with a length) or "I" (integer).
 */
public interface KeyPart extends EObject {

	String getName();

	void setName(String value);

	/**
	 * Any value other than "I", including "S", makes isIntegerType false.
	 */
	String getType();

	void setType(String value);

	/**
	 * Applies to type "S" key parts.
	 */
	int getLength();

	void setLength(int value);

	boolean isKey();

	void setKey(boolean value);

	boolean isIs_Required();

	void setIs_Required(boolean value);

	/** True when the type is "I". */
	boolean isIntegerType();
}

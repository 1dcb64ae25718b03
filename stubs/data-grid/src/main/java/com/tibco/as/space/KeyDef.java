// Stand-in for the data grid's client API (com.tibco.as.space), written for this project: an in-process grid.
package com.tibco.as.space;

/** The fields whose values together identify a tuple in a space. */
public class KeyDef {

	private String[] fieldNames = new String[0];

	public static KeyDef create() {
		return new KeyDef();
	}

	public KeyDef setFieldNames(String... fieldNames) {
		this.fieldNames = fieldNames.clone();
		return this;
	}

	String[] getFieldNames() {
		return fieldNames;
	}
}

// Stand-in for the data grid's client API (com.tibco.as.space), written for this project: an in-process grid.
package com.tibco.as.space;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** A map of field name to value; putting null unsets the field. */
public class Tuple {

	private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

	public static Tuple create() {
		return new Tuple();
	}

	public Tuple put(String name, String value) {
		return set(name, value);
	}

	public Tuple put(String name, long value) {
		return set(name, value);
	}

	private Tuple set(String name, Object value) {
		if (value == null) {
			fields.remove(name);
		} else {
			fields.put(name, value);
		}
		return this;
	}

	public void putAll(Tuple other) {
		fields.putAll(other.fields);
	}

	public String getString(String name) {
		return (String) fields.get(name);
	}

	public Long getLong(String name) {
		return (Long) fields.get(name);
	}

	public Collection<String> getFieldNames() {
		return new ArrayList<String>(fields.keySet());
	}

	Object get(String name) {
		return fields.get(name);
	}

	Tuple copy() {
		Tuple copy = new Tuple();
		copy.putAll(this);
		return copy;
	}

	@Override
	public String toString() {
		return fields.toString();
	}
}

// Stand-in for the data grid's client API (com.tibco.as.space), written for this project: an in-process grid.
package com.tibco.as.space;

/** One field of a space: a name, a type and whether it may be left unset. */
public class FieldDef {

	public enum FieldType {
		LONG(Long.class), STRING(String.class), INTEGER(Integer.class);

		private final Class<?> javaType;

		FieldType(Class<?> javaType) {
			this.javaType = javaType;
		}

		boolean accepts(Object value) {
			return javaType.isInstance(value);
		}
	}

	private final String name;
	private final FieldType type;
	private boolean nullable;

	private FieldDef(String name, FieldType type) {
		this.name = name;
		this.type = type;
	}

	public static FieldDef create(String name, FieldType type) {
		return new FieldDef(name, type);
	}

	public FieldDef setNullable(boolean nullable) {
		this.nullable = nullable;
		return this;
	}

	public String getName() {
		return name;
	}

	FieldType getType() {
		return type;
	}

	boolean isNullable() {
		return nullable;
	}
}

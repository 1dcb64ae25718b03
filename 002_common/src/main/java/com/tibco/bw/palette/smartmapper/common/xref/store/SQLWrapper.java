/*
 * Bundles a SQL statement with its bind values and their java.sql.Types codes as three mutable
 * fields, set either by the constructor or through the setters.
 */
package com.tibco.bw.palette.smartmapper.common.xref.store;

/**
 * A SQL statement with the values of its parameters and their java.sql.Types.
 */
class SQLWrapper {
	private String sql;

	/**
	 * Paired by index with typeArray; nothing here checks that the lengths agree.
	 */
	private Object[] valueArray;

	private int[] typeArray;

	SQLWrapper() {
	}

	SQLWrapper(String sql, Object[] valueArray, int[] typeArray) {
		this.sql = sql;
		this.valueArray = valueArray;
		this.typeArray = typeArray;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public Object[] getValueArray() {
		return valueArray;
	}

	public void setValueArray(Object[] valueArray) {
		this.valueArray = valueArray;
	}

	public int[] getTypeArray() {
		return typeArray;
	}

	public void setTypeArray(int[] typeArray) {
		this.typeArray = typeArray;
	}
}

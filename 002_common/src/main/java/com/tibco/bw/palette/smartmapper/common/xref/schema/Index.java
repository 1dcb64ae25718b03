package com.tibco.bw.palette.smartmapper.common.xref.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom index on a participant table: its name and the names of its columns, in order.
 */
public class Index {
	private String name;

	private List<String> column = new ArrayList<String>();

	public Index(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void add(String columnName) {
		column.add(columnName);
	}

	/**
	 * Returns the live list, so a caller's changes change this index. Column order is the order of
	 * the add calls.
	 */
	public List<String> getColumn() {
		return column;
	}
}

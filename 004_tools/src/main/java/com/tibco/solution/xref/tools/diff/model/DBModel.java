/*
 * Supplies a cross-reference schema read from a database over JDBC, using the stored type, driver,
 * URL and credentials. checkParams does nothing, so a bad connection setting only surfaces when
 * getXRefSchema builds the service.
 */
package com.tibco.solution.xref.tools.diff.model;

import com.tibco.bw.palette.smartmapper.common.xref.XRefServiceFactory;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;
import com.tibco.solution.xref.tools.diff.exception.DiffModelException;

public class DBModel implements DiffModelInterface {

	protected String dbtype;
	private String dbdriver;
	protected String dburl;
	protected String username;
	protected String password;

	public DBModel(String dbtype, String dbdriver, String url, String username, String password) {
		this.dbtype = dbtype;
		this.dbdriver = dbdriver;
		this.dburl = url;
		this.username = username;
		this.password = password;
	}

	@Override
	public void checkParams() throws DiffModelException {

	}

	public XRefSchema getXRefSchema() throws Exception {
		// Each call builds a fresh JDBC service and reads its schema; nothing is cached between
		// calls.
		return XRefServiceFactory.createXRefServiceJdbc(dbtype, dbdriver, dburl, username, password, -1, 2, false, -1, -1, null).getSchema();
	}

	@Override
	public String getDiffLog() {
		// The password is kept out of this log text.
		return dbtype + ", " +dburl + ", " + username;
	}

}

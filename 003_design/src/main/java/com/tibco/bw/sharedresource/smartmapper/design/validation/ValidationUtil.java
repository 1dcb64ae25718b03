package com.tibco.bw.sharedresource.smartmapper.design.validation;

import java.util.regex.Pattern;

/**
 * Name rules of the ER model. Entities, applications and key parts become table and column names
 * in the XRef database, so they follow the standard (SQL identifier) rule; other objects may also
 * use '-' and '.'.
 */
public class ValidationUtil {

	/**
	 * matches() needs the whole string to fit, so the empty string fails. "order_id" passes;
	 * "1abc" and "a-b" fail.
	 */
	private static final Pattern STANDARD_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_.\\-]*");

	/** A letter or '_' followed by letters, digits, '_', '-' or '.'. */
	public static boolean isValidName(String name) {
		// Null is invalid rather than an exception. "a-b" and "x.y" pass here.
		return name != null && NAME.matcher(name).matches();
	}

	/** A letter or '_' followed by letters, digits or '_'. */
	public static boolean isValidNameForStandard(String name) {
		return name != null && STANDARD_NAME.matcher(name).matches();
	}
}

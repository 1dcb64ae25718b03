/*
 * Generates unique ids through one shared DefaultAutoIdGenerator.
 */
package com.tibco.solution.webui.util;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.autoid.AutoIdGenerator;
import com.tibco.bw.palette.smartmapper.common.xref.autoid.DefaultAutoIdGenerator;

/**
 * 生成全球唯一ID
 */
public class AutoIdGeneratorUtil {

	private static final AutoIdGenerator guidGen = new DefaultAutoIdGenerator();

	public static String generateId() throws XRefException {
		return generateId(null);
	}

	/**
	 * Passes the prefix through as given; generateId() passes null. Any XRefException reaches the
	 * caller.
	 */
	public static String generateId(String prefix) throws XRefException {
		return guidGen.generateId(prefix);
	}

}

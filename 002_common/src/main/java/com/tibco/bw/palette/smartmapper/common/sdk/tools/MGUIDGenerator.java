/*
 * Makes MGUIDs from random UUIDs as 32 upper-case hex digits without hyphens.
 */
package com.tibco.bw.palette.smartmapper.common.sdk.tools;

import java.util.UUID;

/**
 * Generates globally unique ids.
 */
public class MGUIDGenerator {

	public MGUID newGUID() {
		return new MGUID(UUID.randomUUID().toString().replace("-", "").toUpperCase());
	}
}

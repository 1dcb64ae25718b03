/*
 * Declares four search-type constants whose names pair fuzzy or precise with and or or.
 */
package com.tibco.solution.webui.resource.util;

public enum EntitySearchType {

	fuzzyand,
	
	fuzzyor,
	
	preciseand,
	
	preciseor,
	
}

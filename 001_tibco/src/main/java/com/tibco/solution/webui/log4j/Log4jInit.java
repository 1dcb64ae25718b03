/*
 * Configures log4j from ./config/bui_log4j.properties, throwing an Error rather than continuing
 * when that file is missing.
 */
package com.tibco.solution.webui.log4j;

import java.io.File;

import org.apache.log4j.PropertyConfigurator;

public class Log4jInit {

	public static void init(){
		if(!new File("./config/bui_log4j.properties").exists())
			throw new Error("SERVER:MISSING bui_log4j.properties in config directory.");
		PropertyConfigurator.configure("./config/bui_log4j.properties");
	}
}

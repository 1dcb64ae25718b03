// Stand-in for the studio's JDBC shared-resource activator com.tibco.bw.sharedresource.jdbc.design.SRDataActivator: only the driver folder.
package com.tibco.bw.sharedresource.jdbc.design;

import java.io.File;

/**
 * The folder that holds the JDBC driver jars: the system property
 * {@value #DRIVER_FOLDER_KEY}, else "jdbc-drivers" in the user's home folder.
 */
public class SRDataActivator {

	public static final String DRIVER_FOLDER_KEY = "tibco.preference.bw.palettes.jdbc.driverfolder";

	public static String getDriverDirectory() {
		return System.getProperty(DRIVER_FOLDER_KEY,
				System.getProperty("user.home") + File.separator + "jdbc-drivers");
	}
}

// Stand-in for the studio's com.tibco.bw.design.util.ModelHelper: reads a module property's value.
package com.tibco.bw.design.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;

/**
 * Module properties of the stand-in studio live in a file "module.properties" in the folder of
 * the object's resource or the nearest folder above it.
 */
public class ModelHelper {

	public static final ModelHelper INSTANCE = new ModelHelper();

	public static final String MODULE_PROPERTIES = "module.properties";

	/** The value of the property, or null if it is not defined. */
	public String getModulePropertyValue(EObject object, String propertyName) {
		URI uri = object.eResource() == null ? null : object.eResource().getURI();
		if (uri == null || !uri.isFile()) {
			return null;
		}
		for (File dir = new File(uri.toFileString()).getAbsoluteFile().getParentFile(); dir != null; dir = dir.getParentFile()) {
			File file = new File(dir, MODULE_PROPERTIES);
			if (file.isFile()) {
				Properties properties = new Properties();
				try (InputStream in = new FileInputStream(file)) {
					properties.load(in);
				} catch (IOException e) {
					return null;
				}
				return properties.getProperty(propertyName);
			}
		}
		return null;
	}
}

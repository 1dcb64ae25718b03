// Stand-in for EMF's org.eclipse.emf.common.ui.EclipseUIPlugin (not served by Maven Central): a UI plug-in that is also the resource locator over its plugin.properties.
package org.eclipse.emf.common.ui;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.Logger;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Strings come from the plugin.properties at the root of the subclass's jar; images are the
 * URLs of icons/&lt;key&gt;.gif (or .png) there.
 */
public abstract class EclipseUIPlugin extends AbstractUIPlugin implements ResourceLocator, Logger {

	private ResourceBundle strings;

	public URL getBaseURL() {
		return getClass().getResource("/");
	}

	public Object getImage(String key) {
		URL url = getClass().getResource("/icons/" + key + ".gif");
		return url != null ? url : getClass().getResource("/icons/" + key + ".png");
	}

	public String getString(String key) {
		return getString(key, true);
	}

	public String getString(String key, boolean translate) {
		// The translate flag is ignored in this stub and a missing key comes back as the key
		// itself, whereas EMF reads an untranslated bundle when translate is false.
		try {
			return strings().getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public String getString(String key, Object[] substitutions) {
		return getString(key, substitutions, true);
	}

	public String getString(String key, Object[] substitutions, boolean translate) {
		return MessageFormat.format(getString(key, translate), substitutions);
	}

	public void log(Object logEntry) {
		IStatus status = logEntry instanceof IStatus ? (IStatus) logEntry
				: new Status(IStatus.ERROR, getClass().getName(), String.valueOf(logEntry),
						logEntry instanceof Throwable ? (Throwable) logEntry : null);
		getLog().log(status);
	}

	private synchronized ResourceBundle strings() {
		if (strings == null) {
			try (InputStream in = getClass().getResourceAsStream("/plugin.properties")) {
				if (in == null) {
					throw new MissingResourceException("plugin.properties not found", getClass().getName(), "");
				}
				strings = new PropertyResourceBundle(in);
			} catch (IOException e) {
				throw new MissingResourceException(e.getMessage(), getClass().getName(), "");
			}
		}
		return strings;
	}
}

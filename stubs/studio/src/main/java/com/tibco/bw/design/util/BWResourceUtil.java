// Stand-in for the studio's com.tibco.bw.design.util.BWResourceUtil: maps an EMF resource to its workspace file.
package com.tibco.bw.design.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

public class BWResourceUtil {

	/** The workspace file of a platform:/resource or file: URI; null if there is none. */
	public static IFile getIFile(Resource resource) {
		URI uri = resource.getURI();
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		if (uri.isPlatformResource()) {
			return root.getFile(new Path(uri.toPlatformString(true)));
		}
		return uri.isFile() ? root.getFileForLocation(new Path(uri.toFileString())) : null;
	}
}

// Stand-in for the studio's com.tibco.bw.design.util.BWResourceUtil: maps an EMF resource to its workspace file.
package com.tibco.bw.design.util;

import java.io.File;
import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

public class BWResourceUtil {

	/**
	 * The workspace file of a platform:/resource or file: URI; null if there is none. With no
	 * workspace running, a file: URI gives a file on disk whose project is the folder holding it.
	 */
	public static IFile getIFile(Resource resource) {
		URI uri = resource.getURI();
		if (!Platform.isRunning()) {
			return uri.isFile() ? onDisk(IFile.class, new File(uri.toFileString()).getAbsoluteFile()) : null;
		}
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		if (uri.isPlatformResource()) {
			return root.getFile(new Path(uri.toPlatformString(true)));
		}
		return uri.isFile() ? root.getFileForLocation(new Path(uri.toFileString())) : null;
	}

	/**
	 * A file, or a project (a folder), on disk that answers only what the shared-resource picker
	 * and its callers ask: project, location, name, extension, type, equality and, for a project,
	 * a visit of the files in its folder.
	 */
	private static <T extends IResource> T onDisk(Class<T> type, File file) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getProject":
				return onDisk(IProject.class, file.getParentFile());
			case "getLocation":
				return IPath.fromOSString(file.getPath());
			case "getName":
				return file.getName();
			case "getFileExtension":
				return IPath.fromOSString(file.getName()).getFileExtension();
			case "getType":
				return type == IFile.class ? IResource.FILE : IResource.PROJECT;
			case "accept":
				for (File f : file.listFiles(File::isFile)) {
					((IResourceVisitor) args[0]).visit(onDisk(IFile.class, f));
				}
				return null;
			case "equals":
				return args[0] instanceof IResource && proxy.toString().equals(args[0].toString());
			case "hashCode":
				return proxy.toString().hashCode();
			case "toString":
				return type.getSimpleName() + " " + file;
			}
			throw new UnsupportedOperationException(method.getName() + " outside a workspace");
		}));
	}
}

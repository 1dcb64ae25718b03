package com.tibco.bw.sharedresource.smartmapper.design.popup;

import com.tibco.amf.model.sharedresource.jndi.NamedResource;
import com.tibco.bw.design.util.BWResourceUtil;
import com.tibco.bw.sharedresource.common.design.internal.picker.SharedResourcePicker;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ERModel;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Entity;
import com.tibco.xpd.resources.WorkingCopy;

import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.swt.widgets.Shell;

/**
 * Picks the name of an ER-model object of the project. The ER model being edited (the one holding
 * the given object) is read as it is in memory, the project's other ER-model files from disk.
 */
public class SMSharedResourcePicker extends SharedResourcePicker {

	/** The kind of object to pick. */
	public enum SM_TYPE {
		ENTITY
	}

	public static final String ER_MODEL_EXTENSION = "smartmapperermodel";

	public SMSharedResourcePicker(Shell shell, IProject project, EObject modelObject, SM_TYPE type) {
		super(shell, project);
		setTitle("Select an Entity");
		setMessage("Entities of the project's ER models:");
		// TreeSet sorts the names and lists a name found in several files once.
		Set<String> names = new TreeSet<String>();
		Resource own = modelObject.eResource();
		// If the object is in no resource, ownFile is null, no file matches and every model is
		// read from disk.
		IFile ownFile = own == null ? null : BWResourceUtil.getIFile(own);
		// This one resource set serves all disk reads and is kept apart from the editor's own.
		ResourceSet resourceSet = WorkingCopy.createResourceSet();
		for (IFile file : getSharedResourceFiles(ER_MODEL_EXTENSION)) {
			// The in-memory resource is reused so unsaved edits appear in the list.
			Resource resource = file.equals(ownFile) ? own
					: resourceSet.getResource(URI.createFileURI(file.getLocation().toOSString()), true);
			// Empty files and files whose root is not a NamedResource are skipped.
			if (!resource.getContents().isEmpty() && resource.getContents().get(0) instanceof NamedResource) {
				EObject configuration = ((NamedResource) resource.getContents().get(0)).getConfiguration();
				if (configuration instanceof ERModel) {
					for (Entity entity : ((ERModel) configuration).getEntityAllForGenerator()) {
						names.add(entity.getName());
					}
				}
			}
		}
		setElements(names.toArray());
	}
}

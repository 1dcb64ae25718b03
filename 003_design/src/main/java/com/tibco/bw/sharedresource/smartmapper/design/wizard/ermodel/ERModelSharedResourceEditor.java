/*
 * Multi-page form editor for an ER model shared resource. It adds a plain page followed by the
 * Applications, Relationships and Storages pages, and keeps those three so that a selected model
 * object can be shown on its page. handleSelectionChanged picks the page from the object's type,
 * then expands the object's ancestors in that page's tree and selects it. The editor also
 * collapses its file in the Project Explorer when closed and can refresh that view on request.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.ermodel;

import com.tibco.bw.sharedresource.common.design.forms.AbstractSREditor;
import com.tibco.bw.sharedresource.smartmapper.design.SmartmapperUIPlugin;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.AdapterService;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Application;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ApplicationFolder;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Applications;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Entity;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.JdbcService;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Participant;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationship;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.RelationshipFolder;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationships;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Storages;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.XmlFileService;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.resources.ProjectExplorer;

public class ERModelSharedResourceEditor extends AbstractSREditor {

	private ApplicationsPage applicationsPage;
	private RelationshipsPage relationshipsPage;
	private StoragesPage storagesPage;

	public ApplicationsPage getApplications() {
		return applicationsPage;
	}

	public RelationshipsPage getRelationships() {
		return relationshipsPage;
	}

	public StoragesPage getStores() {
		return storagesPage;
	}

	/**
	 * The order of these addPage calls gives the page indexes 0 to 3 that handleSelectionChanged
	 * hard-codes: 1 is Applications, 2 is Relationships and 3 is Storages. Reordering or inserting
	 * pages means updating those indexes too.
	 */
	@Override
	protected void addPages() {
		try {
			addPage(new ERModelPage(this));

			applicationsPage = new ApplicationsPage(this, "Applications", "Applications");
			addPage(applicationsPage);

			relationshipsPage = new RelationshipsPage(this, "Relationships", "Relationships");
			addPage(relationshipsPage);

			storagesPage = new StoragesPage(this, "Storages", "Storages");
			addPage(storagesPage);
		} catch (PartInitException e) {
			// A page that fails to start is logged under the plugin's id and then rethrown
			// unchecked, so the editor does not open with a partial set of pages.
			SmartmapperUIPlugin.getDefault().getLog()
					.log(new Status(IStatus.ERROR, "com.tibco.bw.sharedresource.smartmapper.design", e.getMessage(), e));
			throw new IllegalStateException(e);
		}
	}


	/**
	 * Collects the ancestors of selected, nearest first, up to but not including the Applications
	 * root, then expands them from the outermost in. For an Entity in an Application in an
	 * ApplicationFolder, path is [Application, ApplicationFolder]; the folder is expanded and then
	 * the application, so the entity becomes visible. An object directly under the root gives an
	 * empty path and nothing is expanded. selected must sit under an Applications container, or
	 * the walk reaches a null container and throws.
	 */
	private void revealApplicationPath(TreeViewer tv, EObject selected) {
		BasicEList<EObject> path = new BasicEList<EObject>();
		EObject parent = selected.eContainer();
		while (!(parent instanceof Applications)) {
			path.add(parent);
			parent = parent.eContainer();
		}
		if (path.size() > 0) {
			for (int i = path.size() - 1; i >= 0; i--) {
				tv.expandToLevel(path.get(i), 1);
			}
			return;
		}
	}
	
	/**
	 * Works the same way as revealApplicationPath but stops at the Relationships root. For a
	 * Participant in a Relationship in a RelationshipFolder, it expands the folder and then the
	 * relationship.
	 */
	private void revealRelationshipsPath(TreeViewer tv, EObject selected) {
		BasicEList<EObject> path = new BasicEList<EObject>();
		EObject parent = selected.eContainer();
		while (!(parent instanceof Relationships)) {
			path.add(parent);
			parent = parent.eContainer();
		}
		if (path.size() > 0) {
			for (int i = path.size() - 1; i >= 0; i--) {
				tv.expandToLevel(path.get(i), 1);
			}
			return;
		}
	}

	public void dispose() {
		// Any failure while finding the view or the file is swallowed so that super.dispose still
		// runs.
		try {
			// Collapse this editor's file in the Project Explorer tree
			IViewReference[] references = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.getViewReferences();
			for (IViewReference ref : references) {
				if (ProjectExplorer.VIEW_ID.equals(ref.getId())) {
					// getView(true) restores the view if needed; only the first Project Explorer
					// reference is used.
					ProjectExplorer projectExplorer = (ProjectExplorer) ref.getView(true);
					IFile fileInEditor = getEditorInput().getAdapter(IFile.class);
					projectExplorer.getCommonViewer().collapseToLevel(fileInEditor, -1);
					break;
				}
			}
		} catch (Exception e) {
			// ignored
		}
		super.dispose();
	}

	/**
	 * Only the first element of the selection is used, and the selection must be an
	 * IStructuredSelection or the cast fails. Root containers only switch the page. Folders,
	 * applications, entities, relationships and participants also have their ancestors expanded
	 * and are selected. Storage services are expanded one level and selected. Other types change
	 * nothing.
	 */
	public void handleSelectionChanged(ISelection newSelection) {
		IStructuredSelection ssel = (IStructuredSelection) newSelection;
		if (ssel.size() > 0) {
			Object object = ssel.iterator().next();
			if (object instanceof Applications) {
				setActivePage(1);
			} else if (object instanceof ApplicationFolder) {
				setActivePage(1);
				ApplicationFolder folder = (ApplicationFolder) object;
				// The page is activated before its detail block's tree viewer is used, and the
				// ancestors are expanded before setSelection so the target node exists in the
				// tree.
				final TreeViewer tv = applicationsPage.getApplicationsDetailBlock().getTreeViewer();
				revealApplicationPath(tv, folder);
				tv.setSelection(new StructuredSelection(folder));
				return;
			} else if (object instanceof Application) {
				setActivePage(1);
				Application application = (Application) object;
				final TreeViewer tv = applicationsPage.getApplicationsDetailBlock().getTreeViewer();
				revealApplicationPath(tv, application);
				tv.setSelection(new StructuredSelection(application));
				return;
			} else if (object instanceof Entity) {
				setActivePage(1);
				Entity entity = (Entity) object;
				final TreeViewer tv = applicationsPage.getApplicationsDetailBlock().getTreeViewer();
				revealApplicationPath(tv, entity);
				tv.setSelection(new StructuredSelection(entity));
				return;
			} else if (object instanceof Relationships) {
				setActivePage(2);
			} else if (object instanceof RelationshipFolder) {
				setActivePage(2);
				RelationshipFolder folder = (RelationshipFolder) object;
				final TreeViewer tv = relationshipsPage.getRelationshipsDetailBlock().getTreeViewer();
				revealRelationshipsPath(tv, folder);
				tv.setSelection(new StructuredSelection(folder));
				return;
			} else if (object instanceof Relationship) {
				setActivePage(2);
				Relationship relation = (Relationship) object;
				final TreeViewer tv = relationshipsPage.getRelationshipsDetailBlock().getTreeViewer();
				revealRelationshipsPath(tv, relation);
				tv.setSelection(new StructuredSelection(relation));
				return;
			} else if (object instanceof Participant) {
				setActivePage(2);
				Participant partcip = (Participant) object;
				final TreeViewer tv = relationshipsPage.getRelationshipsDetailBlock().getTreeViewer();
				revealRelationshipsPath(tv, partcip);
				tv.setSelection(new StructuredSelection(partcip));
				return;
			} else if (object instanceof Storages) {
				setActivePage(3);
			} else if (object instanceof JdbcService) {
				setActivePage(3);
				JdbcService jdbc = (JdbcService) object;
				final TreeViewer tv = storagesPage.getStoragesDetailBlock().getTreeViewer();
				// Storage services are not walked to a root: expandToLevel on the element itself
				// expands it one level and shows its ancestors.
				tv.expandToLevel(jdbc, 1);
				tv.setSelection(new StructuredSelection(jdbc));
			} else if (object instanceof XmlFileService) {
				setActivePage(3);
				XmlFileService xml = (XmlFileService) object;
				final TreeViewer tv = storagesPage.getStoragesDetailBlock().getTreeViewer();
				tv.expandToLevel(xml, 1);
				tv.setSelection(new StructuredSelection(xml));
			} else if (object instanceof AdapterService) {
				setActivePage(3);
				AdapterService adapter = (AdapterService) object;
				final TreeViewer tv = storagesPage.getStoragesDetailBlock().getTreeViewer();
				tv.expandToLevel(adapter, 1);
				tv.setSelection(new StructuredSelection(adapter));
			}
		}
	}

	/**
	 * Refreshes the first Project Explorer view that has a viewer, so the navigator picks up
	 * changes to model contents. Views with a null viewer are skipped.
	 */
	public void refreshNavigatorTree() {
		IViewReference[] references = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getViewReferences();
		for (IViewReference ref : references) {
			if (ProjectExplorer.VIEW_ID.equals(ref.getId())) {
				ProjectExplorer projectExplorer = (ProjectExplorer) ref.getView(true);
				TreeViewer tv = projectExplorer.getCommonViewer();
				if (tv != null) {
					tv.refresh();
					break;
				}
			}
		}
	}

}

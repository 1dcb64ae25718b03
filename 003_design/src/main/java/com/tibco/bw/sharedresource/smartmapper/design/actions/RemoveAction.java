/*
 * Removes the elements selected in a tree viewer from the smart mapper model and moves the
 * selection to a neighbour of each removed element. The folder type given to the constructor picks
 * the branch handled: application folders, applications and entities; relationship folders,
 * relationships and participants; or, for any other type, JDBC, XML file and adapter services
 * under the storages element. run does every removal inside one RecordingCommand on the working
 * copy's transactional editing domain. adjacentIndex picks the element to select from the position
 * an element held before it was removed.
 */
package com.tibco.bw.sharedresource.smartmapper.design.actions;

import com.tibco.amf.model.sharedresource.jndi.NamedResource;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.AdapterService;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Application;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ApplicationFolder;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Applications;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ERModel;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Entity;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.JdbcService;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Participant;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationship;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.RelationshipFolder;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationships;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Storages;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.XmlFileService;
import com.tibco.xpd.resources.WorkingCopy;

import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class RemoveAction extends Action {

	private WorkingCopy workingCopy;
	private TreeViewer treeViewer;
	private AddFolderAction.FOLDER_TYPE folderType;

	public RemoveAction(WorkingCopy workingCopy, TreeViewer treeViewer,
			AddFolderAction.FOLDER_TYPE folderType) {
		super();
		this.setText("Remove");
		this.setToolTipText("Remove");
		this.workingCopy = workingCopy;
		this.treeViewer = treeViewer;
		this.folderType = folderType;
	}

	@Override
	public void run() {
		// Nothing is removed without a working copy, a viewer and a selection.
		if (workingCopy == null|| treeViewer == null|| treeViewer.getSelection() == null) {
			return;
		}
		TransactionalEditingDomain domain = (TransactionalEditingDomain) workingCopy.getEditingDomain();
		RecordingCommand cmd = new RecordingCommand(domain) {

			protected void doExecute() {
				// The model root is the configuration of the working copy's root named resource;
				// it is used only to reach the top-level application folders.
				ERModel er = (ERModel) ((NamedResource) workingCopy.getRootElement()).getConfiguration();
				ISelection sel = treeViewer.getSelection();
				if (sel instanceof IStructuredSelection) {
					@SuppressWarnings("unchecked")
					Iterator<EObject> iter = ((IStructuredSelection) sel)
							.iterator();
					// Each selected element is handled separately, so a multiple selection removes
					// them all, and the viewer ends on the neighbour chosen for the last element
					// that set one.
					while (iter.hasNext()) {
						EObject eobject = iter.next();
						StructuredSelection newSel = null;
						if (AddFolderAction.isApp(folderType)) {

							if (eobject instanceof ApplicationFolder) {
								EObject p = eobject.eContainer();
								List<ApplicationFolder> appFolders = null;
								// A folder sits either in a parent folder or directly under the
								// top-level applications element; any other container leaves the
								// list null and the folder is kept.
								if (p instanceof ApplicationFolder) {
									appFolders = ((ApplicationFolder) p)
											.getApplicationFolder();
								} else if (p instanceof Applications) {
									appFolders = er.getApplications()
											.getApplicationFolder();
								}
								if (appFolders != null) {
									// The neighbour is computed before removal, so its index still
									// refers to the unchanged list; with a single folder it is -1
									// and the selection is left as it is.
									int index = adjacentIndex(
											appFolders.indexOf(eobject),
											appFolders.size());
									if (index != -1) {
										newSel = new StructuredSelection(
												appFolders.get(index));
									}
									appFolders.remove((ApplicationFolder) eobject);
								}

							} else if (eobject instanceof Application) {
								Application app = (Application) eobject;
								EObject p = app.eContainer();
								List<Application> apps = null;
								if (p instanceof ApplicationFolder) {
									apps = ((ApplicationFolder) p)
											.getApplication();
								} else if (p instanceof Applications) {
									apps = ((Applications) p).getApplication();
								}
								if (apps != null) {
									int index = adjacentIndex(
											apps.indexOf(app), apps.size());
									if (index != -1) {
										newSel = new StructuredSelection(
												apps.get(index));
									}
									apps.remove(app);
								}
							} else if (eobject instanceof Entity) {
								Entity entity2 = (Entity) eobject;
								// An entity is expected to sit directly in an application; when it
								// is the only entity, the selection falls back to that
								// application.
								Application a = (Application) entity2
										.eContainer();
								List<Entity> entities = a.getEntity();

								int index = adjacentIndex(
										entities.indexOf(entity2),
										entities.size());
								if (index != -1) {
									newSel = new StructuredSelection(
											entities.get(index));
								} else {
									newSel = new StructuredSelection(a);
								}
								a.getEntity().remove(entity2);
							}

						} else if (AddFolderAction.isRel(folderType)) {
							if (eobject instanceof RelationshipFolder) {
								EObject p = eobject.eContainer();
								List<RelationshipFolder> relFolders = null;
								if (p instanceof RelationshipFolder) {
									relFolders = ((RelationshipFolder) p)
											.getRelationshipFolder();
								} else if (p instanceof Relationships) {
									relFolders = ((Relationships) p)
											.getRelationshipFolder();
								}
								if (relFolders != null) {
									int index = adjacentIndex(
											relFolders.indexOf(eobject),
											relFolders.size());
									if (index != -1) {
										newSel = new StructuredSelection(
												relFolders.get(index));
									}
									relFolders
											.remove((RelationshipFolder) eobject);
								}
							} else if (eobject instanceof Relationship) {
								Relationship rel = (Relationship) eobject;
								EObject p = rel.eContainer();
								List<Relationship> rels = null;
								if (p instanceof RelationshipFolder) {
									rels = ((RelationshipFolder) p)
											.getRelationship();
								} else if (p instanceof Relationships) {
									rels = ((Relationships) p).getRelationship();
								}
								if (rels != null) {
									int index = adjacentIndex(
											rels.indexOf(rel), rels.size());
									if (index != -1) {
										newSel = new StructuredSelection(
												rels.get(index));
									} else {
										// With no sibling left, the containing folder or
										// relationships element is selected instead.
										newSel = new StructuredSelection(p);
									}
									rels.remove(rel);
								}
							} else if (eobject instanceof Participant) {
								Participant p = (Participant) eobject;
								// A participant is expected to sit directly in a relationship,
								// which becomes the selection when no other participant remains.
								Relationship r = (Relationship) p.eContainer();
								List<Participant> participants = r
										.getParticipant();
								int index = adjacentIndex(
										participants.indexOf(p),
										participants.size());
								if (index != -1) {
									newSel = new StructuredSelection(
											participants.get(index));
								} else {
									newSel = new StructuredSelection(r);
								}
								r.getParticipant().remove(p);
							}

						} else {
							// Any other folder type is treated as storage. The selected element's
							// container is expected to be the storages element, and the service
							// kind picks the list it is removed from; other element types are left
							// in place.
							Storages st = (Storages) eobject.eContainer();
							List list = null;
							if (eobject instanceof JdbcService) {
								list = st.getJdbcService();
							} else if (eobject instanceof XmlFileService) {
								list = st.getXmlFileService();
							} else if (eobject instanceof AdapterService) {
								list = st.getAdapterService();
							}
							if (list != null) {
								int index = adjacentIndex(
										list.indexOf(eobject), list.size());
								if (index != -1) {
									newSel = new StructuredSelection(
											list.get(index));
								}
								list.remove(eobject);
							}
						}
						// The viewer is updated here only when a neighbour or parent was found;
						// the refresh after the command runs covers the other cases.
						if (newSel != null) {
							treeViewer.setSelection(newSel);
							treeViewer.refresh();
						}
					}
				}
			}

		};
		// Executing through the command stack records all removals of this run as one command.
		domain.getCommandStack().execute(cmd);
		treeViewer.refresh();
	}

	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	// index of the neighbour to select after removal: the next one, or the previous one for the last element
	private int adjacentIndex(int currentIndex, int size) {
		// For size 3, removing index 2 gives 1 and removing index 0 gives 1; for size 1 the result
		// is -1, which callers read as no neighbour.
		if (currentIndex == size - 1) {
			return currentIndex - 1;
		} else
			return currentIndex + 1;
	}

}

/*
 * Shows the relationship part of an ER model as a tree of relationship folders, relationships and
 * participants, with buttons and a context menu that add or remove nodes. It overrides hook
 * methods of ApplicationsDetailBlock. createActions builds actions on the shared working copy and
 * tree viewer, createButton wires one button to each action, and fillLeftTree installs providers
 * that read the model from the viewer's WorkingCopy input. After every button action both this
 * tree and the editor's navigator tree are refreshed. updateButtons enables buttons from the
 * current tree selection, and registerPages maps each model implementation class to its detail
 * page.
 */
package com.tibco.bw.sharedresource.smartmapper.design.block;

import com.tibco.amf.model.sharedresource.jndi.NamedResource;
import com.tibco.bw.sharedresource.smartmapper.design.SmartmapperUIPlugin;
import com.tibco.bw.sharedresource.smartmapper.design.actions.AddFolderAction;
import com.tibco.bw.sharedresource.smartmapper.design.actions.AddParticipantAction;
import com.tibco.bw.sharedresource.smartmapper.design.actions.AddRelationshipAction;
import com.tibco.bw.sharedresource.smartmapper.design.actions.RemoveAction;
import com.tibco.bw.sharedresource.smartmapper.design.details.BasePageDetail;
import com.tibco.bw.sharedresource.smartmapper.design.details.ParticipantPageDetail;
import com.tibco.bw.sharedresource.smartmapper.design.details.RelationshipPageDetail;
import com.tibco.bw.sharedresource.smartmapper.design.wizard.ermodel.ERModelSharedResourceEditor;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ERModel;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Participant;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationship;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.RelationshipFolder;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl.ParticipantImpl;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl.RelationshipFolderImpl;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl.RelationshipImpl;
import com.tibco.xpd.resources.WorkingCopy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class RelationshipsDetailBlock extends ApplicationsDetailBlock {

	/**
	 * The page is kept by the parent block and later used to reach the editor for navigator
	 * refreshes.
	 */
	public RelationshipsDetailBlock(FormPage page) {
		super(page);
	}
	
	@Override
	protected void addMenuListener() {
	
		// Installs the relationship-specific listener on the shared menu manager, so the context
		// menu entries depend on the first selected element.
		menuManager.addMenuListener(new LeftTreeMenuListener());
	}

	@Override
	protected void registerPages(DetailsPart detailsPart) {
		// Pages are keyed by implementation class, so a selected folder, relationship or
		// participant each shows its own detail page.
		detailsPart.registerPage(RelationshipFolderImpl.class, new BasePageDetail(this));
		detailsPart.registerPage(RelationshipImpl.class, new RelationshipPageDetail(this));
		detailsPart.registerPage(ParticipantImpl.class, new ParticipantPageDetail(this));

	}

	@Override
	protected Section createLeftSection(Composite parent) {
		// Left section that holds the tree, titled for relationships, with a 5-pixel margin on
		// each side.
		Section  leftSection        = formToolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR | Section.EXPANDED);
		leftSection.setText("Relationships");
		leftSection.setDescription("Add Relationship and Participant");
		leftSection.marginHeight = 5; 
		leftSection.marginWidth = 5;
		return leftSection;
	}

	@Override
	protected void fillLeftTree() {
		treeViewer.setLabelProvider(new RelationshipsLabelProvider());
		treeViewer.setContentProvider(new RelationshipsContentProvider());

	}
	
	/**
	 * Gives the tree three levels: folders hold subfolders and relationships, relationships hold
	 * participants, and participants are leaves.
	 */
	class RelationshipsContentProvider implements ITreeContentProvider {

		@Override
		public void dispose() {

		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		}

		@Override
		public Object[] getElements(Object inputElement) {
			// The viewer input must be a WorkingCopy whose root element is a NamedResource
			// configured with an ERModel; any other input throws ClassCastException.
			WorkingCopy workingCopy = (WorkingCopy) inputElement;

			NamedResource namedResource = (NamedResource) workingCopy
					.getRootElement();
			ERModel model = (ERModel) namedResource.getConfiguration();
			// Top-level nodes are the model's root relationship folders.
			return model.getRootRelationshipFolder().toArray();

		}

		@Override
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof RelationshipFolder) {
				// Subfolders are added before relationships, so a folder holding subfolder A and
				// relationship R yields [A, R].
				List<Object> objcetList = new ArrayList<Object>();
				objcetList.addAll(((RelationshipFolder) parentElement).getRelationshipFolder());
				objcetList.addAll(((RelationshipFolder) parentElement).getRelationship());
				return objcetList.toArray();
			}
			else if (parentElement instanceof Relationship) {
				List<?> appList = ((Relationship) parentElement)
						.getParticipant();
				// A relationship whose participant list is null falls through and returns null,
				// like any leaf.
				if (appList != null) {
					return appList.toArray();
				}
			}
			return null;
		}

		@Override
		public Object getParent(Object element) {
			// The parent is the object that contains the element in the EMF model; folders and any
			// other elements return null.
			if (element instanceof Relationship)
				return ((Relationship) element)
						.eContainer();
			else if (element instanceof Participant)
				return (Relationship) ((Participant) element)
						.eContainer();
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			// Mirrors getChildren: a folder has children when it holds at least one relationship
			// or subfolder, a relationship when it has at least one participant.
			if (element instanceof RelationshipFolder) {
				if (((RelationshipFolder) element).getRelationship()
						.size() > 0 ||
					((RelationshipFolder) element).getRelationshipFolder()
					.size() > 0)
					return true;
				return false;

			}
			else if (element instanceof Relationship) {
				if (((Relationship) element).getParticipant()
						.size() > 0)
					return true;
				return false;
			}

			return false;
		}

	}

	/**
	 * Images are created lazily from the plugin's icon descriptors and kept in imageCache, so each
	 * icon type is created once per provider instance rather than on every repaint.
	 */
	class RelationshipsLabelProvider extends LabelProvider {

		private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>();

		public Image getImage(Object element) {

			ImageDescriptor desc = null;

			if (element instanceof RelationshipFolder) {
				desc = SmartmapperUIPlugin.ICON.RelationshipFolder.getImageDescriptor();
			}
			else if (element instanceof Relationship)
			{
				desc = SmartmapperUIPlugin.ICON.Relationship.getImageDescriptor();
			}
			else if (element instanceof Participant)
			{
				desc = SmartmapperUIPlugin.ICON.Participant.getImageDescriptor();
			}

			// Lookup is by descriptor: the first folder shown creates the folder image and later
			// folders reuse it.
			Image image = imageCache.get(desc);

			if (image == null) {
				image = desc.createImage();
				imageCache.put(desc, image);
			}

			return image;
		}

		@Override
		public String getText(Object element) {
			if (element instanceof RelationshipFolder) {
				return ((RelationshipFolder) element).getName();
			}
			else if (element instanceof Relationship) {
				return ((Relationship) element).getName();
			}
			else if (element instanceof Participant) {
				return ((Participant) element).getName();
			}
			// Elements of any other type get an empty label.
			return "";
		}
	}


	@Override
	protected void updateButtons() {


		ISelection selection = treeViewer.getSelection();
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection strSelection = (IStructuredSelection) selection;
			Object[] objects = strSelection.toArray();
			Object firstElement = strSelection.getFirstElement();

			if (addFolderButton != null) {
				// && binds tighter than ||, so this reads: nothing selected, or exactly one
				// element that is a folder or relationship; selecting two folders disables the
				// button.
				boolean enabled = (firstElement == null)
						|| (objects.length == 1)
						&& (firstElement instanceof RelationshipFolder || firstElement instanceof Relationship);
				addFolderButton.setEnabled(enabled);
			}

			if (addAppButton != null) {
				// Add Relationship is enabled with an empty selection or with exactly one selected
				// node that is not a participant.
				boolean enabled = (firstElement == null)
						|| (objects.length == 1)
						&& !(firstElement instanceof Participant);

				addAppButton.setEnabled(enabled);
			}

			if (addEntityButton != null) {
				boolean enabled = false;
				// Add Participant needs exactly one relationship or participant selected; for a
				// participant, its containing relationship is the one checked.
				if (objects.length == 1) {
					Relationship rel = null;

					if (firstElement instanceof Relationship) {
						rel = (Relationship) firstElement;

					} else if (firstElement instanceof Participant) {
						rel = (Relationship) ((Participant) firstElement).eContainer();

					}
					if (rel != null) {
						// An identity relationship accepts any number of participants; any other
						// accepts a new one only while it has 0 or 1, so a non-identity
						// relationship with 2 participants disables the button.
						enabled = rel.isIdentity() || rel.getParticipant().size() <= 1;
					}

				}

				addEntityButton.setEnabled(enabled);
			}
			if (removeAction != null) {
				// Remove is enabled for any selection of one or more nodes, including mixed types.
				removeButton.setEnabled(objects.length > 0);
			}
		}

	}
	
	@Override
	protected void createButton(Composite parent, FormToolkit factory) {

		// Four buttons are created in order, folder, relationship, participant and remove, each
		// filling the row horizontally and adapted to the toolkit with focus and keyboard
		// tracking.
		addFolderButton = new Button(parent, SWT.NONE);
		addFolderButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		formToolkit.adapt(addFolderButton, true, true);
		addFolderButton.setText("Add Relationship Folder");
		addFolderButton.setToolTipText("Add Relationship Folder");

		addFolderButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Runs the action, then refreshes this tree and the editor's navigator so the
				// change appears in both; the editor must be an ERModelSharedResourceEditor or the
				// cast fails.
				addfolderAction.run();
				treeViewer.refresh();

				((ERModelSharedResourceEditor) page.getEditor())
						.refreshNavigatorTree();
			}
		});

		// The addApp fields hold the relationship button and its action in this block.
		addAppButton = new Button(parent, SWT.NONE);
		addAppButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		formToolkit.adapt(addAppButton, true, true);
		addAppButton.setText("Add Relationship");
		addAppButton.setToolTipText("Add Relationship");

		addAppButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addAppAction.run();
				treeViewer.refresh();

				((ERModelSharedResourceEditor) page.getEditor())
						.refreshNavigatorTree();
			}
		});

		// The addEntity fields hold the participant button and its action in this block.
		addEntityButton = new Button(parent, SWT.NONE);
		addEntityButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		formToolkit.adapt(addEntityButton, true, true);
		addEntityButton.setText("Add Participant");
		addEntityButton.setToolTipText("Add Participant");

		addEntityButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addEntityAction.run();
				treeViewer.refresh();

				((ERModelSharedResourceEditor) page.getEditor())
						.refreshNavigatorTree();
			}
		});

		//removeButton
		removeButton = new Button(parent, SWT.NONE);
		removeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		formToolkit.adapt(removeButton, true, true);
		removeButton.setText("Remove");
		removeButton.setToolTipText("Remove");

		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeAction.run();
				treeViewer.refresh();

				((ERModelSharedResourceEditor) page.getEditor())
						.refreshNavigatorTree();
			}
		});

	}
	
	@Override
	protected void createActions() {
		// The actions share the working copy and tree viewer, and the listeners read these fields,
		// so this must run before any button or menu entry fires. The folder and remove actions
		// both get the RELATIONSHIP folder type.
		addfolderAction = new AddFolderAction(workingCopy, treeViewer,AddFolderAction.FOLDER_TYPE.RELATIONSHIP);
		addAppAction = new AddRelationshipAction(workingCopy, treeViewer);
		addEntityAction = new AddParticipantAction(workingCopy, treeViewer);

		removeAction = new RemoveAction(workingCopy, treeViewer,AddFolderAction.FOLDER_TYPE.RELATIONSHIP);
	}
	
	/**
	 * Adds entries to the shared menu manager based on the first selected element: an empty
	 * selection offers new folder or relationship, a folder offers new relationship and remove, a
	 * relationship offers new participant and remove, and a participant offers only remove.
	 */
	class LeftTreeMenuListener extends ApplicationsDetailBlock.LeftTreeMenuListener {

		@Override
		public void menuAboutToShow(IMenuManager manager) {
			ISelection selection = treeViewer.getSelection();
			if (selection instanceof StructuredSelection) {
				StructuredSelection str = (StructuredSelection) selection;
				if (str.getFirstElement() == null) {
					MenuManager newMenu = new MenuManager("&New");
					newMenu.add(addfolderAction);
					newMenu.add(addAppAction);
					menuManager.add(newMenu);

				}
				else if (str.getFirstElement() instanceof RelationshipFolder) {
					MenuManager newMenu = new MenuManager("&New");
					newMenu.add(addAppAction);
					menuManager.add(newMenu);

					// The separator keeps Remove apart from the New submenu.
					menuManager.add(new Separator());
					menuManager.add(removeAction);
				}
				if (str.getFirstElement() instanceof Relationship) {
					MenuManager newMenu = new MenuManager("&New");
					newMenu.add(addEntityAction);
					menuManager.add(newMenu);

					menuManager.add(new Separator());
					menuManager.add(removeAction);

				}
				else if (str.getFirstElement() instanceof Participant) {
					menuManager.add(removeAction);
				}
			}

		}

	}

}

/*
 * Shows the storage services of an ER model as a flat list in the left tree, with buttons and a
 * context menu that add JDBC or file services and remove services. It overrides the same
 * ApplicationsDetailBlock hooks as the relationship block. createActions builds two
 * AddStorageServiceAction instances that differ only in service type, plus a remove action, and
 * createButton wires a button to each. fillLeftTree installs providers that list ERModel services
 * from the WorkingCopy input, registerPages maps three service classes to detail pages, and
 * updateLabel shows how many services the tree holds.
 */
package com.tibco.bw.sharedresource.smartmapper.design.block;

import com.tibco.amf.model.sharedresource.jndi.NamedResource;
import com.tibco.bw.sharedresource.smartmapper.design.SmartmapperUIPlugin;
import com.tibco.bw.sharedresource.smartmapper.design.actions.AddFolderAction;
import com.tibco.bw.sharedresource.smartmapper.design.actions.AddStorageServiceAction;
import com.tibco.bw.sharedresource.smartmapper.design.actions.RemoveAction;
import com.tibco.bw.sharedresource.smartmapper.design.details.AdapterServicePageDetail;
import com.tibco.bw.sharedresource.smartmapper.design.details.JdbcServicePageDetail;
import com.tibco.bw.sharedresource.smartmapper.design.details.XmlFileServicePageDetail;
import com.tibco.bw.sharedresource.smartmapper.design.wizard.ermodel.ERModelSharedResourceEditor;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.AdapterService;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ERModel;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.JdbcService;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.XmlFileService;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl.AdapterServiceImpl;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl.JdbcServiceImpl;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl.XmlFileServiceImpl;
import com.tibco.xpd.resources.WorkingCopy;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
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

public class StoragesDetailBlock extends ApplicationsDetailBlock {


	/**
	 * The page is kept by the parent block and later used to reach the editor for navigator
	 * refreshes.
	 */
	public StoragesDetailBlock(FormPage page) {
		super(page);
	}


	@Override
	protected void addMenuListener() {

		// The listener here is this block's own IMenuListener, not a subclass of the parent's menu
		// listener.
		menuManager.addMenuListener(new LeftTreeMenuListener());
	}



	@Override
	protected void registerPages(DetailsPart detailsPart) {

		// Three page types are registered, though only JDBC and file services are added from this
		// block; adapter services listed by the content provider still get a detail page.
		detailsPart.registerPage(JdbcServiceImpl.class, new JdbcServicePageDetail(this));
		detailsPart.registerPage(AdapterServiceImpl.class, new AdapterServicePageDetail(this));
		detailsPart.registerPage(XmlFileServiceImpl.class, new XmlFileServicePageDetail(this));

	}

	@Override
	protected Section createLeftSection(Composite parent) {
		// Left section that holds the service list, with a 5-pixel margin on each side.
		Section  leftSection        = formToolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR | Section.EXPANDED);
		leftSection.setText("Storages");
		leftSection.setDescription("Add Storage Service");	
		leftSection.marginHeight = 5; 
		leftSection.marginWidth = 5;
		return leftSection;
	}


	@Override
	protected void fillLeftTree() {
		// Both providers are inner classes of this block and treat every service as a top-level
		// node.
		treeViewer.setLabelProvider(new StoragesLabelProvider());
		treeViewer.setContentProvider(new StoragesContentProvider());

	}

	/**
	 * Overridden with no body, so this block never enables or disables its buttons when the
	 * selection changes.
	 */
	@Override
	protected void updateButtons() {
	}

	@Override
	protected void updateLabel() {
		// Skipped while the label is missing or disposed. Because the tree is flat, the top-level
		// item count equals the service count: two JDBC services and one file service show "Total
		// Services:3".
		if (entityCount != null && !entityCount.isDisposed()) {
			entityCount.setText(NLS
					.bind("Total Services:{0}", Integer.toString(treeViewer.getTree().getItemCount())));
		}
	}

	@Override
	protected  void createButton(Composite parent, FormToolkit factory) {

		//add JDBC Service
		Button	 addAdapterServiceButton = new Button(parent, SWT.NONE);
		addAdapterServiceButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		formToolkit.adapt(addAdapterServiceButton, true, true);

		addAdapterServiceButton.setText("Add JDBC Service");
		addAdapterServiceButton.setToolTipText("Add JDBC Service");
		addAdapterServiceButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Runs the action, then refreshes this tree and the editor's navigator so both
				// show the new service.
				addfolderAction.run();
				treeViewer.refresh();
				((ERModelSharedResourceEditor) page.getEditor()).refreshNavigatorTree();


			}
		});


		//add File Service
		addEntityButton = new Button(parent, SWT.NONE);
		addEntityButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		formToolkit.adapt(addEntityButton, true, true);

		addEntityButton.setText("Add File Service");
		addEntityButton.setToolTipText("Add File Service");
		addEntityButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addEntityAction.run();
				treeViewer.refresh();
				((ERModelSharedResourceEditor) page.getEditor()).refreshNavigatorTree();



			}
		});


		removeButton = new Button(parent, SWT.NONE);
		removeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		formToolkit.adapt(removeButton, true, true);

		removeButton.setText("Remove");
		removeButton.setToolTipText("Remove");
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes through the STORAGE-typed remove action, then refreshes both trees.
				removeAction.run();
				treeViewer.refresh();
				((ERModelSharedResourceEditor) page.getEditor()).refreshNavigatorTree();



			}
		});

	}

	@Override
	protected  void createActions() {

		// Both add actions are the same class told apart by SERVICE_TYPE; the button listeners and
		// the menu read these fields, so this must run before they fire.
		addfolderAction = new AddStorageServiceAction(workingCopy, treeViewer,AddStorageServiceAction.SERVICE_TYPE.JDBC);
		addEntityAction = new AddStorageServiceAction(workingCopy, treeViewer,AddStorageServiceAction.SERVICE_TYPE.FILE);

		// The remove action gets the STORAGE folder type, where the relationship block passes
		// RELATIONSHIP.
		removeAction = new RemoveAction(workingCopy, treeViewer, AddFolderAction.FOLDER_TYPE.STORAGE);
	}

	/**
	 * Builds a flat list: the roots are the model's services, and no element has children or a
	 * parent.
	 */
	class StoragesContentProvider implements ITreeContentProvider {

		@Override
		public void dispose() {

		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		}

		@Override
		public Object[] getElements(Object inputElement) {
			// The viewer input must be a WorkingCopy whose root is a NamedResource configured with
			// an ERModel, otherwise the casts throw ClassCastException.
			WorkingCopy workingCopy = (WorkingCopy) inputElement;

			NamedResource namedResource = (NamedResource) workingCopy
					.getRootElement();
			ERModel model = (ERModel) namedResource.getConfiguration();
			return model.getService().toArray();
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			// Null children matches hasChildren returning false, so no node is ever shown as
			// expandable.
			return null;



		}

		@Override
		public Object getParent(Object element) {
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			return false;

		}

	}

	/**
	 * Images are created lazily from the plugin's icon descriptors and cached per descriptor, so
	 * each service icon is created once per provider instance.
	 */
	class StoragesLabelProvider extends LabelProvider {

		private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>();

		public Image getImage(Object element) {

			ImageDescriptor desc = null;

			if (element instanceof JdbcService) {
				desc = SmartmapperUIPlugin.ICON.JdbcService.getImageDescriptor();
			}
			else if (element instanceof AdapterService)
			{
				desc = SmartmapperUIPlugin.ICON.AdapterService.getImageDescriptor();
			}
			else if (element instanceof XmlFileService)
			{
				desc = SmartmapperUIPlugin.ICON.XmlFileService.getImageDescriptor();
			}

			// Lookup is by descriptor: the first JDBC service shown creates the JDBC image and
			// later ones reuse it.
			Image image = imageCache.get(desc);

			if (image == null) {
				image = desc.createImage();
				imageCache.put(desc, image);
			}

			return image;
		}

		@Override
		public String getText(Object element) {
			if (element instanceof JdbcService) {
				return ((JdbcService) element).getName();
			}
			else if (element instanceof AdapterService) {
				return ((AdapterService) element).getName();
			}
			else if (element instanceof XmlFileService) {
				return ((XmlFileService) element).getName();
			}

			// Elements that are none of the three service types get an empty label.
			return "";
		}
	}



	/**
	 * Adds entries to the shared menu manager: with nothing selected it offers New JDBC and file
	 * service, and with any selection it offers only Remove.
	 */
	class LeftTreeMenuListener implements IMenuListener {
		@Override
		public void menuAboutToShow(IMenuManager manager) {
			ISelection selection = treeViewer.getSelection();
			if (selection instanceof StructuredSelection) {
				StructuredSelection str = (StructuredSelection) selection;
				if (str.getFirstElement() == null) {
					MenuManager newMenu = new MenuManager("&New");
					newMenu.add(addfolderAction);
					newMenu.add(addEntityAction);
					menuManager.add(newMenu);

				}
				else {
					menuManager.add(removeAction);
				}

			}

		}

	}
}

/*
 * Builds a master-details form page for an ER model's applications. On the left is a tree of
 * application folders, applications and entities, read from the working copy's ER model. On the
 * right, the detail page is chosen by the selected element's class. Each tree selection change
 * updates the buttons and is forwarded to the managed form, which switches the detail page.
 * Buttons and the context menu run one shared set of add and remove actions, held in fields, that
 * operate on the working copy and the tree viewer. After each button press the tree and the
 * editor's navigator tree are refreshed.
 */
package com.tibco.bw.sharedresource.smartmapper.design.block;

import com.tibco.amf.model.sharedresource.jndi.NamedResource;
import com.tibco.bw.sharedresource.smartmapper.design.SmartmapperUIPlugin;
import com.tibco.bw.sharedresource.smartmapper.design.actions.AddApplicationAction;
import com.tibco.bw.sharedresource.smartmapper.design.actions.AddEntityAction;
import com.tibco.bw.sharedresource.smartmapper.design.actions.AddFolderAction;
import com.tibco.bw.sharedresource.smartmapper.design.actions.CollapseAction;
import com.tibco.bw.sharedresource.smartmapper.design.actions.RemoveAction;
import com.tibco.bw.sharedresource.smartmapper.design.actions.SortAction;
import com.tibco.bw.sharedresource.smartmapper.design.details.BasePageDetail;
import com.tibco.bw.sharedresource.smartmapper.design.details.EntityPageDetail;
import com.tibco.bw.sharedresource.smartmapper.design.details.KeyPartEditorDetailPage;
import com.tibco.bw.sharedresource.smartmapper.design.wizard.ermodel.ERModelSharedResourceEditor;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Application;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ApplicationFolder;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ERModel;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Entity;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl.ApplicationFolderImpl;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl.ApplicationImpl;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl.EntityImpl;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl.KeyPartImpl;
import com.tibco.xpd.resources.WorkingCopy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Master part of the editor page: owns the tree viewer, the action buttons and the context menu,
 * and exposes them to the detail pages, which are built with a reference to this block.
 */
public class ApplicationsDetailBlock extends MasterDetailsBlock {
	protected FormPage page;
	protected FormToolkit formToolkit;

	protected TreeViewer treeViewer;
	protected MenuManager menuManager;
	/**
	 * Obtained once from the editor's adapter; it is both the tree input and the model target of
	 * every add and remove action.
	 */
	protected WorkingCopy workingCopy;
	/**
	 * Stays null unless createCount returns true, so updateLabel must check it before use.
	 */
	protected Label entityCount;

	protected Action addfolderAction;
	protected Action addAppAction;
	protected Action addEntityAction;
	protected Action removeAction;
	protected Action sortAction;
	protected Action collapseAction;
	
	protected Button addFolderButton;
	protected Button addAppButton;
	protected Button addEntityButton;
	protected Button removeButton;
	
	/**
	 * The menu manager is created here so that addMenuListener and the context-menu setup in
	 * createMasterPart can use it.
	 */
	public ApplicationsDetailBlock(FormPage page) {
		this.page = page;
		menuManager = new MenuManager();

		// If the editor does not adapt to WorkingCopy, the field stays null: the tree then gets no
		// input, and the actions are built with a null working copy.
		WorkingCopy adaptable = page.getEditor().getAdapter(WorkingCopy.class);

		if (adaptable != null) {
			this.workingCopy = adaptable;
		}
	}

	public void createContent(final IManagedForm managedForm, Composite parent) {
		super.createContent(managedForm, parent);
		// The sash form only exists after super.createContent. Weights 2 and 3 give the master
		// tree 2/5 (40%) of the space and the details part 3/5.
		sashForm.setWeights(new int[] { 2, 3 });
	}

	/**
	 * The order of the steps matters: the viewer and its providers must exist before setting input
	 * and selecting the first element. The buttons must exist before createActions and the final
	 * updateButtons call, because their enablement is read from the current selection.
	 */
	protected void createMasterPart(final IManagedForm managedForm, Composite parent) {
		formToolkit = managedForm.getToolkit();

		Section section = createLeftSection(parent);

		Composite sectionClient = formToolkit.createComposite(section);
		formToolkit.paintBordersFor(sectionClient);
		section.setClient(sectionClient);

		sectionClient.setLayout(new GridLayout(2, false));
		sectionClient.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Composite for Inner Tree
		Composite composite = new Composite(sectionClient, SWT.NONE);
		GridData compositeData = new GridData(GridData.FILL_BOTH);
		// The hints give the tree a small starting size; FILL_BOTH still lets it grow with the
		// section.
		compositeData.heightHint = 150;
		compositeData.widthHint = 50;
		compositeData.horizontalSpan = 1;
		composite.setLayoutData(compositeData);

		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		TreeColumnLayout tcl_composite = new TreeColumnLayout();
		composite.setLayout(tcl_composite);

		// Tree control
		treeViewer = new TreeViewer(composite, SWT.MULTI | SWT.BORDER);
		// Providers must be set before setInput, because setInput immediately asks the content
		// provider for root elements.
		fillLeftTree();

		if (this.workingCopy != null) {
			this.treeViewer.setInput(this.workingCopy);
		}

		final SectionPart part = new SectionPart(section);
		managedForm.addPart(part);

		// Each selection change re-evaluates button enablement and forwards the selection to the
		// form. The form passes it to the details part, which shows the page registered for the
		// element's class.
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateButtons();
				managedForm.fireSelectionChanged(part, event.getSelection());
			}
		});

		// Default selection.
		selectFirstElement();

		createSectionToolbar(section, formToolkit);
		// ActionsSec
		Composite actionSecComposite = formToolkit.createComposite(sectionClient, SWT.NONE);
		actionSecComposite.setLayout(new GridLayout(1, true));
		actionSecComposite.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		// actions button
		createButton(actionSecComposite, formToolkit);
		
		// create actions
		createActions();

		// createCount returns false here, so the count label and its paint hook are only built by
		// subclasses that override it.
		if(createCount()){
			Composite leftSectionRightClient = formToolkit.createComposite(actionSecComposite);
			leftSectionRightClient.setLayout(new GridLayout(1, false));
			leftSectionRightClient.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_END));

			entityCount = formToolkit.createLabel(leftSectionRightClient, "");
			entityCount.setForeground(formToolkit.getColors().getColor(IFormColors.TITLE));

			entityCount.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));			

            // The label is recomputed on every repaint of the tree, so it follows additions and
            // removals without explicit calls.
            treeViewer.getTree().addPaintListener(new PaintListener() {
                public void paintControl(PaintEvent e) {
                	updateLabel();
                }
            });
		}
		// createcontextMenu
		addMenuListener();
		// With remove-all-when-shown, the menu is emptied before each display, and
		// LeftTreeMenuListener rebuilds it from the current selection.
		menuManager.setRemoveAllWhenShown(true);
		Control control = treeViewer.getControl();
		control.setMenu(menuManager.createContextMenu(control));

		treeViewer.refresh();
		updateButtons();
		// Resize to the preferred size
		parent.pack();
	}

	protected void addMenuListener() {
		menuManager.addMenuListener(new LeftTreeMenuListener());
	}
	
	/**
	 * Builds the context menu from the first selected element only. An empty selection offers new
	 * folder and new application. A folder offers new application and remove. An application
	 * offers new entity and remove. An entity offers only remove. The second if/else chain is
	 * checked independently of the first.
	 */
	class LeftTreeMenuListener implements IMenuListener {

		public void menuAboutToShow(IMenuManager manager) {
			ISelection selection = treeViewer.getSelection();
					
			if(selection instanceof StructuredSelection) {
				StructuredSelection structuredSelection = (StructuredSelection)selection;
			
				//menus for all if selection is null
				if(structuredSelection.getFirstElement() == null){
					MenuManager itemMenu = new MenuManager("&New");
					itemMenu.add(addfolderAction);	
					itemMenu.add(addAppAction);
					menuManager.add(itemMenu);
				//menus for application folder
				} else if(structuredSelection.getFirstElement() instanceof ApplicationFolder){
					MenuManager itemMenu = new MenuManager("&New");
					itemMenu.add(addAppAction);	
					menuManager.add(itemMenu);
					
					menuManager.add(new Separator());
					menuManager.add(removeAction);
				}
				//menus for application
				if(structuredSelection.getFirstElement() instanceof Application){
					MenuManager itemMenu = new MenuManager("&New");
					itemMenu.add(addEntityAction);	
					menuManager.add(itemMenu);
					
					menuManager.add(new Separator());
					menuManager.add(removeAction);
				}else if(structuredSelection.getFirstElement() instanceof Entity) {
					menuManager.add(removeAction);
				}
			}
		}
	}

	/**
	 * Keys are the concrete implementation classes, because the details part looks pages up by the
	 * selected object's runtime class. Folders and applications get separate BasePageDetail
	 * instances.
	 */
	protected void registerPages(DetailsPart detailsPart) {
		detailsPart.registerPage(ApplicationFolderImpl.class, new BasePageDetail(this));
		detailsPart.registerPage(ApplicationImpl.class, new BasePageDetail(this));
		detailsPart.registerPage(EntityImpl.class, new EntityPageDetail(this));
		detailsPart.registerPage(KeyPartImpl.class, new KeyPartEditorDetailPage(this));
	}

	protected Section createLeftSection(Composite parent) {
		Section section = formToolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED);
		section.setText("Applications");
		section.setDescription("Add Application and Entity");
		section.marginHeight = 5;
		section.marginWidth = 5;
		return section;
	}

	/**
	 * The label and content providers are inner classes, so they can reach this block's state.
	 */
	protected void fillLeftTree() { // Set the label provider to the tree
		treeViewer.setLabelProvider(new ApplicationsLabelProvider());
		// Set the content provider to the tree
		treeViewer.setContentProvider(new ApplicationsContentProvider());
	}

	/**
	 * The two radio actions switch the sash between side-by-side and stacked layouts; left-right
	 * starts checked. reflow(true) recomputes the scrolled form's layout after the orientation
	 * changes.
	 */
	protected void createToolBarActions(final IManagedForm managedForm) {
		final ScrolledForm form = managedForm.getForm();

		Action haction = new Action("hor", Action.AS_RADIO_BUTTON) {
			public void run() {
				sashForm.setOrientation(SWT.HORIZONTAL);
				form.reflow(true);
			}
		};
		haction.setChecked(true);
		haction.setToolTipText("Left-Right");
		haction.setImageDescriptor(SmartmapperUIPlugin.ICON.IMG_HORIZONTAL.getImageDescriptor());

		Action vaction = new Action("ver", Action.AS_RADIO_BUTTON) {
			public void run() {
				sashForm.setOrientation(SWT.VERTICAL);
				form.reflow(true);
			}
		};
		vaction.setChecked(false);
		vaction.setToolTipText("Top-Down");
		vaction.setImageDescriptor(SmartmapperUIPlugin.ICON.IMG_VERTICAL.getImageDescriptor());

		form.getToolBarManager().add(haction);
		form.getToolBarManager().add(vaction);
	}

	/**
	 * Enablement follows the selection. For example, one Application selected enables add folder,
	 * add application and add entity. One Entity enables only add entity. An empty selection
	 * enables add folder and add application. Any non-empty selection enables remove.
	 */
	protected void updateButtons() {
		ISelection selection = this.treeViewer.getSelection();

		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sselection = (IStructuredSelection) selection;
			Object[] objects = sselection.toArray();
			Object firstObject = sselection.getFirstElement();

			if (this.addFolderButton != null) {
				// True when nothing is selected, or exactly one folder or application is selected.
				boolean enable = firstObject == null || (objects.length == 1 && (firstObject instanceof ApplicationFolder || firstObject instanceof Application));
				this.addFolderButton.setEnabled(enable);
			}
			
			if (this.addAppButton != null) {
				// Any single non-entity selection, or no selection, allows adding an application.
				boolean enable = firstObject == null || (objects.length == 1 && !(firstObject instanceof Entity));
				this.addAppButton.setEnabled(enable);
			}
			
			if(this.addEntityButton != null) {
				// Add entity needs exactly one Application or Entity selected; an empty selection
				// leaves it disabled.
				boolean enable = (objects.length == 1 && (firstObject instanceof Application || firstObject instanceof Entity));
				this.addEntityButton.setEnabled(enable);
			}

			if (this.removeAction != null) {
				this.removeButton.setEnabled(objects.length > 0);
			}
		}
	}

	/**
	 * Uses the first top-level tree item. With an empty model, nothing is selected and the buttons
	 * keep the no-selection state.
	 */
	protected void selectFirstElement() {
		TreeItem[] items = this.treeViewer.getTree().getItems();

		if (items.length == 0) {
			return;
		}

		// The item's data is the model object placed there by the content provider, so the
		// selection holds a model element, not the widget.
		Object firstElement = items[0].getData();
		this.treeViewer.setSelection(new StructuredSelection(firstElement));
	}

	/**
	 * Puts sort and collapse-all actions in the section's title bar through setTextClient. Both
	 * act directly on the tree viewer.
	 */
	protected void createSectionToolbar(Section section, FormToolkit toolkit) {

		ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT);
		ToolBar itemsToolbar = toolBarManager.createControl(section);
		final Cursor handCursor = new Cursor(Display.getCurrent(), SWT.CURSOR_HAND);
		itemsToolbar.setCursor(handCursor);
		// Cursor needs to be explicitly disposed
		itemsToolbar.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if ((handCursor != null) && (handCursor.isDisposed() == false)) {
					handCursor.dispose();
				}
			}
		});
		
		sortAction = new SortAction(this.treeViewer, "Sort the Extensions alphabetically",null);
		toolBarManager.add(sortAction);
		
		collapseAction = new CollapseAction(this.treeViewer, "Collapse All");
		toolBarManager.add(collapseAction);
		
		toolBarManager.update(true);

		section.setTextClient(itemsToolbar);
	}

	/**
	 * Each button runs its action, refreshes the tree and then refreshes the editor's navigator
	 * tree. The handlers read the action fields only when clicked, so createActions may run after
	 * this method. The cast assumes the page's editor is an ERModelSharedResourceEditor.
	 */
	protected void createButton(Composite parent, FormToolkit toolkit) {
		addFolderButton = new Button(parent, SWT.NONE);
		addFolderButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		formToolkit.adapt(addFolderButton, true, true);
		addFolderButton.setText("Add Application Folder");
		addFolderButton.setToolTipText("Add Application Folder");
		addFolderButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addfolderAction.run();
				treeViewer.refresh();
				((ERModelSharedResourceEditor) page.getEditor()).refreshNavigatorTree();
			}
		});
		
		addAppButton = new Button(parent, SWT.NONE);
		addAppButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		formToolkit.adapt(addAppButton, true, true);
		addAppButton.setText("Add Application");
		addAppButton.setToolTipText("Add Application");
		addAppButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addAppAction.run();
				treeViewer.refresh();
				((ERModelSharedResourceEditor) page.getEditor()).refreshNavigatorTree();
			}
		});
		
		addEntityButton = new Button(parent, SWT.NONE);
		addEntityButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		formToolkit.adapt(addEntityButton, true, true);
		addEntityButton.setText("Add Entity");
		addEntityButton.setToolTipText("Add Entity");
		addEntityButton.addSelectionListener(new SelectionAdapter() {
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
			public void widgetSelected(SelectionEvent e) {
				removeAction.run();
				treeViewer.refresh();
				((ERModelSharedResourceEditor) page.getEditor()).refreshNavigatorTree();
			}
		});
	}
	

	/**
	 * Every action shares the working copy and tree viewer, so each one can work from the current
	 * tree selection. Folder add and remove are set to the application folder type.
	 */
	protected void createActions() {
		addfolderAction = new AddFolderAction(this.workingCopy, this.treeViewer,AddFolderAction.FOLDER_TYPE.APPLICATION);
		addAppAction = new AddApplicationAction(this.workingCopy,this.treeViewer);
		addEntityAction = new AddEntityAction(this.workingCopy, this.treeViewer);
		removeAction = new RemoveAction(this.workingCopy, this.treeViewer, AddFolderAction.FOLDER_TYPE.APPLICATION);
	}

	/**
	 * Counts only top-level tree items, not nested ones. For example, three root folders produce
	 * "Total Folders:3".
	 */
	protected void updateLabel()
    {
        if (this.entityCount != null && !this.entityCount.isDisposed()) {
        	this.entityCount.setText(NLS.bind("Total Folders:{0}", Integer.toString(this.treeViewer.getTree().getItemCount())));
        }
    }
	/**
	 * Maps folders, applications and entities to their plugin icons and names; any other element
	 * gets an empty label.
	 */
	class ApplicationsLabelProvider extends LabelProvider {

		/**
		 * One Image is cached per descriptor, so each icon type is created once and reused for
		 * every tree item of that type.
		 */
		private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>();
		
		public Image getImage(Object element) 
		{
			ImageDescriptor resultingIcon = null;
			
			if(element instanceof ApplicationFolder){
				resultingIcon = SmartmapperUIPlugin.ICON.ApplicationFolder.getImageDescriptor();
			}else if(element instanceof Application){
				resultingIcon = SmartmapperUIPlugin.ICON.Application.getImageDescriptor();
			}else if(element instanceof Entity){
				resultingIcon = SmartmapperUIPlugin.ICON.Entity.getImageDescriptor();
			}
	
			Image image = imageCache.get(resultingIcon);
	        if (image == null) {
	            image = resultingIcon.createImage();
	            imageCache.put(resultingIcon, image);
	        }
			return image;
		}

		public String getText(Object element) 
		{
			if(element instanceof ApplicationFolder){
				return ((ApplicationFolder)element).getName();
			}else if(element instanceof Application){
				return ((Application)element).getName();
			}else if(element instanceof Entity){
				return ((Entity)element).getName();
			}
			else return "";
		}
	}
	
	/**
	 * Tree structure: roots are the ER model's root application folders. A folder's children are
	 * its subfolders followed by its applications, and an application's children are its entities.
	 */
	class ApplicationsContentProvider implements ITreeContentProvider{
		public Object[] getChildren(Object parentElement) {
			if(parentElement instanceof ApplicationFolder){
				List<EObject> tmpList = new ArrayList<EObject>();
				// Subfolders are added before applications, so inside a folder the tree lists
				// folders first.
				tmpList.addAll(((ApplicationFolder)parentElement).getApplicationFolder());
				tmpList.addAll(((ApplicationFolder)parentElement).getApplication());
				return tmpList.toArray();
			}
			else if(parentElement instanceof Application){
				List<Entity> entityList = ((Application)parentElement).getEntity();
				if(entityList!=null){
					return entityList.toArray();
				}
			}
			return null;
		}

		public Object getParent(Object element) {
			if(element instanceof Application){
				// An application's container is its folder, or Applications at the root. Folders
				// report no parent.
				return ((Application)element).eContainer();
			}
			else if(element instanceof Entity){
				// An entity's container is cast to Application, so entities are expected to sit
				// directly under an application.
				return (Application)((Entity)element).eContainer();
			}
			return null;
		}

		/**
		 * Mirrors getChildren: folders with any subfolder or application, and applications with
		 * any entity, show an expand arrow; everything else is a leaf.
		 */
		public boolean hasChildren(Object element) {
			if(element instanceof ApplicationFolder){
				if(((ApplicationFolder)element).getApplication().size()>0 || ((ApplicationFolder)element).getApplicationFolder().size()>0){
					return true;
				}
				else return false;
			}
			else if(element instanceof Application){
				if(((Application)element).getEntity().size()>0){
					return true;
				}
				else return false;
			}
			return false;
		}

		/**
		 * The input is the WorkingCopy passed to setInput. Its root element's configuration is
		 * cast to ERModel, and the root folder list gives the top-level items.
		 */
		public Object[] getElements(Object inputElement) {
			ERModel erModel = (ERModel) 
					((NamedResource)((WorkingCopy) inputElement).getRootElement()).getConfiguration();
			return erModel.getRootApplicationFolder().toArray();
		}
		public void dispose() {
		}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
		
	}
	
	/**
	 * Hook for subclasses: returning true adds the count label under the buttons in
	 * createMasterPart.
	 */
	protected boolean createCount() {
		return false;
	}

	/**
	 * Lets detail pages and other callers redraw the tree after they change the model.
	 */
	public void refresh() {
		this.treeViewer.refresh();
	}

	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	public WorkingCopy getWorkingCopy() {
		return workingCopy;
	}

	public Action getAddfolderAction() {
		return addfolderAction;
	}

	public Action getAddAppAction() {
		return addAppAction;
	}

	public Action getAddEntityAction() {
		return addEntityAction;
	}

	public Action getRemoveAction() {
		return removeAction;
	}

	/**
	 * Same cast as in the button handlers: the editor must be an ERModelSharedResourceEditor, or a
	 * ClassCastException is thrown.
	 */
	public ERModelSharedResourceEditor getEditor(){
		return (ERModelSharedResourceEditor)page.getEditor();
	}
	
}

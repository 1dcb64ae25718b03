/*
 * Edits one Entity in a detail page. The page adds a "TIBCO managed" checkbox bound to the model
 * and a "Schema" tab that lists the entity's key parts in a flat tree. Four buttons beside the
 * tree run add, delete, up and down actions. A KeyPartEditorDetailPage on the right edits
 * whichever key part is selected. When the outer block's selection changes, selectionChanged loads
 * the entity, selects its first key part, rebuilds the actions for that entity and applies the
 * edit state, so createContents must have run first. Checking the box replaces all key parts with
 * one automatic key part through the working copy's command stack.
 */
package com.tibco.bw.sharedresource.smartmapper.design.details;

import com.tibco.bw.design.field.BWFieldFactory;
import com.tibco.bw.design.internal.base.BWBindingManagerImpl;
import com.tibco.bw.design.propertysection.BWBindingManager;
import com.tibco.bw.sharedresource.smartmapper.design.SmartmapperUIPlugin;
import com.tibco.bw.sharedresource.smartmapper.design.actions.KeyPartAddAction;
import com.tibco.bw.sharedresource.smartmapper.design.actions.KeyPartDeleteAction;
import com.tibco.bw.sharedresource.smartmapper.design.actions.KeyPartMoveAction;
import com.tibco.bw.sharedresource.smartmapper.design.block.ApplicationsDetailBlock;
import com.tibco.bw.sharedresource.smartmapper.design.utils.Utils;
import com.tibco.bw.sharedresource.smartmapper.model.helper.Messages;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Entity;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.KeyPart;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl.KeyPartImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.IFormPart;

public class EntityPageDetail extends BasePageDetail {

	protected TreeViewer treeViewer;
	protected MenuManager menuManager;
	protected Entity entity;

	private Button addButton;
	private Button deleteButton;
	private Button upButton;
	private Button downButton;
	private Action addAction;
	private Action deleteAction;
	private Action upAction;
	private Action downAction;
	protected BWBindingManager keybinding;
	/**
	 * Built in a field initializer, which runs after the super constructor call, so it receives
	 * whatever value the base constructor left in applicationsDetailBlock.
	 */
	final KeyPartEditorDetailPage rightPart = new KeyPartEditorDetailPage(
			applicationsDetailBlock);
	private Button tibcoManagedCheckBox;

	public EntityPageDetail(ApplicationsDetailBlock applicationDetailBlock) {
		super(applicationDetailBlock);
		menuManager = new MenuManager();
		keybinding = new BWBindingManagerImpl();
	}

	@Override
	protected void createAdditionalField() {
		toolkit.createLabel(composite, Messages.ENTITY_TIBCO_MANAGED_ENTITY);
		this.tibcoManagedCheckBox = BWFieldFactory.getInstance().createCheckBox(
				composite);
		tibcoManagedCheckBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A click passes isUserChange as true, so checking the box rewrites the key parts,
				// not just the button state.
				updateEditState(((Button) e.getSource()).getSelection(), true);
			}
		});
	}

	// A TIBCO managed entity gets a single automatic key part and its key parts can't be edited.
	private void updateEditState(boolean selected, boolean isUserChange) {
		// Only a user checking the box changes the model. Loading an entity passes false, and
		// unchecking restores no earlier key parts.
		if(selected && isUserChange){
			TransactionalEditingDomain domain = (TransactionalEditingDomain) this.workingCopy
					.getEditingDomain();
			// The change runs as a RecordingCommand on the working copy's transactional domain, so
			// it executes inside a write transaction and is recorded on the command stack.
			RecordingCommand command = new RecordingCommand(domain){

				@Override
				protected void doExecute() {
					// Empties the key part list one element at a time before the replacement is
					// added, leaving exactly one key part.
					for(Iterator<KeyPart> it = entity.getKeyParts().iterator();it.hasNext();){
						it.next();
						it.remove();
					}
					
					entity.getKeyParts().add(KeyPartImpl.generateAutomaticKeyPart());
					// Refreshing and then selecting the first item makes the right-hand editor
					// show the new automatic key part.
					treeViewer.refresh();
					selectFirstItem();
				}
				
			};
			domain.getCommandStack().execute(command);
		}
		// A managed entity locks all four buttons and hides the key part editor. An unmanaged one
		// enables them and shows it again.
		boolean isEditable = !selected;
		addButton.setEnabled(isEditable);
		deleteButton.setEnabled(isEditable);
		upButton.setEnabled(isEditable);
		downButton.setEnabled(isEditable);
		
		Utils.setVisiableTo(rightPart.getParent(), isEditable);
		// Lays out the parent again so the space of the hidden or shown editor is reclaimed or
		// restored.
		Utils.reLayout(rightPart.getParent());
	}

	@Override
	public void createContents(Composite compiste) {
		super.createContents(compiste);
		Composite composite = createTabItem(ctabFolder, "Schema");
		((GridLayout) composite.getLayout()).numColumns = 2;

		Composite composite_1 = toolkit.createComposite(composite, SWT.NONE);
		// Four columns put the four buttons on one row, and the tree below spans all four columns
		// through horizontalSpan.
		composite_1.setLayout(new GridLayout(4, false));
		composite_1.setLayoutData(new GridData(GridData.FILL_VERTICAL));

		createActionButtons(composite_1);
		
		final Composite treeComposite = toolkit.createComposite(composite_1, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 100;
		gridData.horizontalSpan = 4;
		
		treeComposite.setLayoutData(gridData);
		toolkit.adapt(treeComposite);
		toolkit.paintBordersFor(treeComposite);

		treeComposite.setLayout(new TreeColumnLayout());
		// SWT.MULTI lets several key parts be selected at once for the actions.
		treeViewer = new TreeViewer(treeComposite, SWT.MULTI | SWT.BORDER);
		treeViewer.setLabelProvider(new EntityLabelProvider());
		treeViewer.setContentProvider(new EntityContentProvider());

		Composite compositeRight = toolkit.createComposite(composite, 1);
		compositeRight.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginBottom = 10;
		gridLayout.marginTop = 10;
		gridLayout.marginWidth = 10;
		compositeRight.setLayout(gridLayout);

		rightPart.initialize(managedForm);
		rightPart.setTreeViewer(treeViewer);
		rightPart.createContents(compositeRight);

		// Forwards every tree selection to the right part, which shows the selected key part.
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				rightPart.selectionChanged(rightPart, event.getSelection());
			}

		});
		compiste.pack();

	}

	private void createActionButtons(Composite sectionClient) {
		addButton = toolkit.createButton(sectionClient, "", SWT.NONE);
		addButton.setImage(SmartmapperUIPlugin.ICON.IMG_ENTITY_ADD.getImage());
		addButton.setToolTipText("add");
		// Each button runs its action and then refreshes the tree to show the changed key part
		// list. The actions are assigned in createActions when an entity is selected.
		addButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				addAction.run();
				treeViewer.refresh();
			}
		});

		deleteButton = toolkit.createButton(sectionClient, "", SWT.NONE);
		deleteButton.setImage(SmartmapperUIPlugin.ICON.IMG_ENTITY_DELETE.getImage());
		deleteButton.setToolTipText("remove");
		deleteButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				deleteAction.run();
				treeViewer.refresh();
			}
		});

		upButton = toolkit.createButton(sectionClient, "", SWT.NONE);
		upButton.setImage(SmartmapperUIPlugin.ICON.IMG_ENTITY_UP.getImage());
		upButton.setToolTipText("up");
		upButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				upAction.run();
				treeViewer.refresh();
			}
		});

		downButton = toolkit.createButton(sectionClient, "", SWT.NONE);
		downButton.setImage(SmartmapperUIPlugin.ICON.IMG_ENTITY_DOWN.getImage());
		downButton.setToolTipText("down");
		downButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				downAction.run();
				treeViewer.refresh();
			}
		});

	}

	/**
	 * Rebuilt on each entity selection because every action is given the current entity and tree
	 * viewer when it is constructed.
	 */
	private void createActions() {
		addAction = new KeyPartAddAction(this.workingCopy, entity, treeViewer);
		deleteAction = new KeyPartDeleteAction(this.workingCopy, entity,
				treeViewer);

		upAction = new KeyPartMoveAction(this.workingCopy, entity, treeViewer,
				KeyPartMoveAction.MoveType.UP);
		downAction = new KeyPartMoveAction(this.workingCopy, entity,
				treeViewer, KeyPartMoveAction.MoveType.DOWN);

	}

	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {
		// Reads the outer block's tree selection directly instead of using the selection argument.
		// Anything other than an Entity returns early and keeps the previous entity.
		Object obj = this.applicationsDetailBlock.getTreeViewer()
				.getSelection();
		if (obj instanceof ITreeSelection) {
			obj = ((ITreeSelection) obj).getFirstElement();
		}
		if (!(obj instanceof Entity)) {
			return;
		}
		entity = (Entity) obj;
		treeViewer.setInput(entity);
		selectFirstItem();
		createActions();
		// Passes false so an already managed entity is only locked, and its key parts are not
		// regenerated on load.
		updateEditState(entity.isTIBCO_Managed_Entity(), false);
		super.selectionChanged(part, selection);
	}

	private void selectFirstItem() {
		// Selects the data of the first top-level item. An empty tree returns without changing the
		// selection.
		TreeItem[] items = treeViewer.getTree().getItems();
		if (items.length == 0) {
			return;
		}
		TreeItem firstItem = items[0];
		treeViewer.setSelection(new StructuredSelection(firstItem.getData()));
	}

	@Override
	protected void bindAdditionalField() {
		// The checkbox exists only after createAdditionalField has run, hence the null check
		// before binding.
		if (this.tibcoManagedCheckBox != null) {
			bindingManager.bind(this.tibcoManagedCheckBox,
					SmartmapperPackage.Literals.ENTITY__TIBCO_MANAGED_ENTITY,
					modelObject, null, null);
		}
	}

	class EntityContentProvider implements ITreeContentProvider {

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		/**
		 * Ignores inputElement. The key parts are taken from the first element selected in the
		 * outer block's tree, which is cast to Entity. A selection that is not an ITreeSelection
		 * gives an empty array.
		 */
		@Override
		public Object[] getElements(Object inputElement) {

			ISelection selection = applicationsDetailBlock.getTreeViewer()
					.getSelection();
			
			Object[] retVal=null;
			
			if(selection instanceof ITreeSelection){
				retVal = ((Entity)((ITreeSelection)selection).getFirstElement()).getKeyParts().toArray();
			}
			
			return retVal==null?new Object[0]:retVal;
		}

		@Override
		public Object[] getChildren(Object element) {
			// Key parts are shown as a flat list: nothing has children or a parent.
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

	class EntityLabelProvider extends LabelProvider {

		/**
		 * Caches one Image per descriptor so each icon is created only once per provider. Repeated
		 * calls for the same type reuse it.
		 */
		private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>();

		public Image getImage(Object element) {
			ImageDescriptor descriptor = null;
			// Integer key parts get the integer icon, and every other KeyPart gets the string
			// icon.
			if (element instanceof KeyPart) {
				if (((KeyPart) element).isIntegerType()) {
					descriptor = SmartmapperUIPlugin.ICON.IMG_ENTITY_INTEGER.getImageDescriptor();
				} else {
					descriptor = SmartmapperUIPlugin.ICON.IMG_ENTITY_STRING.getImageDescriptor();
				}
			}
			Image image = imageCache.get(descriptor);
			if (image == null) {
				image = descriptor.createImage();
				imageCache.put(descriptor, image);
			}

			return image;
		}

		@Override
		public String getText(Object element) {

			if (element instanceof KeyPart) {
				KeyPart keyPart = (KeyPart) element;
				// Integer key parts show only the name. Others show the name followed by the
				// length, e.g. name "code" with length 10 gives "code(10)", and a null name is
				// rendered as "null" by String.valueOf.
				if (keyPart.isIntegerType()) {
					return ((KeyPart) element).getName();
				}

				return new StringBuilder(String.valueOf(keyPart.getName())).append("(")
						.append(keyPart.getLength()).append(")").toString();
			}
			return null;
		}
	}

}

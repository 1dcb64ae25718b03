/*
 * Builds the details page shown for a selected smartmapper tree node. The page is a
 * "Configuration" tab holding name and description text boxes, which are rebound to the selected
 * model object each time the selection changes. createContents builds the widgets once. After
 * that, selectionChanged stores the chosen EObject and initalBinding binds the fields to it. When
 * an entity's name is edited, the new name is also written, inside an EMF transaction, to every
 * relationship participant that referred to the old name. Subclasses add fields through the
 * createAdditionalField and bindAdditionalField hooks.
 */
package com.tibco.bw.sharedresource.smartmapper.design.details;

import com.tibco.amf.model.sharedresource.jndi.NamedResource;
import com.tibco.bw.design.field.BWFieldFactory;
import com.tibco.bw.design.internal.base.BWBindingManagerImpl;
import com.tibco.bw.design.propertysection.BWBindingManager;
import com.tibco.bw.sharedresource.smartmapper.design.block.ApplicationsDetailBlock;
import com.tibco.bw.sharedresource.smartmapper.model.helper.Messages;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Application;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ApplicationFolder;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ERModel;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Entity;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Participant;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationship;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.RelationshipFolder;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage;
import com.tibco.xpd.resources.WorkingCopy;

import java.util.Iterator;

import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Implements the forms IDetailsPage contract; most lifecycle methods are empty or return false, so
 * the page itself never reports dirty or stale state.
 */
public class BasePageDetail implements IDetailsPage {

	protected IManagedForm managedForm;
	/**
	 * The node chosen in the master tree; null until selectionChanged first runs, and every
	 * binding and rename command reads it.
	 */
	protected EObject modelObject = null;
	protected BWBindingManager bindingManager;
	protected FormToolkit toolkit;

	protected Composite composite;
	protected CTabFolder ctabFolder;
	protected WorkingCopy workingCopy;
	protected Text name;
	protected Text description;
	protected ApplicationsDetailBlock applicationsDetailBlock;

	/**
	 * Takes the working copy from the block once, so all commands and bindings of this page act on
	 * that copy's editing domain.
	 */
	public BasePageDetail(ApplicationsDetailBlock block) {
		this.applicationsDetailBlock = block;
		this.workingCopy = block.getWorkingCopy();
		this.bindingManager = new BWBindingManagerImpl();
	}

	/**
	 * initialize must have run first, because the toolkit is read from managedForm.
	 */
	public void createContents(Composite parent) {

		toolkit = managedForm.getToolkit();
		parent.setLayout(new GridLayout(2, false));
		ctabFolder = new CTabFolder(parent, SWT.BORDER | SWT.TOP);
		ctabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Composite mainTabComp = createTabItem(ctabFolder, "Configuration");

		ctabFolder.setSelectionForeground(parent.getDisplay().getSystemColor(SWT.COLOR_BLUE));
		Section generalSection = toolkit.createSection(mainTabComp, Section.TITLE_BAR | Section.EXPANDED);

		generalSection.marginHeight = 5;
		GridData sectionGridData = new GridData(GridData.FILL_HORIZONTAL);
		sectionGridData.horizontalSpan = 2;

		generalSection.setLayoutData(sectionGridData);

		generalSection.setText("Configuration");
		generalSection.setDescription("Configuration");
		composite = toolkit.createComposite(generalSection, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		toolkit.paintBordersFor(composite);
		generalSection.setClient(composite);

		// fillContents runs before createAdditionalField, so the name and description rows come
		// first in the two-column grid and subclass fields follow them.
		fillContents();
		createAdditionalField();
		
		//Select main tab
		ctabFolder.setSelection(0);

		// The hidden label and text box are only made invisible, so they still take up one row of
		// the two-column grid.
		Label prefix = new Label(composite, SWT.NONE);
		prefix.setVisible(false);
		
		Text id = BWFieldFactory.getInstance().createTextBox(composite);
		id.setVisible(false);

		parent.pack();
	}
	
	/**
	 * Static, so one value is shared by every page instance; it holds the name text captured at
	 * the last focus-in and acts as the old name during the focus-out rename.
	 */
	static String nameValue = "";

	protected void fillContents() {

		GridData gd_composite = new GridData(GridData.FILL_HORIZONTAL);
		// With FILL_HORIZONTAL the composite can still grow past this 300-pixel preferred width.
		gd_composite.widthHint = 300;
		composite.setLayoutData(gd_composite);

		toolkit.createLabel(composite, Messages.ERMODEL_NAME);
		name = BWFieldFactory.getInstance().createTextBox(composite);
		//Remember the name before it is edited
		name.addListener(SWT.FocusIn, new Listener() {
			public void handleEvent(Event event) {
				nameValue = ((Text)(event.widget)).getText();
			}
		});
		name.addListener(SWT.FocusOut, new Listener() {
			public void handleEvent(Event event) {
				Widget widget = event.widget;
				if (widget == null || !(widget instanceof Text)) {
					return;
				}
				char[] chars = ((Text)widget).getText().toCharArray();
				// Names must begin with a letter: a leading digit or symbol is overwritten, e.g.
				// "1order" becomes "_order"; empty text is left unchanged.
				if (chars.length > 0 && !Character.isLetter(chars[0])) {
					chars[0] = '_';
					((Text)widget).setText(new String(chars));
				}
				
				// Only entity renames spread to participants. A participant whose entity equals the
				// old name gets its entity set to the new text, and its name too when that matched.
				if (modelObject instanceof Entity ) {
					final String newName = ((Text)(event.widget)).getText();
					
					// A transactional editing domain requires model writes to happen inside a
					// transaction, so the rename runs as a RecordingCommand on the domain's
					// command stack, which also makes it a single undoable step.
					final TransactionalEditingDomain editingDomain = (TransactionalEditingDomain) workingCopy
							.getEditingDomain();
					
					//Rename the participants that refer to the previous entity name
					final RecordingCommand command = new RecordingCommand(editingDomain) {
						@Override
						protected void doExecute() {
							// Casts the working copy's root to NamedResource and its configuration
							// to ERModel; a root of any other shape throws ClassCastException
							// here.
							ERModel model = (ERModel) ((NamedResource)workingCopy.getRootElement()).getConfiguration();
							for (Iterator iterator = model.getRelAllForGenerator().iterator(); iterator
									.hasNext();) {
								Relationship rel = (Relationship)iterator.next();

								for (Iterator iterator1 = rel.getParticipant().iterator(); iterator1
										.hasNext();) {
									Participant pa = (Participant)iterator1.next();
									// Example: renaming entity "Order" to "Purchase" turns a
									// participant with name "Order" and entity "Order" into
									// "Purchase"/"Purchase", while one named "buyer" with entity
									// "Order" keeps "buyer" and only gets entity "Purchase".
									if (nameValue.equals(pa.getEntity())) {
										if (nameValue.equals(pa.getName())) {
											pa.setName(newName);
										}
										pa.setEntity(newName);
									}
									
								}
							}
							
							
						}
					};
					editingDomain.getCommandStack().execute(command);
				}
				 
				// Runs for every node type, not only entities, so the relationships tree shows
				// current names; it is skipped while that tree has no viewer.
				if (applicationsDetailBlock.getEditor().getRelationships()
						.getTreeViewer() != null)
					applicationsDetailBlock.getEditor().getRelationships()
							.getTreeViewer().refresh();
			}
		});

		toolkit.createLabel(composite, Messages.ERMODEL_DESCRIPTION);
		description = BWFieldFactory.getInstance().createTextBox(composite);
	}

	/**
	 * Runs the block refresh inside a RecordingCommand on the working copy's command stack.
	 */
	protected void modifyEcoreValue(String field) {
		final TransactionalEditingDomain editingDomain = (TransactionalEditingDomain) workingCopy
				.getEditingDomain();
	
		final RecordingCommand command = new RecordingCommand(editingDomain) {
			@Override
			protected void doExecute() {
				boolean refrashParent = false;
				
				refrashParent = modelObject instanceof ApplicationFolder;
				
				applicationsDetailBlock.refresh();
			}
		};
		editingDomain.getCommandStack().execute(command);

	}

	protected void createAdditionalField() {

	}

	public void commit(boolean onSave) {

	}

	public void dispose() {

	}

	public void initialize(IManagedForm form) {

		managedForm = form;
	}

	public boolean isDirty() {

		return false;
	}

	public boolean isStale() {

		return false;
	}

	public void refresh() {


	}

	public void setFocus() {

	}

	public boolean setFormInput(Object input) {

		return false;
	}

	/**
	 * Expects a structured selection whose first element is an EObject; each selection change
	 * rebinds every field to the new object.
	 */
	public void selectionChanged(IFormPart part, ISelection selection) {

		modelObject = (EObject) ((IStructuredSelection) selection)
				.getFirstElement();

		initalBinding();
	}

	/**
	 * Write-back strategy for the name field: once the model value is set, the block is refreshed
	 * so the tree label shows the new name at once.
	 */
	protected class TreeUpdateValueStrategy extends UpdateValueStrategy {

		@Override
		protected IStatus doSet(IObservableValue observableValue, Object value) {
			IStatus status = super.doSet(observableValue, value);
			
			applicationsDetailBlock.refresh();
			
			return status;
		}
	}

	/**
	 * Disposes the previous bindings, then re-initializes the manager on the working copy, so
	 * fields do not stay bound to the previously selected object.
	 */
	protected void initalBinding() {

		if (bindingManager != null) {
			bindingManager.dispose();
		}

		bindingManager.initialize(workingCopy);
		EAttribute modelNameAttr = null;
		EAttribute modelDescAttr = null;

		// Picks the name and description attributes by object type; the second if-chain is tested
		// independently, so a match there replaces any attribute chosen by the first.
		if (modelObject instanceof ApplicationFolder) {
			modelNameAttr = SmartmapperPackage.Literals.APPLICATION_FOLDER__NAME;
			modelDescAttr = SmartmapperPackage.Literals.APPLICATION_FOLDER__DESCRIPTION;
		} else if (modelObject instanceof Application) {
			modelNameAttr = SmartmapperPackage.Literals.APPLICATION__NAME;
			modelDescAttr = SmartmapperPackage.Literals.APPLICATION__DESCRIPTION;
			name.setText(((Application) modelObject).getName());		
		} else if (modelObject instanceof Entity) {
			modelNameAttr = SmartmapperPackage.Literals.ENTITY__NAME;
			modelDescAttr = SmartmapperPackage.Literals.ENTITY__DESCRIPTION;
		}
		if (modelObject instanceof RelationshipFolder) {
			modelNameAttr = SmartmapperPackage.Literals.RELATIONSHIP_FOLDER__NAME;
			modelDescAttr = SmartmapperPackage.Literals.RELATIONSHIP_FOLDER__DESCRIPTION;
		} else if (modelObject instanceof Relationship) {
			modelNameAttr = SmartmapperPackage.Literals.RELATIONSHIP__NAME;
			modelDescAttr = SmartmapperPackage.Literals.RELATIONSHIP__DESCRIPTION;
		} else if (modelObject instanceof Participant) {
			modelNameAttr = SmartmapperPackage.Literals.PARTICIPANT__NAME;
			// For a participant the description box is bound to its entity attribute, so it shows
			// and edits the referenced entity name.
			modelDescAttr = SmartmapperPackage.Literals.PARTICIPANT__ENTITY;
		}

		bindingManager.bind(name, modelNameAttr, modelObject,
				new TreeUpdateValueStrategy(), null);
		// The description binding uses the default update strategy, so its edits do not trigger
		// the block refresh that name edits do.
		if (description != null && modelDescAttr != null) {
			bindingManager.bind(description, modelDescAttr, modelObject, null,
					null);
		}

		bindAdditionalField();
	}

	protected void bindAdditionalField() {

	}

	/**
	 * Creates a tab whose control is a one-column composite and returns that composite for the
	 * caller to fill; tabs are indexed in creation order, so the first call made in createContents
	 * yields the index 0 tab it selects.
	 */
	public static Composite createTabItem(CTabFolder tabFolder, String tabText) {
		CTabItem tabItem = new CTabItem(tabFolder, SWT.BORDER);
		tabItem.setText(tabText);
		Composite mainTabComp = new Composite(tabFolder, SWT.NONE);
		mainTabComp.setLayout(new GridLayout(1, false));
		tabItem.setControl(mainTabComp);
		return mainTabComp;
	}
}

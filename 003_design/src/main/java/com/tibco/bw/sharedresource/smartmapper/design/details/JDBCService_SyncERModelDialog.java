/*
 * A dialog that compares an old and a new XRefSchema, then either writes the new schema's changes
 * to a database through an XRefStoreJdbc or loads the database's state back into the ER model. The
 * constructor diffs the two schemas into name lists for added, removed and changed objects, and
 * createContents shows those lists on two tabs, each with its own panel and button row.
 * buttonPressed checks the new schema's relationships before any SQL action, then hands off to the
 * sync-side SQL methods or to the reload path. The reload path edits the ER model through
 * ERModelFileUtil and then refreshes the editor's trees.
 */
package com.tibco.bw.sharedresource.smartmapper.design.details;

import com.tibco.bw.design.field.BWFieldFactory;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Application;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchemaDiff;
import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreJdbc;
import com.tibco.bw.sharedresource.smartmapper.design.block.ApplicationsDetailBlock;
import com.tibco.bw.sharedresource.smartmapper.design.utils.ERModelFileUtil;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ERModel;
import com.tibco.xpd.resources.WorkingCopy;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class JDBCService_SyncERModelDialog extends Dialog {
	/**
	 * Custom button IDs given to createButton and matched in buttonPressed; they sit above the
	 * built-in IDockConstants values so they cannot clash with Close.
	 */
	protected final int generate_sql_bth = 10000;
	protected final int generate_full_sql_bth = 10001;
	protected final int sync_btn = 10002;
	protected final int reload_bth = 10003;

	/**
	 * HEIGHT can grow by 200 in the constructor, so it is not a constant; getInitialSize reads it
	 * after that adjustment.
	 */
	protected int HEIGHT = 500;
	protected int WIDTH = 700;
	protected int HEIGHT_INNER = 140;
	/**
	 * Fixed once at field initialisation from the starting WIDTH, giving 700 - 150 = 550.
	 */
	protected int WIDTH_INNER = WIDTH - 150;
	private CTabFolder tabFolder;
	private Composite syncTabComposite;
	private SyncTabListPanel syncPanel;
	private Composite reloadTabComposite;
	private SyncTabListPanel reloadPanel;
	private Button performSyncButton;
	private Button performReloadButton;

	/**
	 * Display names only, filled by initPreSynch in the order applications, participants,
	 * relationships; the panels show them in that order.
	 */
	protected List<String> addedObjects = new ArrayList<String>();
	protected List<String> removedObjects = new ArrayList<String>();
	protected List<String> changedObjects = new ArrayList<String>();

	protected XRefSchema oldSchema;
	protected XRefSchema newSchema;
	protected XRefStoreJdbc jdbcStore;
	protected ERModel erModel;
	protected WorkingCopy workingCopy;
	protected ApplicationsDetailBlock applicationsDetailBlock;
	/**
	 * Cached by performSync the first time it builds statements and reused by every later Perform
	 * Sync press.
	 */
	protected List<String> sqlList;

	protected JDBCService_SyncERModelDialog(Shell shell, XRefSchema oldSchema, XRefSchema newSchema,
			XRefStoreJdbc jdbcStore, ERModel er, WorkingCopy workingCopy, ApplicationsDetailBlock applicationsDetailBlock) {
		super(shell);
		this.oldSchema = oldSchema;
		this.newSchema = newSchema;
		this.jdbcStore = jdbcStore;
		this.erModel = er;
		this.workingCopy = workingCopy;
		this.applicationsDetailBlock = applicationsDetailBlock;
		// The diff must run before the height check, because the changed list is empty until
		// initPreSynch fills it.
		initPreSynch();
		// A third list appears in each panel only when something changed, so the window grows from
		// 500 to 700 pixels high to make room for it.
		if (changedObjects != null && changedObjects.size() > 0) {
			HEIGHT = HEIGHT + 200;
		}
	}

	/**
	 * Diffs old against new and copies each object's name into the list for its kind of change.
	 * The double cast through raw Collection lets the untyped diff collections be iterated as
	 * typed elements.
	 */
	protected void initPreSynch() {
		XRefSchemaDiff diff = new XRefSchemaDiff(oldSchema, newSchema);
		for (Application app : (Collection<Application>) (Collection) diff.getAddedApplications()) {
			addedObjects.add(app.getName());
		}
		for (Participant p : (Collection<Participant>) (Collection) diff.getAddedParticipants()) {
			addedObjects.add(p.getName());
		}
		for (Relationship r : (Collection<Relationship>) (Collection) diff.getAddedRelationships()) {
			addedObjects.add(r.getName());
		}

		for (Application app : (Collection<Application>) (Collection) diff.getRemovedApplications()) {
			removedObjects.add(app.getName());
		}
		for (Participant p : (Collection<Participant>) (Collection) diff.getRemovedParticipants()) {
			removedObjects.add(p.getName());
		}
		for (Relationship r : (Collection<Relationship>) (Collection) diff.getRemovedRelationships()) {
			removedObjects.add(r.getName());
		}

		for (Application app : (Collection<Application>) (Collection) diff.getChangedApplications()) {
			changedObjects.add(app.getName());
		}
		for (Participant p : (Collection<Participant>) (Collection) diff.getChangedParticipants()) {
			changedObjects.add(p.getName());
		}
		for (Relationship r : (Collection<Relationship>) (Collection) diff.getChangedRelationships()) {
			changedObjects.add(r.getName());
		}
	}

	protected Point getInitialSize() {
		return new Point(WIDTH, HEIGHT);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Synchronize ER Model");
	}

	/**
	 * Replaces Dialog's default contents, so no standard dialog area or button bar is built. Each
	 * tab instead gets a list panel followed by its own button row. The reload tab shows
	 * removedObjects as objects to add to Studio and addedObjects as objects to remove, which
	 * matches performReload building its diff with the schemas in the opposite order.
	 */
	protected Control createContents(Composite parent) {
		tabFolder = new CTabFolder(parent, SWT.BORDER | SWT.TOP);
		tabFolder.setLayoutData(new GridData(6, 6, true, true, 1, 1));
		// Blue is used for the selected tab's text.
		tabFolder.setSelectionForeground(parent.getDisplay().getSystemColor(SWT.COLOR_BLUE));
		syncTabComposite = BasePageDetail.createTabItem(tabFolder, "Sync To DB");
		syncPanel = new SyncTabListPanel(syncTabComposite, "Audit:", "Objects will be added to DB",
				addedObjects.toArray(new String[0]), "Objects will be removed from DB",
				removedObjects.toArray(new String[0]), "Objects will be changed in DB:",
				changedObjects.toArray(new String[0]));
		reloadTabComposite = BasePageDetail.createTabItem(tabFolder, "Reload From DB");
		reloadPanel = new SyncTabListPanel(reloadTabComposite, "Remove all not in Database?:",
				"Objects will be added to Studio", removedObjects.toArray(new String[0]),
				"Objects will be removed if the above option is selected", addedObjects.toArray(new String[0]),
				"Objects will be changed in Studio:", changedObjects.toArray(new String[0]));
		// Each button row is created as a child of its tab composite, and
		// createButtonsForButtonBar relies on that parent to decide which buttons to add.
		createButtonsForButtonBar(createButtonComp(syncTabComposite));
		createButtonsForButtonBar(createButtonComp(reloadTabComposite));
		return tabFolder;
	}

	/**
	 * Called directly by createContents once per tab. The grandparent decides the button set:
	 * Close plus the three SQL and sync actions on the sync tab, or Close plus reload on the
	 * reload tab. Any other parent gets no buttons.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		if (parent.getParent() == syncTabComposite) {
			createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
			createButton(parent, generate_sql_bth, "Generate SQL", false);
			createButton(parent, generate_full_sql_bth, "Generate Complete Script", false);
			// Kept so performSync can disable the button after a successful sync.
			performSyncButton = createButton(parent, sync_btn, "Perform Sync", false);
		} else if (parent.getParent() == reloadTabComposite) {
			createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
			performReloadButton = createButton(parent, reload_bth, "Perform Reload", false);
		}
	}

	/**
	 * Overrides the hook that Dialog.createButton calls for each new button.
	 */
	protected void setButtonLayoutData(Button button) {
		// Buttons are at least 61 horizontal dialog units wide, or wider if their label needs it.
		GridData data = new GridData(16386);
		int minimumWidth = convertHorizontalDLUsToPixels(61);
		data.widthHint = Math.max(minimumWidth, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		button.setLayoutData(data);
	}

	/**
	 * Builds an empty grid to hold one tab's buttons.
	 */
	protected Composite createButtonComp(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Starts at zero because Dialog.createButton adds a column for each button it creates, so
		// the buttons end up side by side in a single row.
		layout.numColumns = 0;
		layout.makeColumnsEqualWidth = false;
		layout.marginWidth = convertHorizontalDLUsToPixels(7);
		layout.marginHeight = convertVerticalDLUsToPixels(7);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		layout.verticalSpacing = convertVerticalDLUsToPixels(4);
		composite.setLayout(layout);
		// Puts the buttons at the right edge.
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
		composite.setLayoutData(data);
		composite.setFont(parent.getFont());
		return composite;
	}

	/**
	 * The three sync-tab actions are blocked while the new schema has invalid relationships, and
	 * the errors are shown in one error dialog. Close and Perform Reload skip this check.
	 */
	protected void buttonPressed(int buttonId) {
		if ((generate_sql_bth == buttonId) || (generate_full_sql_bth == buttonId) || (sync_btn == buttonId)) {
			StringBuilder errorMsg = buildRelationshipErrors(newSchema);
			if (errorMsg.length() > 0) {
				Status s = new Status(IStatus.ERROR, "com.tibco.bw.sharedresource.smartmapper.design", errorMsg.toString());
				ErrorDialog.openError(getParentShell(), "Occur error", null, s);
				return;
			}
		}
		if (IDialogConstants.CLOSE_ID == buttonId) {
			cancelPressed();
		} else if (generate_sql_bth == buttonId) {
			generateSql();
		} else if (generate_full_sql_bth == buttonId) {
			generateCompleteSql();
		} else if (sync_btn == buttonId) {
			performSync();
		} else if (reload_bth == buttonId) {
			performReload();
		}
	}

	/**
	 * Collects one line per rule broken. Each relationship needs at least one participant, and any
	 * relationship that is not an identity relationship needs exactly two. For example, a
	 * non-identity relationship with no participants adds both messages, an identity one with none
	 * adds only the first, and a non-identity one with three adds only the second. In the message,
	 * {0} is the name and {1} is the type, as in "Relationship(type) name ...".
	 */
	private StringBuilder buildRelationshipErrors(XRefSchema newSchema) {
		StringBuilder errorMsg = new StringBuilder();
		Iterator localIterator = newSchema.getRelationships().iterator();
		while (localIterator.hasNext()) {
			Relationship rel = (Relationship) localIterator.next();
			int size = rel.getParticipantEntries().size();
			if (size == 0) {
				errorMsg.append(
						MessageFormat.format("Relationship({1}) {0} should have at least one participant.",
								new Object[] { rel.getName(), rel.getRelType() })).append("\n");
			}
			if ((!rel.isIdentityRealtionship()) && (rel.getParticipantEntries().size() != 2)) {
				errorMsg.append(
						MessageFormat.format("Relationship({1}) {0} must and only contain two participants.",
								new Object[] { rel.getName(), rel.getRelType() })).append("\n");
			}
		}
		return errorMsg;
	}

	/**
	 * Shows the statements that would bring the database from oldSchema to newSchema, without
	 * running them. The sync panel's checkbox value is passed as the first argument.
	 */
	private void generateSql() {
		try {
			boolean isGenerateTemp = syncPanel.getCheckBtn().getSelection();
			List<String> statements = jdbcStore.generateReconcileSqls(isGenerateTemp, oldSchema, newSchema, true);

			ViewSqlDialog vSqlDialog = new ViewSqlDialog(syncTabComposite.getShell(), statements);
			vSqlDialog.open();
		} catch (Exception e) {
			e.printStackTrace();
			Status s = new Status(IStatus.ERROR, "com.tibco.bw.sharedresource.smartmapper.design", "fail to get SQL.", e);
			ErrorDialog.openError(getParentShell(), "Occur error", null, s);
		}
	}

	/**
	 * Diffs from an empty schema, so the script creates everything in newSchema rather than only
	 * the changes.
	 */
	private void generateCompleteSql() {
		try {
			boolean isGenerateTemp = syncPanel.getCheckBtn().getSelection();
			XRefSchema blankSchema = new XRefSchema();
			List<String> statements = jdbcStore.generateReconcileSqls(isGenerateTemp, blankSchema, newSchema, true);

			// Added after generation, and ViewSqlDialog will show it as "commit;" because it does
			// not end in "go".
			statements.add("commit");
			ViewSqlDialog vSqlDialog = new ViewSqlDialog(syncTabComposite.getShell(), statements);
			vSqlDialog.open();
		} catch (Exception e) {
			e.printStackTrace();
			Status s = new Status(IStatus.ERROR, "com.tibco.bw.sharedresource.smartmapper.design",
					"fail to get Complete SQL.", e);
			ErrorDialog.openError(getParentShell(), "Occur error", null, s);
		}
	}

	/**
	 * Builds the reconcile statements with false as the last argument, unlike the preview methods,
	 * which pass true. It then runs them through jdbcStore.reconcile.
	 */
	private void performSync() {
		try {
			boolean isGenerateTemp = syncPanel.getCheckBtn().getSelection();
			// The checkbox is read on every press, but its value only matters for the first
			// statement list, since later presses reuse the cached sqlList.
			if (sqlList == null) {
				sqlList = jdbcStore.generateReconcileSqls(isGenerateTemp, oldSchema, newSchema, false);
			}
			// Null and empty are both treated as nothing to do, and reconcile is not called.
			if ((sqlList == null) || (sqlList.size() == 0)) {
				new MessageDialog(getParentShell(), "Sync to Database", null,
						"The schemas are same, there is no need to sync.", MessageDialog.NONE, new String[] { "Ok" }, 0).open();
				return;
			}
			jdbcStore.reconcile(sqlList);

			// Disabled only after reconcile returns without an exception, so a failed sync leaves
			// the button available for another try.
			performSyncButton.setEnabled(false);
			new MessageDialog(getParentShell(), "Sync to Database", null, "Sync successfully", MessageDialog.NONE,
					new String[] { "Ok" }, 0).open();
		} catch (Exception e) {
			e.printStackTrace();
			Status s = new Status(IStatus.ERROR, "com.tibco.bw.sharedresource.smartmapper.design",
					"fail to get Complete SQL.", e);
			ErrorDialog.openError(getParentShell(), "Occur error", null, s);
		}
	}

	/**
	 * Applies the database-side schema to the ER model in Studio. It asks for confirmation first,
	 * then removes, modifies and adds model resources, and finally refreshes the editor's views.
	 */
	private void performReload() {
		try {
			// Built with newSchema first, the reverse of initPreSynch, so "removed" and "added"
			// here mean the opposite of the sync tab's lists.
			XRefSchemaDiff diff = new XRefSchemaDiff(newSchema, oldSchema);
			if (diff.isSchemaSame()) {
				new MessageDialog(getParentShell(), "Reload From Database", null,
						"The schemas are same, there is no need to reload.", MessageDialog.NONE, new String[] { "Ok" }, 0).open();
				// Identical schemas leave nothing to reload, so the button is disabled without
				// asking the user anything.
				performReloadButton.setEnabled(false);
				return;
			}

			MessageBox msgBox = new MessageBox(getParentShell(), SWT.YES | SWT.NO | SWT.CANCEL);

			msgBox.setMessage(
					"The reload operation will add, delete or modify objects in Studio,\n are you sure you will perform the reload operation?");

			msgBox.setText("Reload Dialog");

			int rc = msgBox.open();
			// Any answer other than Yes, including closing the box, leaves the model untouched.
			if (SWT.YES != rc) {
				return;
			}
			// When unchecked, objects that exist only in Studio are kept, and only changes and
			// additions are applied.
			boolean removeStaleResources = reloadPanel.getCheckBtn().getSelection();

			// Prepares the working copy before any ERModelFileUtil edit below touches the model.
			ERModelFileUtil.initWorkingCopy(workingCopy);
			if (removeStaleResources) {
				removeStaleResources(diff);
			}
			// Runs after the optional removal and before creation, so additions come last.
			modifyChangedResources(diff);
			createAddedResources(diff);

			// Disabled only once every edit step has finished without an exception. An exception
			// goes to the catch and leaves the button enabled.
			performReloadButton.setEnabled(false);
			new MessageDialog(getParentShell(), "Reload From Database", null, "Reload successfully", MessageDialog.NONE,
					new String[] { "Ok" }, 0).open();
			// All view refreshing and participant sorting is skipped when no detail block was
			// supplied; the model edits above still happen.
			if (applicationsDetailBlock != null) {
				TreeViewer appViewer = applicationsDetailBlock.getEditor().getApplications().getTreeViewer();
				if (appViewer != null) {
					appViewer.refresh();
				}
				// Participants of every model relationship are re-sorted before the relationships
				// tree is refreshed, so the tree shows them in sorted order.
				Iterator localIterator1 = this.erModel.getRelAllForGenerator().iterator();
				while (localIterator1.hasNext()) {
					com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationship rel = (com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationship) localIterator1.next();
					rel.sortParticipant();
				}
				TreeViewer relViewer = applicationsDetailBlock.getEditor().getRelationships().getTreeViewer();
				if (relViewer != null) {
					relViewer.refresh();
				}
				applicationsDetailBlock.getEditor().refreshNavigatorTree();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Status s = new Status(IStatus.ERROR, "com.tibco.bw.sharedresource.smartmapper.design",
					"fail to reload ERModel.", e);
			ErrorDialog.openError(getParentShell(), "Occur error", null, s);
		}
	}

	/**
	 * Removes participants' entity resources first, then relationships, then applications.
	 */
	private void removeStaleResources(XRefSchemaDiff diff) throws Exception  {
		Iterator localIterator = diff.getRemovedParticipants().iterator();
		while (localIterator.hasNext()) {
			Participant removedPart = (Participant) localIterator.next();
			ERModelFileUtil.removeEntityRes(removedPart, this.erModel);
		}

		localIterator = diff.getRemovedRelationships().iterator();
		while (localIterator.hasNext()) {
			Relationship removedRel = (Relationship) localIterator.next();
			ERModelFileUtil.removeRelationshipRes(removedRel, this.erModel);
		}

		localIterator = diff.getRemovedApplications().iterator();
		while (localIterator.hasNext()) {
			Application removedApp = (Application) localIterator.next();
			ERModelFileUtil.removeApplicationRes(removedApp, this.erModel);
		}
	}

	/**
	 * Applies changed applications, then relationships, then participants, each through its own
	 * ERModelFileUtil call.
	 */
	private void modifyChangedResources(XRefSchemaDiff diff) throws Exception {
		Iterator localIterator = diff.getChangedApplications().iterator();
		while (localIterator.hasNext()) {
			Application modifiedApp = (Application) localIterator.next();
			ERModelFileUtil.modifyAppResByApplication(modifiedApp, this.erModel);
		}
		localIterator = diff.getChangedRelationships().iterator();
		while (localIterator.hasNext()) {
			Relationship modifiedRel = (Relationship) localIterator.next();
			ERModelFileUtil.modifyRelResByRelationship(modifiedRel, this.erModel);
		}
		localIterator = diff.getChangedParticipants().iterator();
		while (localIterator.hasNext()) {
			Participant modifiedParticipant = (Participant) localIterator.next();
			ERModelFileUtil.modifyEntityResByParticipant(modifiedParticipant, this.erModel);
		}
	}

	/**
	 * Unlike the remove and modify steps, these pass whole iterators to ERModelFileUtil.
	 * Applications go first, then relationships, then participants.
	 */
	private void createAddedResources(XRefSchemaDiff diff) throws Exception {
		ERModelFileUtil.createAppResByApplication(diff.getAddedApplications().iterator(), this.erModel);

		ERModelFileUtil.createRelResByRelationship(diff.getAddedRelationships().iterator(), this.erModel);

		ERModelFileUtil.createEntityResByParticipant(diff.getAddedParticipants().iterator(), this.erModel);
	}

	/**
	 * A bordered checkbox between two or three read-only lists, each under a title. The dialog
	 * reads the checkbox through getCheckBtn, and its meaning depends on the checkTitle each tab
	 * passes in.
	 */
	class SyncTabListPanel {
		protected Composite parent;
		protected String[] topData;
		protected String[] downData;
		protected String[] changedData;
		protected org.eclipse.swt.widgets.List toplist;
		protected org.eclipse.swt.widgets.List downlist;
		protected org.eclipse.swt.widgets.List changedlist;
		protected String topTitle;
		protected String checkTitle;
		protected String downTitle;
		protected String changedTitle;
		protected Button checkBtn;

		public SyncTabListPanel(Composite parent, String checkTitle, String topTitle, String[] topData,
				String downTitle, String[] downData, String changedTitle, String[] changedData) {
			this.parent = parent;
			this.parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			this.topData = topData;
			this.downData = downData;
			this.changedData = changedData;
			this.topTitle = topTitle;
			this.checkTitle = checkTitle;
			this.downTitle = downTitle;
			this.changedTitle = changedTitle;
			// The widgets are built as soon as the panel is constructed, so the arrays and titles
			// must be set before this call.
			fillContent();
		}

		/**
		 * Lays out a two-column grid. Each title label is paired with a hidden empty label that
		 * fills the second column, and each list spans both columns. The lists are WIDTH - 60 by
		 * HEIGHT_INNER, which is 640 by 140 at the default sizes.
		 */
		protected void fillContent() {
			// Uses the outer dialog's createDialogArea, which gives the panel the dialog's
			// standard area composite inside the tab.
			Composite parentwidget = (Composite) createDialogArea(this.parent);
			parentwidget.setLayout(new GridLayout(2, false));
			Label syncTopLabel = BWFieldFactory.getInstance().createLabel(parentwidget, this.topTitle, false);
			GridData syncTopData = new GridData();
			syncTopData.widthHint = (WIDTH - 60);
			syncTopLabel.setLayoutData(syncTopData);
			Label topspiler = BWFieldFactory.getInstance().createLabel(parentwidget, "", false);
			topspiler.setVisible(false);

			this.toplist = new org.eclipse.swt.widgets.List(parentwidget, SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY);
			GridData dataTopList = new GridData(WIDTH - 60, HEIGHT_INNER);
			dataTopList.horizontalSpan = 2;

			this.toplist.setLayoutData(dataTopList);
			this.toplist.setItems(this.topData);
			this.toplist.setVisible(true);

			Composite checksyncComp = BWFieldFactory.getInstance().createComposite(parentwidget, SWT.BORDER);
			GridData checkData = new GridData();
			checkData.horizontalSpan = 2;
			checksyncComp.setLayoutData(checkData);
			checksyncComp.setLayout(new GridLayout(2, false));

			Label checkLabel = BWFieldFactory.getInstance().createLabel(checksyncComp, this.checkTitle, false);

			GridData lableData = new GridData();
			lableData.widthHint = 200;
			checkLabel.setLayoutData(lableData);

			this.checkBtn = BWFieldFactory.getInstance().createCheckBox(checksyncComp);
			this.checkBtn.setAlignment(SWT.LEFT);
			GridData checkBtnData = new GridData(0);
			checkBtnData.widthHint = 20;
			this.checkBtn.setLayoutData(checkBtnData);

			Label syncDownLabel = BWFieldFactory.getInstance().createLabel(parentwidget, this.downTitle, false);
			GridData downData = new GridData();
			downData.widthHint = (WIDTH - 60);
			syncDownLabel.setLayoutData(downData);
			Label downspiler = BWFieldFactory.getInstance().createLabel(parentwidget, "", false);
			downspiler.setVisible(false);

			this.downlist = new org.eclipse.swt.widgets.List(parentwidget, SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY);
			GridData dataDownList = new GridData(WIDTH - 60, HEIGHT_INNER);
			dataDownList.horizontalSpan = 2;
			this.downlist.setLayoutData(dataDownList);
			this.downlist.setItems(this.downData);
			this.downlist.setVisible(true);

			// The changed list is created only when it has entries; otherwise changedlist stays
			// null. This pairs with the constructor's height increase.
			if ((this.changedData != null) && (this.changedData.length > 0)) {
				Label changedLabel = BWFieldFactory.getInstance().createLabel(parentwidget, this.changedTitle,
						false);
				GridData changeData = new GridData();
				changeData.widthHint = (WIDTH - 60);
				changedLabel.setLayoutData(changeData);
				Label changedSpiler = BWFieldFactory.getInstance().createLabel(parentwidget, "", false);
				changedSpiler.setVisible(false);

				this.changedlist = new org.eclipse.swt.widgets.List(parentwidget, SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY);
				GridData dataChangedList = new GridData(WIDTH - 60, HEIGHT_INNER);
				dataChangedList.horizontalSpan = 2;
				this.changedlist.setLayoutData(dataChangedList);
				this.changedlist.setItems(this.changedData);
				this.changedlist.setVisible(true);
			}
		}

		public Button getCheckBtn() {
			return this.checkBtn;
		}
	}

	/**
	 * Shows SQL statements as editable text and can copy that text to the system clipboard.
	 */
	class ViewSqlDialog extends Dialog {
		private List<String> statements;
		private Text sqlText;
		private Clipboard clipboard;

		protected ViewSqlDialog(Shell parentShell, List<String> statements) {
			super(parentShell);
			this.statements = statements;
		}

		protected Point getInitialSize() {
			return new Point(600, 700);
		}

		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText("View SQL");
		}

		/**
		 * Joins the statements one per line and adds ";" to each one that does not end in "go".
		 * For example, ["create table t", "go"] becomes "create table t;\ngo\n". A null list gives
		 * an empty text area.
		 */
		protected Control createDialogArea(Composite parentcomp) {
			StringBuffer sql = new StringBuffer();
			if (this.statements != null) {
				for (int i = 0; i < this.statements.size(); i++) {
					String tmpsql = (String) this.statements.get(i);
					sql.append((String) this.statements.get(i));
					if (!tmpsql.endsWith("go")) {
						sql.append(";");
					}
					sql.append("\n");
				}
			}
			Composite parent = (Composite) super.createDialogArea(parentcomp);
			this.sqlText = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
			this.sqlText.setLayoutData(new GridData(GridData.FILL_BOTH));
			this.sqlText.setText(sql.toString());

			return this.sqlText;
		}

		protected void createButtonsForButtonBar(Composite parent) {
			// With CANCEL_ID, Close falls through to the default cancel handling.
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, true);
			// BUTTONID is a custom ID, so presses of this button reach buttonPressed without
			// triggering Dialog's default OK or cancel handling.
			createButton(parent, this.BUTTONID, "Copy to ClipBoard", false);
		}

		int BUTTONID = 40000;

		/**
		 * Copies whatever the text box holds at the moment, including any edits the user has made,
		 * as plain text. A new Clipboard is created on each press.
		 */
		protected void buttonPressed(int buttonId) {
			if (buttonId == this.BUTTONID) {
				this.clipboard = new Clipboard(getParentShell().getDisplay());
				this.clipboard.setContents(new Object[] { this.sqlText.getText() },
						new Transfer[] { TextTransfer.getInstance() });
				new MessageDialog(getParentShell(), "", null, "Copy successfully", MessageDialog.NONE, new String[] { "Ok" }, 0)
						.open();
			} else {
				super.buttonPressed(buttonId);
			}
		}
	}
}

/*
 * Drives the ER model editor as a user would, in a real SWT shell, against a fresh copy of
 * sample.smartmapperermodel for each test. Tests find widgets through find and its helpers, which
 * walk the widget tree by label, text or tooltip. They fire selection, focus or mouse events, call
 * flush so the editor's listeners react, then assert on the EMF model reached through the editor's
 * WorkingCopy. withDialogs answers modal dialogs while the action that opened them blocks,
 * recording their texts. storagesPage starts a local JMS broker, and syncWithDatabase needs the
 * MySQL database ModelJobsTest creates.
 */
package com.tibco.bw.sharedresource.smartmapper.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tibco.amf.model.sharedresource.jndi.JndiPackage;
import com.tibco.amf.model.sharedresource.jndi.NamedResource;
import com.tibco.bw.sharedresource.common.design.forms.AbstractSREditor;
import com.tibco.bw.sharedresource.common.design.wizard.SharedResourceWizard;
import com.tibco.bw.sharedresource.jdbc.design.SRDataActivator;
import com.tibco.bw.sharedresource.smartmapper.design.actions.AddStorageServiceAction;
import com.tibco.bw.sharedresource.smartmapper.design.actions.CollapseAction;
import com.tibco.bw.sharedresource.smartmapper.design.actions.SortAction;
import com.tibco.bw.sharedresource.smartmapper.design.details.JDBCService_ConnectionTester;
import com.tibco.bw.sharedresource.smartmapper.design.wizard.ermodel.ERModelSharedResourceEditor;
import com.tibco.bw.sharedresource.smartmapper.model.helper.Messages;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.AdapterService;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Application;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ApplicationFolder;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ERModel;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Entity;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.JdbcService;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.KeyPart;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Participant;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationship;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.XmlFileService;
import com.tibco.xpd.resources.WorkingCopy;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.apache.activemq.broker.BrokerService;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The editor jobs, run as the example runs them: the ER model editor in an SWT window (needs a
 * display, e.g. xvfb-run). Buttons are pressed and fields typed through SWT events.
 */
public class EditorJobsTest {

	Display display;
	Shell shell;
	File file;
	ERModelSharedResourceEditor editor;
	/**
	 * Holds the texts of every dialog withDialogs saw during one test; it grows across calls until
	 * cleared.
	 */
	final List<String> dialogTexts = new ArrayList<String>();

	@Before
	public void open() throws Exception {
		display = Display.getDefault();
		shell = new Shell(display);
		// The mouse positions in syncWithDatabase are offsets from this shell's centre.
		shell.setSize(1200, 800);
		// A new temp directory per test keeps one test's saves from reaching another; the sample
		// is read from the working directory.
		file = Files.createTempDirectory("design").resolve("Sample.smartmapperermodel").toFile();
		Files.copy(Path.of("sample.smartmapperermodel"), file.toPath());
		editor = ERModelEditorExample.open(shell, file);
		shell.open();
		// Runs the events queued while the editor was built, so the pages are laid out before a
		// test looks for controls.
		flush();
	}

	@After
	public void close() {
		// The editor is disposed before the shell that holds its controls.
		editor.dispose();
		shell.dispose();
	}

	/**
	 * Returns the configuration the editor edits in memory, so asserts see changes without a save.
	 */
	ERModel model() {
		WorkingCopy wc = editor.getAdapter(WorkingCopy.class);
		return (ERModel) ((NamedResource) wc.getRootElement()).getConfiguration();
	}

	void flush() {
		// readAndDispatch returns false once the queue is empty, so this handles every pending
		// event and returns without sleeping; timers not yet due stay queued.
		while (display.readAndDispatch()) {
		}
	}

	/**
	 * Collects the root first, then each child subtree in getChildren order, so "first" in find
	 * means first in this depth-first order.
	 */
	static List<Control> controls(Control root, List<Control> all) {
		all.add(root);
		if (root instanceof Composite) {
			for (Control c : ((Composite) root).getChildren()) {
				controls(c, all);
			}
		}
		return all;
	}

	/** The first visible control of the type that passes the test, after the label (if given). */
	<T extends Control> T find(Control root, String afterLabel, Class<T> type, Predicate<T> test) {
		// With no label, every control qualifies from the start. The label itself is never
		// returned, and the match may sit in another composite as long as it comes later in
		// traversal order. For example, find(page, Messages.JDBCSERVICE_DATABASE, Combo.class, c
		// -> true) returns the first visible combo after that label.
		boolean seen = afterLabel == null;
		for (Control c : controls(root, new ArrayList<Control>())) {
			if (c.isVisible() && c instanceof Label && ((Label) c).getText().equals(afterLabel)) {
				seen = true;
			} else if (seen && c.isVisible() && type.isInstance(c) && test.test(type.cast(c))) {
				return type.cast(c);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " after " + afterLabel);
	}

	Button button(Control root, String text) {
		// Matches a button by its text or by its tooltip text.
		return find(root, null, Button.class, b -> text.equals(b.getText()) || text.equals(b.getToolTipText()));
	}

	void click(Button b) {
		// notifyListeners does not toggle a check box as a real click would, so the state is
		// flipped first; other buttons only get the event.
		if ((b.getStyle() & SWT.CHECK) != 0) {
			b.setSelection(!b.getSelection());
		}
		b.notifyListeners(SWT.Selection, new Event());
		flush();
	}

	void tab(Control root, String text) {
		for (Control c : controls(root, new ArrayList<Control>())) {
			if (c instanceof CTabFolder && c.isVisible()) {
				for (CTabItem item : ((CTabFolder) c).getItems()) {
					if (item.getText().equals(text)) {
						((CTabFolder) c).setSelection(item);
						flush();
						return;
					}
				}
			}
		}
		throw new AssertionError("no tab " + text);
	}

	/**
	 * indexOf gives -1 for a missing item and select ignores it, leaving the old selection, yet
	 * the event is still sent.
	 */
	void choose(Combo combo, String item) {
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
		flush();
	}

	/**
	 * setText sends SWT.Modify, which is enough for fields bound on modify. Fields that commit on
	 * focus loss need focus events sent by hand, as in entityRenameRetargetsItsParticipants.
	 */
	void type(Text text, String value) {
		text.setText(value);
		flush();
	}

	/**
	 * The add buttons select the element they create, so tests read it back from here.
	 */
	Object selected(TreeViewer tree) {
		return ((IStructuredSelection) tree.getSelection()).getFirstElement();
	}

	/** Runs the action while every new dialog is handed to the handler once (texts recorded). */
	void withDialogs(Consumer<Shell> handler, Runnable action) {
		// The main shell is marked as seen, so it is never passed to the handler.
		List<Shell> seen = new ArrayList<Shell>();
		seen.add(shell);
		// A one-element array lets the anonymous Runnable read a flag that the finally block
		// changes.
		boolean[] on = { true };
		Runnable poll = new Runnable() {
			public void run() {
				if (!on[0]) {
					return;
				}
				// The poll reschedules itself before handling, so polling goes on while a handler
				// runs a nested modal loop. Timers only fire while an event loop runs, which here
				// is the dialog's own loop inside action.
				display.timerExec(100, this);
				for (Shell s : display.getShells()) {
					if (s.isVisible() && !seen.contains(s)) {
						seen.add(s);
						for (Control c : controls(s, new ArrayList<Control>())) {
							if (c instanceof Label || c instanceof Text) {
								dialogTexts.add(c instanceof Label ? ((Label) c).getText() : ((Text) c).getText());
							}
						}
						// The handler must close or finish the dialog, or action never returns.
						handler.accept(s);
					}
				}
			}
		};
		display.timerExec(100, poll);
		try {
			action.run();
		} finally {
			// Stops the poll at its next tick even when action throws.
			on[0] = false;
		}
	}

	@Test
	public void applicationsPage() throws Exception {
		Control page = editor.getApplications().getPartControl();
		TreeViewer tree = editor.getApplications().getTreeViewer();
		// An empty selection makes the new folder a top-level item.
		tree.setSelection(StructuredSelection.EMPTY);
		click(button(page, "Add Application Folder"));
		ApplicationFolder folder = (ApplicationFolder) selected(tree);
		click(button(page, "Add Application"));
		Application app = (Application) selected(tree);
		click(button(page, "Add Entity"));
		Entity entity = (Entity) selected(tree);
		// Default names count from 1, and the new application lands in the folder selected just
		// before.
		assertEquals("Folder1", folder.getName());
		assertEquals("Application1", app.getName());
		assertSame(folder, app.eContainer());
		assertEquals("Entity1", entity.getName());
		// A new entity starts with one key part.
		assertEquals(1, entity.getKeyParts().size());

		// key parts: add, move the new one up, delete it, then make the entity managed
		tab(page, "Schema");
		click(button(page, "add"));
		// The new key part is appended at index 1 and selected, so up moves it to index 0.
		KeyPart added = entity.getKeyParts().get(1);
		click(button(page, "up"));
		assertSame(added, entity.getKeyParts().get(0));
		click(button(page, "remove"));
		assertFalse(entity.getKeyParts().contains(added));
		tab(page, "Configuration");
		// The first button after this label is the check box; click flips it from the new entity's
		// false to true.
		click(find(page, Messages.ENTITY_TIBCO_MANAGED_ENTITY, Button.class, b -> true));
		assertTrue(entity.isTIBCO_Managed_Entity());
		assertEquals(1, entity.getKeyParts().size());

		// an entity under a root-level application, then removed again
		Application crm = model().getApplicationByName("CRM");
		tree.setSelection(new StructuredSelection(crm));
		click(button(page, "Add Entity"));
		Entity second = (Entity) selected(tree);
		assertSame(crm, second.eContainer());
		click(button(page, "Remove"));
		assertFalse(crm.getEntity().contains(second));

		// After sorting, CRM from the sample is the first top-level item.
		new SortAction(tree, "sort", null).run();
		assertEquals("CRM", ((Application) tree.getTree().getItem(0).getData()).getName());
		tree.expandAll();
		new CollapseAction(tree, "collapse").run();
		assertEquals(0, tree.getExpandedElements().length);

		// Saves to the file, then reads it back through a new WorkingCopy to check that the folder
		// and the managed flag were written.
		editor.doSave(null);
		ERModel saved = (ERModel) ((NamedResource) new WorkingCopy(file).getRootElement()).getConfiguration();
		assertEquals("Application1", saved.getAppFolderAllForGenerator().get(0).getApplication().get(0).getName());
		assertTrue(saved.getEntityByName("Entity1").isTIBCO_Managed_Entity());
	}

	@Test
	public void entityRenameRetargetsItsParticipants() {
		// Participant 0 is renamed Buyer but keeps pointing at entity Customer. Participant 1
		// takes the name Customer while pointing elsewhere, so the rename must follow the Entity
		// field, not the participant name.
		Participant buyer = model().getRelationshipByName("CustomerXRef").getParticipant().get(0);
		buyer.setName("Buyer");
		Participant other = model().getRelationshipByName("CustomerXRef").getParticipant().get(1);
		other.setName("Customer"); // entity Account
		editor.getApplications().getTreeViewer().setSelection(new StructuredSelection(model().getEntityByName("Customer")));
		flush();
		Text name = find(editor.getApplications().getPartControl(), Messages.ERMODEL_NAME, Text.class, t -> t.getText().equals("Customer"));
		// The name field commits on focus loss, so FocusIn, typing and FocusOut are sent in that
		// order.
		name.notifyListeners(SWT.FocusIn, new Event());
		type(name, "Client");
		name.notifyListeners(SWT.FocusOut, new Event());
		flush();
		// Only the participant whose Entity held Customer is retargeted; participant names are
		// left untouched.
		assertEquals("Client", buyer.getEntity());
		assertEquals("Buyer", buyer.getName());
		assertEquals("Account", other.getEntity());
	}

	@Test
	public void relationshipsPage() {
		editor.setActivePage("Relationships");
		flush();
		Control page = editor.getRelationships().getPartControl();
		TreeViewer tree = editor.getRelationships().getRelationshipsDetailBlock().getTreeViewer();
		tree.setSelection(StructuredSelection.EMPTY);
		click(button(page, "Add Relationship"));
		// A new relationship starts as an identity relationship, which takes all three
		// participants added below.
		Relationship identity = (Relationship) selected(tree);
		assertTrue(identity.isIdentity());
		for (int i = 0; i < 3; i++) {
			click(button(page, "Add Participant"));
		}
		assertEquals(3, identity.getParticipant().size());

		// the last participant's entity, picked with "..." among the entities of the project's ER models
		Participant participant = (Participant) selected(tree);
		// The "..." button opens a modal entity chooser. The handler picks row 2, Ticket in the
		// sample, and presses OK, which sets both the participant's name and its entity.
		withDialogs(s -> {
			if ("Select an Entity".equals(s.getText())) {
				Table list = find(s, null, Table.class, t -> true);
				assertEquals("Ticket", list.getItem(2).getText());
				list.setSelection(2);
				list.notifyListeners(SWT.Selection, new Event());
				click(button(s, "OK"));
			}
		}, () -> click(button(page, "...")));
		assertEquals("Ticket", participant.getName());
		assertEquals("Ticket", participant.getEntity());

		tree.setSelection(StructuredSelection.EMPTY);
		click(button(page, "Add Relationship"));
		Relationship association = (Relationship) selected(tree);
		choose(find(page, Messages.RELATIONSHIP_RELATIONSHIP_TYPE, Combo.class, c -> true), "Association");
		assertEquals("association", association.getRelationship_Type());
		for (int i = 0; i < 3; i++) {
			click(button(page, "Add Participant"));
		}
		// An association stops at two participants, so the third Add Participant adds nothing.
		assertEquals(2, association.getParticipant().size());

		tree.setSelection(new StructuredSelection(identity));
		click(button(page, "Remove"));
		// Removal is checked by a name lookup on the model.
		assertNull(model().getRelationshipByName(identity.getName()));
	}

	@Test
	public void storagesPage() throws Exception {
		editor.setActivePage("Storages");
		flush();
		Control page = editor.getStores().getPartControl();
		TreeViewer tree = editor.getStores().getStoragesDetailBlock().getTreeViewer();
		click(button(page, "Add JDBC Service"));
		JdbcService jdbc = (JdbcService) selected(tree);
		tab(page, "JDBC Settings");
		Combo database = find(page, Messages.JDBCSERVICE_DATABASE, Combo.class, c -> true);
		choose(database, "MySQL");
		// Choosing a database fills in its driver class; choosing the placeholder entry clears it
		// to an empty string.
		assertEquals("com.mysql.jdbc.Driver", jdbc.getJDBC_Driver_Class());
		choose(database, "Select a database");
		assertEquals("", jdbc.getJDBC_Driver_Class());
		tab(page, "Caching");
		Spinner maxEntries = find(page, Messages.JDBCSERVICE_MAXNUMBEROFENTRIES, Spinner.class, t -> true);
		// setSelection sends no event, so the Selection listener is fired by hand to push 777 into
		// the model.
		maxEntries.setSelection(777);
		maxEntries.notifyListeners(SWT.Selection, new Event());
		flush();
		// eGet returns an Integer here, which equals the boxed 777.
		assertEquals(777, jdbc.eGet(SmartmapperPackage.Literals.JDBC_SERVICE__MAX_NUMBER_OF_ENTRIES));

		click(button(page, "Add File Service"));
		XmlFileService xml = (XmlFileService) selected(tree);
		type(find(page, Messages.XMLFILESERVICE_DATAFILE, Text.class, t -> true), "/tmp/data.xml");
		assertEquals("/tmp/data.xml", xml.getDataFile());

		// The adapter service is added by running the action directly rather than through a
		// button.
		new AddStorageServiceAction(editor.getAdapter(WorkingCopy.class), tree,
				AddStorageServiceAction.SERVICE_TYPE.ADAPTER).run();
		flush();
		AdapterService adapter = (AdapterService) selected(tree);
		Combo transport = find(page, "Transport Type:", Combo.class, c -> true);
		// The combo items follow AdapterService.TRANSPORT_TYPE, so item 2 stores
		// TRANSPORT_TYPE[2].
		choose(transport, transport.getItem(2));
		assertEquals(AdapterService.TRANSPORT_TYPE[2], adapter.getTransportType());
		tab(page, "Transport");
		type(find(page, "Queue:", Text.class, t -> true), "queue.sync");
		assertEquals("queue.sync", adapter.eGet(SmartmapperPackage.Literals.ADAPTER_SERVICE__JMS_QUEUE));

		// Test Connection without JNDI: a local broker answers, then nothing listens on its port
		int port;
		// Binding port 0 yields a free port; the socket is closed again so the broker can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		BrokerService broker = new BrokerService();
		// With no persistence and no JMX, the broker writes no data store and registers no
		// management beans.
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://127.0.0.1:" + port);
		broker.start();
		type(find(page, "Provider URL:", Text.class, t -> true), "tcp://127.0.0.1:" + port);
		// Every dialog is closed after its texts are recorded, so the test sees the outcome
		// message.
		withDialogs(Shell::close, () -> click(button(page, "Test Connection")));
		assertTrue(dialogTexts.toString(), dialogTexts.contains("Connection successfully"));
		broker.stop();
		// Cleared so the earlier success text cannot satisfy the next check.
		dialogTexts.clear();
		// With the broker stopped, nothing listens on the port, and the editor reports its failure
		// text.
		withDialogs(Shell::close, () -> click(button(page, "Test Connection")));
		assertTrue(dialogTexts.toString(), dialogTexts.contains("fail to connect to database"));
		// Three services are expected after the three additions above.
		assertEquals(3, model().getService().size());
	}

	@Test
	public void singleObjectWizardsAndEditors() throws Exception {
		// Twelve kinds are checked; ERModel and AdapterService are not in the list.
		String[] kinds = { "Applications", "ApplicationFolder", "Application", "Entity", "KeyPart", "Relationships",
				"RelationshipFolder", "Relationship", "Participant", "Storages", "JdbcService", "XmlFileService" };
		// setAccessible lets the test call both methods whatever their access.
		Method create = SharedResourceWizard.class.getDeclaredMethod("createConfigurationModelInstance");
		Method extension = SharedResourceWizard.class.getDeclaredMethod("getFileExtension");
		create.setAccessible(true);
		extension.setAccessible(true);
		for (String kind : kinds) {
			// Class names follow the kind: for example, Entity gives package wizard.entity with
			// EntityWizard and EntitySharedResourceEditor.
			String pkg = "com.tibco.bw.sharedresource.smartmapper.design.wizard." + kind.toLowerCase() + "." + kind;
			SharedResourceWizard wizard = (SharedResourceWizard) Class.forName(pkg + "Wizard").getConstructor().newInstance();
			EObject object = (EObject) create.invoke(wizard);
			assertEquals(kind, object.eClass().getName());

			NamedResource root = JndiPackage.createNamedResource();
			root.setConfiguration(object);
			// Each kind's file goes next to the sample copy, with the extension its wizard
			// reports.
			File f = new File(file.getParentFile(), "new." + extension.invoke(wizard));
			Resource resource = WorkingCopy.createResourceSet().createResource(URI.createFileURI(f.getPath()));
			resource.getContents().add(root);
			resource.save(WorkingCopy.options());

			Shell s = new Shell(display);
			AbstractSREditor e = ERModelEditorExample.open(s, f,
					(AbstractSREditor) Class.forName(pkg + "SharedResourceEditor").getConstructor().newInstance());
			s.open();
			flush();
			// Applications, Relationships and Storages have only containments and no supertype, so
			// they have no attributes and only their page is checked.
			if (object.eClass().getEAllAttributes().isEmpty()) {
				assertNotNull(e.getActivePageInstance().getPartControl());
				s.dispose();
				continue;
			}
			// The first editable, enabled text field gets "true". The check passes if any
			// attribute then prints as "true", which covers string and boolean fields alike.
			type(find(s, null, Text.class, t -> t.getEditable() && t.isEnabled()), "true");
			EObject edited = ((NamedResource) e.getAdapter(WorkingCopy.class).getRootElement()).getConfiguration();
			boolean bound = false;
			for (EAttribute a : edited.eClass().getEAllAttributes()) {
				// String.valueOf turns an unset string's null into "null", so an unset string
				// never matches.
				bound |= String.valueOf(edited.eGet(a)).equals("true");
			}
			assertTrue(kind + " binds its first field", bound);
			s.dispose();
		}
	}

	@Test
	public void jdbcServiceReplicationAllCanBeSet() throws Exception {
		// A new JdbcService has every feature unset, so AS_ReplicationAll reads false before the
		// click.
		NamedResource root = JndiPackage.createNamedResource();
		root.setConfiguration(com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperFactory.eINSTANCE.createJdbcService());
		File f = new File(file.getParentFile(), "rep.jdbcserviceResource");
		Resource resource = WorkingCopy.createResourceSet().createResource(URI.createFileURI(f.getPath()));
		resource.getContents().add(root);
		resource.save(WorkingCopy.options());
		Shell s = new Shell(display);
		AbstractSREditor e = ERModelEditorExample.open(s, f,
				new com.tibco.bw.sharedresource.smartmapper.design.wizard.jdbcservice.JdbcServiceSharedResourceEditor());
		s.open();
		flush();
		click(find(s, Messages.JDBCSERVICE_AS_REL_CAPACITY, Button.class, b -> true)); // the control after the capacity row
		assertEquals(true, ((NamedResource) e.getAdapter(WorkingCopy.class).getRootElement()).getConfiguration()
				.eGet(SmartmapperPackage.Literals.JDBC_SERVICE__AS_REPLICATION_ALL));
		s.dispose();
	}

	@Test
	public void syncWithDatabase() throws Exception {
		// createDatabase returns the JDBC URL of a new MySQL schema named xref_design.
		String url = ModelJobsTest.createDatabase("xref_design");
		JDBCService_ConnectionTester tester = new JDBCService_ConnectionTester("com.mysql.cj.jdbc.Driver",
				ModelJobsTest.USER, ModelJobsTest.PASSWORD, url, "10");
		// Set before synchSchema runs, so the property is in place when the sync needs a driver.
		System.setProperty(SRDataActivator.DRIVER_FOLDER_KEY, ModelJobsTest.driverFolder().toString());
		WorkingCopy wc = editor.getAdapter(WorkingCopy.class);
		// Every shell is closed after it is handled: the sync dialog after Generate SQL and
		// Perform Sync, and any message box as it appears.
		withDialogs(s -> {
			if ("Synchronize ER Model".equals(s.getText())) {
				tab(s, "Sync To DB");
				click(button(s, "Generate SQL"));
				click(button(s, "Perform Sync"));
			}
			s.close();
		}, () -> tester.synchSchema(model(), "MySQL", shell, wc, editor.getApplications().getApplicationsDetailBlock()));
		assertTrue(dialogTexts.toString(), dialogTexts.contains("Sync successfully"));
		assertTrue(dialogTexts.toString(), dialogTexts.stream().anyMatch(t -> t.toLowerCase().contains("create table")));
		// Table names are compared lower-cased; two tables whose names start with map_customer are
		// expected.
		assertEquals(2L, ((Number) ModelJobsTest.query(url, "select count(*) from information_schema.tables"
				+ " where table_schema = 'xref_design' and lower(table_name) like 'map_customer%'")).longValue());

		// reload: an application only the database still has comes back into the model
		model().getApplications().getApplication().remove(model().getApplicationByName("ERP"));
		withDialogs(s -> {
			if ("Synchronize ER Model".equals(s.getText())) {
				tab(s, "Reload From DB");
				// This is scheduled before Perform Reload is clicked, because that click does not
				// return until the question is answered. The posted move, press and release land
				// at fixed offsets from the main shell's centre.
				display.timerExec(1000, () -> { // clicks Yes in the native question box, centred on the shell
					Rectangle r = shell.getBounds();
					for (int type : new int[] { SWT.MouseMove, SWT.MouseDown, SWT.MouseUp }) {
						Event mouse = new Event();
						mouse.type = type;
						mouse.button = 1;
						mouse.x = r.x + r.width / 2 + 164;
						mouse.y = r.y + r.height / 2 + 47;
						display.post(mouse);
					}
				});
				click(button(s, "Perform Reload"));
			}
			s.close();
		}, () -> tester.synchSchema(model(), "MySQL", shell, wc, editor.getApplications().getApplicationsDetailBlock()));
		assertTrue(dialogTexts.toString(), dialogTexts.contains("Reload successfully"));
		// ERP is back in the model after the reload.
		assertNotNull(model().getApplicationByName("ERP"));
	}
}

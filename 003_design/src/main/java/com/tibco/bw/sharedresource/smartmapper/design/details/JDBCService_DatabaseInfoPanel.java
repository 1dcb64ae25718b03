/*
 * Builds a JDBC settings section for a JdbcService editor, binds its fields to the model, and
 * tests a database connection or syncs an ER model against the database. createDBInfo lays out the
 * widgets, initalBinding then ties each created field to its JdbcService feature, and callers wire
 * the exposed buttons to testConnectionUI or synchSchema. Both of those read connection settings
 * from the model, letting module property values override them, and poll a background connection
 * attempt under a cancellable progress dialog. Results travel back through the shared PassData
 * holder, whose volatile fields are written by worker threads and read on the calling thread once
 * the dialog closes.
 */
package com.tibco.bw.sharedresource.smartmapper.design.details;

import com.tibco.bw.core.design.resource.util.EncryptionService;
import com.tibco.bw.design.field.BWFieldFactory;
import com.tibco.bw.design.field.PasswordField;
import com.tibco.bw.design.field.SRAttributeBindingField;
import com.tibco.bw.design.field.viewer.CustomComboViewer;
import com.tibco.bw.design.propertysection.BWBindingManager;
import com.tibco.bw.design.util.ModelHelper;
import com.tibco.bw.design.util.PropertyTypeQnameConstants;
import com.tibco.bw.sharedresource.smartmapper.design.block.ApplicationsDetailBlock;
import com.tibco.bw.sharedresource.smartmapper.model.helper.Messages;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ERModel;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.JdbcService;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage;
import com.tibco.neo.svar.svarmodel.SubstitutionBinding;
import com.tibco.xpd.resources.WorkingCopy;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Holds no widgets until createDBInfo runs, so the getters and initalBinding see null fields
 * before then.
 */
public class JDBCService_DatabaseInfoPanel {

	/**
	 * Created only when showERModel is true; the text is disabled and read-only, so the user
	 * cannot type an ER model into it.
	 */
	private Text erModelText;
	private SRAttributeBindingField erModelAttribute;
	private Button selectERModelButton;
	
	/**
	 * Offers an empty entry plus three database names; choosing one rewrites the driver and URL
	 * texts and clears user and password.
	 */
	protected CustomComboViewer database;
	
	protected Text driverClassText;
	protected SRAttributeBindingField driverClassAttribute;

	protected Text urlText;
	protected SRAttributeBindingField urlAttribute;
	
	protected Text userText;
	protected SRAttributeBindingField userAttribute;

	protected PasswordField passwordField;
	protected SRAttributeBindingField passwordAttribute;

	/**
	 * Both spinners hold integer settings and are bound as integer primitives.
	 */
	protected Spinner poolSizeText;
	protected SRAttributeBindingField poolSizeAttribute;

	protected Spinner timeoutText;
	protected SRAttributeBindingField timeoutAttribute;

	private Composite parentComposite;
	private Composite sectionClient;
	private FormToolkit toolkit;
	private WorkingCopy workingCopy;
	/**
	 * Read by createDBInfo to pick a three- or two-column grid and by initalBinding, so it must be
	 * set before both.
	 */
	private boolean showERModel;
	/**
	 * Passed through to the connection tester during a schema sync.
	 */
	private ApplicationsDetailBlock applicationsDetailBlock;
	
	/**
	 * Neither button gets a listener here; callers reach them through getTestconBtn and
	 * getSyncBtn.
	 */
	private Button testConnectionButton;
	private Button syncButton;
	
	public JDBCService_DatabaseInfoPanel(Composite composite, FormToolkit toolkit, WorkingCopy workingCopy, ApplicationsDetailBlock block) {
		this.parentComposite = composite;
		this.toolkit = toolkit;
		this.workingCopy = workingCopy;
		this.applicationsDetailBlock = block;		
	}

	/**
	 * Returns this so it can be chained before createDBInfo, which reads the flag while laying
	 * out.
	 */
	public JDBCService_DatabaseInfoPanel setShowERModel(boolean showERModel){
		this.showERModel = showERModel;
		return this;
	}
	
	/**
	 * Each row is a label then a field; with the ER model shown, a hidden empty label ends each
	 * later row so it fills the third grid column that the ER model row uses for its select
	 * button.
	 */
	public void createDBInfo() {
		Section section = toolkit.createSection(parentComposite, Section.TITLE_BAR
				| Section.EXPANDED);
		section.marginHeight=5;
		GridData fd = new GridData(GridData.FILL_HORIZONTAL);
		fd.horizontalSpan = 2;
		section.setLayoutData(fd);
		section.setText("JDBC Settings");
		section.setDescription("JDBC Settings");
		sectionClient = toolkit.createComposite(section, SWT.NONE);
		section.setClient(sectionClient);

		if(showERModel){
			// Three columns: label, field and the select button.
			sectionClient.setLayout(new GridLayout(3, false));
			toolkit.createLabel(sectionClient, Messages.JDBCSERVICE_ERMODEL);
			
			this.erModelText = BWFieldFactory.getInstance().createTextBox(sectionClient);
			erModelText.setEnabled(false);
			erModelText.setEditable(false);
			erModelAttribute = BWFieldFactory.getInstance().createSRAttributeBindingField(sectionClient, erModelText, PropertyTypeQnameConstants.STRING_PRIMITIVE);
			
			this.selectERModelButton = BWFieldFactory.getInstance().createButton(sectionClient, "...", "Select ER Model", null);
			
		}else{
			sectionClient.setLayout(new GridLayout(2, false));
		}
		
		toolkit.createLabel(sectionClient, Messages.JDBCSERVICE_DATABASE);

		database = BWFieldFactory.getInstance().createComboViewer(sectionClient);
		database.setContentProvider(new ArrayContentProvider());
		database.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				// Both the empty string and null show a prompt instead of blank text.
				if ("".equals(element) || element == null) {
					return "Select a database";
				}
				return element.toString();
			}
		});
		// The leading empty entry lets the user go back to no database, which clears the driver
		// and URL in the listener below.
		database.setInput(new String[] { "", "MySQL", "Oracle", "SQLServer" });

		if(showERModel){
			toolkit.createLabel(sectionClient,"").setVisible(false);
		}
		
		database.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection ss = (IStructuredSelection) event
						.getSelection();
				Object objSelectdObj = ss.getFirstElement();
				try {
					// Runs on every selection change, so typed user and password are lost whenever
					// the database changes; the password is cleared through the first child of the
					// password field.
					userText.setText("");
					((Text)passwordField.getChildren()[0]).setText("");
					// The empty entry clears the driver and URL.
					if ("".equals(objSelectdObj)) {
						driverClassText.setText("");
						urlText.setText("");
					} else if ("MySQL".equals(objSelectdObj)) {
						// The URL is a template; its angle-bracket placeholders are left for the
						// user to replace.
						driverClassText.setText("com.mysql.jdbc.Driver");
						urlText.setText("jdbc:mysql://<host>:<port#>/<db_instancename>");
					} else if ("Oracle".equals(objSelectdObj)) {
						driverClassText.setText("oracle.jdbc.OracleDriver");
						urlText.setText("jdbc:oracle:thin:@//<host>:<port#>/<db_instancename>");
					} else if ("SQLServer".equals(objSelectdObj)) {
						driverClassText.setText("com.microsoft.sqlserver.jdbc.SQLServerDriver");
						urlText.setText("jdbc:sqlserver://<host>:<port#>;databaseName=<db_instancename>");
					}
				} catch (Exception e) {
				}
			}
		});
		
		toolkit.createLabel(sectionClient, Messages.JDBCSERVICE_JDBC_DRIVER_CLASS);
		driverClassText = BWFieldFactory.getInstance().createTextBox(sectionClient);
		driverClassAttribute = BWFieldFactory.getInstance().createSRAttributeBindingField(sectionClient, driverClassText, PropertyTypeQnameConstants.STRING_PRIMITIVE);
		
		
		if(showERModel){
			toolkit.createLabel(sectionClient,"").setVisible(false);
		}
		
		toolkit.createLabel(sectionClient, Messages.JDBCSERVICE_JDBC_URL_STRING);
		urlText = BWFieldFactory.getInstance().createTextBox(sectionClient);
		urlAttribute = BWFieldFactory.getInstance().createSRAttributeBindingField(sectionClient, urlText, PropertyTypeQnameConstants.STRING_PRIMITIVE);
		
		if(showERModel){
			toolkit.createLabel(sectionClient,"").setVisible(false);
		}
		
		toolkit.createLabel(sectionClient, Messages.JDBCSERVICE_USER);
		userText = BWFieldFactory.getInstance().createTextBox(sectionClient);
		userAttribute = BWFieldFactory.getInstance().createSRAttributeBindingField(sectionClient, userText, PropertyTypeQnameConstants.STRING_PRIMITIVE);
		
		
		if(showERModel){
			toolkit.createLabel(sectionClient,"").setVisible(false);
		}
		
		toolkit.createLabel(sectionClient, Messages.JDBCSERVICE_PASSWORD);
		passwordField =  BWFieldFactory.getInstance().createPasswordField(sectionClient);
	    passwordAttribute =  BWFieldFactory.getInstance().createSRAttributeBindingField(sectionClient,passwordField,PropertyTypeQnameConstants.PASSWORD_PRIMITIVE);
	
		if(showERModel){
			toolkit.createLabel(sectionClient,"").setVisible(false);
		}
		
		// Connection Pool Size
		toolkit.createLabel(sectionClient, Messages.JDBCSERVICE_CONNECTION_POOL_SIZE);
		
		// Pool size spinner built with the bounds 0 and 2048 as passed to the factory.
		poolSizeText = BWFieldFactory.getInstance().createSpinner(sectionClient, 0, 2048);
		poolSizeAttribute = BWFieldFactory.getInstance().createSRAttributeBindingField(sectionClient, poolSizeText, PropertyTypeQnameConstants.INTEGER_PRIMITIVE);
		
		if(showERModel){
			toolkit.createLabel(sectionClient,"").setVisible(false);
		}
		
		// Timeout
		toolkit.createLabel(sectionClient, Messages.JDBCSERVICE_LOGIN_TIMEOUT);
		
		timeoutText = BWFieldFactory.getInstance().createSpinner(sectionClient, 0, 2048);
		// Caps the login timeout spinner at 300, whatever maximum the factory applied.
		timeoutText.setMaximum(300);
		timeoutAttribute = BWFieldFactory.getInstance().createSRAttributeBindingField(sectionClient, timeoutText, PropertyTypeQnameConstants.INTEGER_PRIMITIVE);
		
		if(showERModel){
			toolkit.createLabel(sectionClient,"").setVisible(false);
		}
		
		// Both buttons are created whether or not the ER model row is shown.
		this.testConnectionButton = BWFieldFactory.getInstance().createButton(sectionClient, "Test Connection", "Test Connection", null);
		this.syncButton = BWFieldFactory.getInstance().createButton(sectionClient, "Sync ER Model w/DB", "Sync ER Model w/DB", null);
		
		if(showERModel){
			toolkit.createLabel(sectionClient,"").setVisible(false);
		}
		
		// The link sits in its own one-column composite that spans two grid cells.
		Composite prefComposite = toolkit.createComposite(sectionClient);
		prefComposite.setLayout(new GridLayout(1, false));
		GridData linkCompositeGridData = new GridData();
		linkCompositeGridData.horizontalSpan = 2;

		prefComposite.setLayoutData(linkCompositeGridData);

		Hyperlink jdbcLink = toolkit.createHyperlink(prefComposite,"Click Here to Set Preferences",1);
		jdbcLink.addHyperlinkListener(new IHyperlinkListener() {

			public void linkExited(HyperlinkEvent e) {
			}

			public void linkEntered(HyperlinkEvent e) {
			}

			public void linkActivated(HyperlinkEvent e) {
				// Opens the workbench preferences dialog on the page with this id.
				PreferenceDialog dialog = PreferencesUtil
						.createPreferenceDialogOn(sectionClient.getShell(),
								"tibco.preference.bw.palettes.jdbc.preferencepage",
								null, null);
				dialog.open();
			}
		});
		
		// A hidden label and text box fill the grid cells that follow the link composite.
		new Label(sectionClient,SWT.NONE).setVisible(false);
		BWFieldFactory.getInstance().createTextBox(sectionClient).setVisible(false);
	}
	
	/**
	 * Null unless showERModel was set before createDBInfo.
	 */
	public Button getSelectERModelBtn(){
		return selectERModelButton;
	}

	public Text getErmodel(){
		return erModelText;
	}
	
	public Button getTestconBtn(){
		return testConnectionButton;
	}
	
	public Button getSyncBtn(){
		return syncButton;
	}
	
	/**
	 * Call after createDBInfo; each null check skips a field that was never created, and the ER
	 * model is bound only when its row was shown.
	 */
	protected void initalBinding(BWBindingManager bindingManager, EObject eObject) {
		
		if(showERModel && erModelAttribute != null){
			bindingManager.bind(erModelAttribute, eObject,SmartmapperPackage.Literals.JDBC_SERVICE__ER_MODEL);
		}
		
		if (database != null) {
			// The combo goes through a viewer binding rather than an attribute field binding.
			bindingManager.bindCustomViewer(database, eObject,SmartmapperPackage.Literals.JDBC_SERVICE__DATABASE);
		}
		
		if (driverClassAttribute != null) {
			bindingManager.bind(driverClassAttribute, eObject,SmartmapperPackage.Literals.JDBC_SERVICE__JDBC_DRIVER_CLASS);
		}

		if (urlAttribute != null) {
			bindingManager.bind(urlAttribute, eObject,SmartmapperPackage.Literals.JDBC_SERVICE__JDBC_URL_STRING);
		}

		if (userAttribute != null) {
			bindingManager.bind(userAttribute, eObject,SmartmapperPackage.Literals.JDBC_SERVICE__USER);
		}

		if (passwordAttribute != null) {
			bindingManager.bind(passwordAttribute, eObject,SmartmapperPackage.Literals.JDBC_SERVICE__PASSWORD);
		}

		if (poolSizeAttribute != null) {
			bindingManager.bind(poolSizeAttribute, eObject,SmartmapperPackage.Literals.JDBC_SERVICE__CONNECTION_POOL_SIZE);
		}

		if (timeoutAttribute != null) {
			bindingManager.bind(timeoutAttribute, eObject,SmartmapperPackage.Literals.JDBC_SERVICE__LOGIN_TIMEOUT);
		}
	}

	/**
	 * Carries one connection attempt's outcome across threads: data becomes a Boolean once the
	 * tester answers, exception holds any failure, cancel or timeout, and null in both means the
	 * attempt is still running.
	 */
	public static class PassData {
		protected volatile Object data;
		protected volatile Throwable exception;
		protected volatile boolean canceled;

		/**
		 * Resets the holder after a result has been read or shown.
		 */
		public synchronized void clear() {
			data = null;
			exception = null;
			canceled = false;
		}
	}

	/**
	 * Marks a user cancel so callers skip the error dialog.
	 */
	class UserCancelException extends RuntimeException {

		private static final long serialVersionUID = 9138399367907427526L;
		
		public UserCancelException(){
			
		}

	}

	/**
	 * Volatile because the field itself is replaced while the progress thread and the worker
	 * thread read it.
	 */
	volatile PassData passData = new PassData();

	/**
	 * Blocks until the progress dialog closes, then reports one of four outcomes: a cancel shows
	 * nothing, any other exception opens an error dialog with it as the cause, true a success
	 * message and false an error message. The holder is cleared afterwards in every case.
	 */
	public void testConnectionUI(JdbcService jdbcService) throws Exception {
		runConnectionWithProgress(jdbcService);
		Throwable throwable = passData.exception;
		if (throwable != null) {
			if (throwable instanceof UserCancelException) {
				
			} else {
				ErrorDialog.openError(
						sectionClient.getShell(),
						"Occur error",
						null,
						new Status(
								IStatus.ERROR,
								"com.tibco.bw.sharedresource.smartmapper.design",
								"fail to connect to database",
								throwable));
			}
			passData.exception = null;
		} else {
			// The success dialog appears only when testConnection returned true, and an error
			// dialog when it returned false.
			if(Boolean.TRUE.equals(passData.data)){
				MessageDialog dialog = new MessageDialog(sectionClient.getShell(),
						"Connect to Database", null,
						"Connect to database successfully",
						MessageDialog.NONE, new String[] { "Ok" }, 0);
				dialog.open();
			} else if (Boolean.FALSE.equals(passData.data)) {
				MessageDialog.openError(sectionClient.getShell(),
						"Connect to Database", "fail to connect to database");
			}
		}
		passData.clear();
	}
	
	/**
	 * Runs on the worker thread; writing either data or exception is what ends the polling loop.
	 */
	private boolean tryConnect(String driverString,String urlString, String userName, String password, String timeOut) {
		// The outcome goes to the PassData of the run that started this attempt.
		PassData target = passData;
		try {
			// A null or blank URL or driver becomes an exception instead of a connection attempt,
			// so it reaches the error dialog with that message.
			if (urlString == null || "".equals(urlString.trim()))
				throw new RuntimeException("url is null.");
			urlString = urlString.trim();
			if (driverString == null || "".equals(driverString.trim()))
				throw new RuntimeException("driver is null.");
			driverString = driverString.trim();
			
			JDBCService_ConnectionTester connectionTester = new JDBCService_ConnectionTester(driverString, userName, password, urlString, timeOut);
			if (connectionTester.testConnection()) {
				target.data = true;
				return true;
			} else {
				target.data = false;
				return false;
			}
		} catch (Exception e) {
			// A missing driver class is replaced by a new exception whose message gains " not
			// found.", e.g. "com.mysql.jdbc.Driver" becomes "com.mysql.jdbc.Driver not found.";
			// the new exception carries no cause.
			if (e instanceof ClassNotFoundException) {
				target.exception = new ClassNotFoundException(
						e.getMessage() + " not found.");
			} else {
				target.exception = e;
			}
			return false;
		}
	}
	
	/**
	 * Returns five strings in fixed order, driver, URL, user, password and timeout, which callers
	 * read by index 0 to 4, so the order of the adds must not change.
	 */
	private List<String> getConnectionSettings(JdbcService jdbcService){
		List<String> connectionSettings = new ArrayList<String>();
		
		String driverStr = jdbcService.getJDBC_Driver_Class();		

		String urlStr = jdbcService.getJDBC_URL_String();

		String userStr = jdbcService.getUser();
		String passwordStr = jdbcService.getPassword();
		// A stored non-empty password is decrypted; null or empty passes through unchanged.
		if( passwordStr!=null && !"".equals(passwordStr)){
			passwordStr = EncryptionService.INSTANCE.getEncryptor().decrypt(passwordStr);
		}
		
		// The integer timeout becomes text, e.g. 30 gives "30", matching the string form of module
		// property values.
		String timeoutStr = jdbcService.getLogin_Timeout()+"";
		
		// module property substitutions override the literal values
		EList<SubstitutionBinding> list = jdbcService.getSubstitutionBindings();
		for (Iterator<SubstitutionBinding> iterator = list.iterator(); iterator.hasNext();) {
			// A binding applies when its template equals a feature name, and its property name is
			// then looked up as a module property; when two bindings target one feature, the later
			// one wins.
			SubstitutionBinding binding = iterator.next();
			String name = binding.getPropName();
			String value =	binding.getTemplate();
			if(SmartmapperPackage.Literals.JDBC_SERVICE__JDBC_DRIVER_CLASS.getName().equals(value))
				driverStr=ModelHelper.INSTANCE.getModulePropertyValue(jdbcService, name);
			
			if(SmartmapperPackage.Literals.JDBC_SERVICE__JDBC_URL_STRING.getName().equals(value))
				urlStr=ModelHelper.INSTANCE.getModulePropertyValue(jdbcService, name);
			
			if(SmartmapperPackage.Literals.JDBC_SERVICE__USER.getName().equals(value))
				userStr=ModelHelper.INSTANCE.getModulePropertyValue(jdbcService, name);
			
			if(SmartmapperPackage.Literals.JDBC_SERVICE__PASSWORD.getName().equals(value)){
				passwordStr =ModelHelper.INSTANCE.getModulePropertyValue(jdbcService, name);
				// A substituted password is decrypted whenever it is non-null, empty included.
				if(passwordStr!=null){
					passwordStr = EncryptionService.INSTANCE.getEncryptor().decrypt(passwordStr);
				}
			}
			if(SmartmapperPackage.Literals.JDBC_SERVICE__LOGIN_TIMEOUT.getName().equals(value))
				timeoutStr=ModelHelper.INSTANCE.getModulePropertyValue(jdbcService, name);
		}
		
		connectionSettings.add(driverStr);
		connectionSettings.add(urlStr);
		connectionSettings.add(userStr);
		connectionSettings.add(passwordStr);
		connectionSettings.add(timeoutStr);
		
		return connectionSettings;
	}

	/**
	 * Reads settings on the calling thread, then runs a forked, cancellable runnable under a modal
	 * progress dialog; the runnable polls while a separate worker thread calls tryConnect.
	 */
	private void runConnectionWithProgress(JdbcService jdbcService) throws InvocationTargetException, InterruptedException{
		// A fresh holder each run keeps a result left from an earlier run from ending the new
		// polling loop at once.
		passData = new PassData();
		
		List<String> connectionSettings = getConnectionSettings(jdbcService);
		final String driverClass = connectionSettings.get(0);
		final String url = connectionSettings.get(1);
		final String userName = connectionSettings.get(2);
		final String password = connectionSettings.get(3);
		final String timeout = connectionSettings.get(4);
		
		IRunnableWithProgress progress = new IRunnableWithProgress() {
			public void run(final IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				// -1 is IProgressMonitor.UNKNOWN, so the bar shows no fixed amount of work.
				monitor.beginTask("Begin...", -1);
				monitor.setTaskName("Connecting to database...");
				final Thread thread = new Thread() {
					@Override
					public void run() {
						// The worker checks for a cancel once more, just before connecting.
						if (monitor.isCanceled()) {
							passData.exception = new UserCancelException();
							return;
						}
						tryConnect(driverClass, url, userName, password, timeout);
					}

				};
				// time counts milliseconds in 10 ms steps of the loop rather than wall-clock time,
				// so a slow pass makes the real wait longer.
				int time = 0;
				while (true) {
					// On cancel, waits 5 ms for the worker, interrupts it and ends the loop with
					// the cancel recorded.
					if (monitor.isCanceled()) {
						passData.exception = new UserCancelException();
						thread.join(5);
						thread.interrupt();
						break;
					}
					if (passData.data != null)
						break;
					if (passData.exception != null)
						break;
					// The worker starts once time reaches 1000, after 100 sleeps of 10 ms, so a
					// cancel in the first second never starts it, and joining the unstarted thread
					// returns at once.
					if (time == 1000) {

						thread.start();
					}
					try {
						// The limit is the timeout in seconds times 1000, checked against time. A
						// timeout of "30" gives 30000 ms, so the loop gives up after about 31
						// seconds in total, counting the one second before the worker starts.
						// A timeout of zero or less means no time limit, as for a JDBC login timeout.
						if (Integer.parseInt(timeout) > 0 && time > Integer.parseInt(timeout) * 1000) {
							// Same join-then-interrupt sequence as on cancel, but records a
							// timeout error that the caller shows in the error dialog.
							thread.join(5);
							thread.interrupt();
							passData.exception = new RuntimeException(
									"timeout exception");
							break;
						}
					} catch (NumberFormatException e) {
						// a non-numeric timeout means no time limit
					}
					// Checked again after the timeout test, so a result that arrived meanwhile
					// ends the loop before another sleep.
					if (passData.data != null)
						break;
					if (passData.exception != null)
						break;
					monitor.setTaskName("Connecting to database...");
					// time / 1000 is whole seconds, e.g. a time of 2500 shows 2.
					monitor.subTask(NLS.bind(
							"Elapsed times {0} secs.", (time / 1000)));
					monitor.worked(1);
					Thread.sleep(10);
					time += 10;
				}
				monitor.done();
			}
		};
		
		// Forks the runnable and allows cancel; the call returns once the polling loop has ended
		// and monitor.done has run.
		new ProgressMonitorDialog(sectionClient.getShell()).run(true, true, progress);
		
	}
	
	/**
	 * Connects first under the progress dialog; only an exception, a cancel or timeout included,
	 * stops the sync, and the holder is cleared before any dialog opens.
	 */
	protected void synchSchema(final ERModel erModel, final JdbcService jdbcService) throws Exception {
		
		runConnectionWithProgress(jdbcService);
		Throwable temp = passData.exception;
		passData.clear();
		if (temp != null) {
			if (temp instanceof UserCancelException) {
				
			} else {
				ErrorDialog.openError(
						sectionClient.getShell(),
						"Occur error",
						null,
						new Status(
								IStatus.ERROR,
								"com.tibco.bw.sharedresource.smartmapper.design",
								"fail to connect to database",
								temp));
			}
			return;
		}
		
		// Settings are read again from the model for the tester that performs the sync.
		List<String> connectionSettings = getConnectionSettings(jdbcService);
		final String driverClass = connectionSettings.get(0);
		final String url = connectionSettings.get(1);
		final String userName = connectionSettings.get(2);
		final String password = connectionSettings.get(3);
		final String timeout = connectionSettings.get(4);
		
		// The combo's current choice is passed as is; it may be the empty entry, or null when
		// nothing is selected.
		Object objSelectdObj = ((IStructuredSelection) database.getSelection()).getFirstElement();
		
		JDBCService_ConnectionTester connectionTester = new JDBCService_ConnectionTester(driverClass, userName, password, url, timeout);
		// Runs on the calling thread, outside any progress dialog.
		connectionTester.synchSchema(erModel, objSelectdObj, sectionClient.getShell(), workingCopy,applicationsDetailBlock);
		
	}
}

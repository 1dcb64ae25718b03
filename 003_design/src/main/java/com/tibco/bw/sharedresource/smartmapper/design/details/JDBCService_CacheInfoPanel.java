/*
 * Builds the "Caching" section of a form for a JdbcService model and runs its two cache actions:
 * writing an export file and testing an AS connection. createCacheInfo must run first, because it
 * creates the widgets, fills the two visibility groups and sets clientComposite, which every later
 * method uses. The cache type combo then switches between the local group and the remote group.
 * initalBinding ties each widget to its JdbcService feature. readAsSettings resolves the AS
 * settings, replacing literal values with module property values where a substitution binding
 * exists, and both exportAS and testASConnection read from it.
 */
package com.tibco.bw.sharedresource.smartmapper.design.details;

import com.tibco.bw.core.design.resource.util.EncryptionService;
import com.tibco.bw.design.field.BWFieldFactory;
import com.tibco.bw.design.field.SRAttributeBindingField;
import com.tibco.bw.design.field.viewer.CustomComboViewer;
import com.tibco.bw.design.propertysection.BWBindingManager;
import com.tibco.bw.design.util.ModelHelper;
import com.tibco.bw.design.util.PropertyTypeQnameConstants;
import com.tibco.bw.palette.smartmapper.common.cache.ASMetaspaceResource;
import com.tibco.bw.palette.smartmapper.common.cache.RelationshipASCache;
import com.tibco.bw.palette.smartmapper.common.xref.ServiceConstants;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;
import com.tibco.bw.sharedresource.smartmapper.design.utils.ERModelSchemaUtil;
import com.tibco.bw.sharedresource.smartmapper.design.utils.Utils;
import com.tibco.bw.sharedresource.smartmapper.design.xref.cache.export.ExportSpaceDefGenerator;
import com.tibco.bw.sharedresource.smartmapper.design.xref.cache.export.XMLWriter_SM;
import com.tibco.bw.sharedresource.smartmapper.model.helper.Messages;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ERModel;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.JdbcService;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage;
import com.tibco.neo.svar.svarmodel.SubstitutionBinding;

import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.internal.resources.XMLWriter;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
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
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Holds the cache widgets for one form section. Each field stays null until createCacheInfo runs,
 * which is why initalBinding checks every widget for null before binding it.
 */
public class JDBCService_CacheInfoPanel {
	protected Label enableCacheLabel;
	protected Button enableCache;

	protected Label cacheTypeLabel;
	protected CustomComboViewer cacheType;

	protected Label maxEntriesTextLabel;
	private Spinner maxEntriesSpinner;
	protected SRAttributeBindingField maxEntriesAttribute;

	protected Label cacheIntervalTextLabel;
	private Spinner cacheIntervalSpinner;
	protected SRAttributeBindingField cacheIntervalAttribute;
	/**
	 * AS Meta Name
	 * */
	protected Label metaNameLabel;
	private Text metaNameText;
	protected SRAttributeBindingField metaNameAttribute;
	/**
	 * AS Discovery Url
	 * */
	protected Label discoveryUrlLabel;
	private Text discoveryUrlText;
	protected SRAttributeBindingField discoveryUrlAttribute;
	/**
	 * AS Listen Url
	 * */
	protected Label listenUrlLabel;
	private Text listenUrlText;
	protected SRAttributeBindingField listenUrlAttribute;
	/**
	 * Capacity
	 * */
	protected Label capacityLabel;
	private Spinner capacitySpinner;
	protected SRAttributeBindingField capacityAttribute;
	/**
	 * Replication All
	 * */
	private Label replicationAllLabel;
	private Button replicationAllCheck;
	/**
	 * Distribution Role
	 * */
	private Label distributionRoleLabel;
	private CustomComboViewer distributionRoleViewer;
	private Button exportButton;
	private Button testConnectionButton;
	private Composite parentComposite;
	private Composite clientComposite;
	private FormToolkit formToolkit;

	/**
	 * Only stores the parent composite and toolkit; no widgets are created until createCacheInfo
	 * is called.
	 */
	public JDBCService_CacheInfoPanel(final Composite parent,FormToolkit formToolkit) {
		this.parentComposite = parent;
		this.formToolkit = formToolkit;
	}

	/**
	 * Builds the section with a two-column grid, so every label must be followed by exactly one
	 * control to keep each label and its control on the same row. The same pass fills
	 * localCacheControls and remoteCacheControls, which the cache type listener later shows or
	 * hides as two groups.
	 */
	protected void createCacheInfo() {
		final Section cacheSection = formToolkit.createSection(
				parentComposite, Section.TITLE_BAR | Section.EXPANDED);
		cacheSection.marginHeight = 5;
		// The section spans two columns of the parent's grid.
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		cacheSection.setLayoutData(gd);
		cacheSection.setText("Caching");
		cacheSection.setDescription("Caching");
		Composite cacheSectionClient = formToolkit
				.createComposite(cacheSection, SWT.NONE);
		cacheSectionClient.setLayout(new GridLayout(2, false));
		cacheSection.setClient(cacheSectionClient);
		// Kept so that applyCacheTypeVisibility can lay the section out again and the export and
		// test dialogs can find their shell.
		clientComposite = cacheSectionClient;
		
		enableCacheLabel = formToolkit.createLabel(
				cacheSectionClient, Messages.JDBCSERVICE_ENABLECACHE);
		enableCache = BWFieldFactory.getInstance().createCheckBox(cacheSectionClient);
		
		cacheTypeLabel = formToolkit.createLabel(cacheSectionClient,
				Messages.JDBCSERVICE_CACHETYPE);
		cacheType = BWFieldFactory.getInstance().createComboViewer(
				cacheSectionClient);
		cacheType.setLabelProvider(new LabelProvider());
		cacheType.setContentProvider(new ArrayContentProvider());
		cacheType.setInput(ServiceConstants.AS_AND_LOCAL_CACHE_TYPE);
		// Only the first selected element is used. "LOCAL" shows the local group and hides the
		// remote group; any other value, including null from an empty selection, does the reverse.
		cacheType.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection ss = (IStructuredSelection) event.getSelection();
				applyCacheTypeVisibility((String)ss.getFirstElement());
			}
		});

		maxEntriesTextLabel = formToolkit.createLabel(cacheSectionClient,
				Messages.JDBCSERVICE_MAXNUMBEROFENTRIES);
		maxEntriesSpinner = BWFieldFactory.getInstance().createSpinner(
				cacheSectionClient, 0, 0);
		// Raises the upper bound so that large entry counts are not clipped by the spinner.
		maxEntriesSpinner.setMaximum(Integer.MAX_VALUE);
		// The binding field wraps the spinner. initalBinding binds this field, not the spinner
		// itself, to the model feature.
		maxEntriesAttribute = BWFieldFactory.getInstance()
				.createSRAttributeBindingField(
						cacheSectionClient,
						maxEntriesSpinner,
						PropertyTypeQnameConstants.INTEGER_PRIMITIVE);

		cacheIntervalTextLabel = formToolkit.createLabel(cacheSectionClient,
				Messages.JDBCSERVICE_CACHEINTERVAL);
		cacheIntervalSpinner = BWFieldFactory.getInstance().createSpinner(
				cacheSectionClient, 0, 0);
		cacheIntervalSpinner.setMaximum(Integer.MAX_VALUE);
		cacheIntervalAttribute = BWFieldFactory.getInstance()
				.createSRAttributeBindingField(
						cacheSectionClient,
						cacheIntervalSpinner,
						PropertyTypeQnameConstants.INTEGER_PRIMITIVE);
		// Exactly six controls fill the six slots of localCacheControls. Adding a local control
		// means growing that array as well, or the assignment throws
		// ArrayIndexOutOfBoundsException.
		localCacheControls[0] = maxEntriesTextLabel;
		localCacheControls[1] = maxEntriesSpinner ;
		localCacheControls[2] = maxEntriesAttribute ;
		localCacheControls[3] = cacheIntervalTextLabel ;
		localCacheControls[4] = cacheIntervalSpinner ;
		localCacheControls[5] = cacheIntervalAttribute ;
		
		metaNameLabel = formToolkit.createLabel(cacheSectionClient,Messages.JDBCSERVICE_AS_METANAME);
		metaNameText = BWFieldFactory.getInstance().createTextBox(cacheSectionClient);
		metaNameAttribute = BWFieldFactory.getInstance().createSRAttributeBindingField(cacheSectionClient, metaNameText,PropertyTypeQnameConstants.STRING_PRIMITIVE);
		
		discoveryUrlLabel = formToolkit.createLabel(cacheSectionClient,Messages.JDBCSERVICE_AS_DISCOVERY_URL);
		discoveryUrlText = BWFieldFactory.getInstance().createTextBox(cacheSectionClient);
		discoveryUrlAttribute = BWFieldFactory.getInstance().createSRAttributeBindingField(cacheSectionClient, discoveryUrlText,PropertyTypeQnameConstants.STRING_PRIMITIVE);
		
		listenUrlLabel = formToolkit.createLabel(cacheSectionClient,Messages.JDBCSERVICE_AS_LISTENURL);
		listenUrlText = BWFieldFactory.getInstance().createTextBox(cacheSectionClient);
		listenUrlAttribute = BWFieldFactory.getInstance().createSRAttributeBindingField(cacheSectionClient, listenUrlText,PropertyTypeQnameConstants.STRING_PRIMITIVE);
		
		capacityLabel = formToolkit.createLabel(cacheSectionClient,Messages.JDBCSERVICE_AS_REL_CAPACITY);
		capacitySpinner = BWFieldFactory.getInstance().createSpinner(cacheSectionClient, 2048, 2048);
		// The minimum and the initial selection are both -1. exportAS also falls back to -1 when
		// the capacity does not parse as a number.
		capacitySpinner.setMinimum(-1);
		capacitySpinner.setMaximum(Integer.MAX_VALUE);
		capacitySpinner.setSelection(-1);
		capacityAttribute = BWFieldFactory.getInstance().createSRAttributeBindingField(cacheSectionClient, capacitySpinner, PropertyTypeQnameConstants.INTEGER_PRIMITIVE);
			
		replicationAllLabel = formToolkit.createLabel(cacheSectionClient,Messages.JDBCSERVICE_AS_REPLICATIONALL);
		replicationAllCheck = BWFieldFactory.getInstance().createCheckBox(
				cacheSectionClient);
		
		distributionRoleLabel = formToolkit.createLabel(cacheSectionClient,Messages.JDBCSERVICE_AS_DISTRIBUTIONROLE);
		distributionRoleViewer = BWFieldFactory.getInstance().createComboViewer(
				cacheSectionClient);
		// No label provider is set here, unlike cacheType; the two role strings are the only
		// choices.
		distributionRoleViewer.setContentProvider(new ArrayContentProvider());
		distributionRoleViewer.setInput(new String[] { "SEEDER", "LEECH" });
		
		// A composite spanning both grid columns holds the Export and Test Connection buttons side
		// by side in its own two-column grid. It is hidden with the remote group.
		Composite busControl = BWFieldFactory.getInstance().createComposite(
				cacheSectionClient, 1);
		GridLayout layout = new GridLayout(2, false);
		busControl.setLayout(layout);
		GridData dataBusControl = new GridData();
		dataBusControl.horizontalSpan = 2;
		dataBusControl.grabExcessHorizontalSpace = true;
		busControl.setLayoutData(dataBusControl);
		
		// No listener is attached in this class; callers get the buttons through getExportBtn and
		// getTestconBtn and wire them to exportAS and testASConnection.
		exportButton = BWFieldFactory.getInstance().createButton(busControl, "Export", "Export", null);

		testConnectionButton = BWFieldFactory.getInstance().createButton(busControl, "Test Connection", "Test Connection", null);
		
		
		// i reaches 17, which matches the length of remoteCacheControls. The order of entries does
		// not matter, because the whole array is shown or hidden together.
		int i = 0;
		remoteCacheControls[i++] =metaNameText;
		remoteCacheControls[i++] =metaNameAttribute;
		remoteCacheControls[i++] =metaNameLabel;
		remoteCacheControls[i++] =discoveryUrlText;
		remoteCacheControls[i++] =discoveryUrlAttribute;
		remoteCacheControls[i++] =discoveryUrlLabel;
		remoteCacheControls[i++] =listenUrlText;
		remoteCacheControls[i++] =listenUrlAttribute;
		remoteCacheControls[i++] =listenUrlLabel;
		remoteCacheControls[i++] =capacitySpinner;
		remoteCacheControls[i++] =capacityAttribute;
		remoteCacheControls[i++] =capacityLabel;
		remoteCacheControls[i++] =replicationAllCheck;
		remoteCacheControls[i++] =replicationAllLabel;
		remoteCacheControls[i++] =distributionRoleViewer;
		remoteCacheControls[i++] =distributionRoleLabel;
		remoteCacheControls[i++] =busControl;
		
		// Adds an invisible label and text box as a final pair of cells in the two-column grid.
		// Neither is stored in a field.
		new Label(cacheSectionClient,SWT.NONE).setVisible(false);
		BWFieldFactory.getInstance().createTextBox(cacheSectionClient).setVisible(false);
		
	}
	/**
	 * Both arrays are allocated when the object is built, before createCacheInfo fills them. Their
	 * lengths must equal the number of assignments made there.
	 */
	private Object[] localCacheControls = new Object[6];
	private Object[] remoteCacheControls = new Object[17];
	
	/**
	 * Exactly one group is visible after each call. For example, "LOCAL" shows max entries and
	 * interval and hides the six AS fields with the buttons, while any other value shows the AS
	 * fields and hides the local ones. The client composite is then laid out again.
	 */
	private void applyCacheTypeVisibility(final String value) {
		boolean flag = "LOCAL".equals(value);
		Utils.setVisiableTo(localCacheControls,flag);
		Utils.setVisiableTo(remoteCacheControls, !flag);
		Utils.reLayout(clientComposite);
	}

	/**
	 * Binds each widget to its JdbcService feature on input. Widgets still null are skipped, so
	 * calling this before createCacheInfo binds nothing. The spinners and text boxes are bound
	 * through their binding fields; the check boxes and combos are bound directly.
	 */
	protected void initalBinding(BWBindingManager bwBindingManager, EObject input) {
		if (enableCache != null) {
			bwBindingManager.bind(enableCache,
					SmartmapperPackage.Literals.JDBC_SERVICE__ENABLE_CACHE,
					input, null, null);
		}
		


		if (cacheType != null) {
			bwBindingManager.bindCustomViewer(cacheType, input,
					SmartmapperPackage.Literals.JDBC_SERVICE__CACHE_TYPE);
		}

		if (maxEntriesAttribute != null) {
			bwBindingManager
					.bind(maxEntriesAttribute,
							input,
							SmartmapperPackage.Literals.JDBC_SERVICE__MAX_NUMBER_OF_ENTRIES);
		}

		if (cacheIntervalAttribute != null) {
			bwBindingManager
					.bind(cacheIntervalAttribute,
							input,
							SmartmapperPackage.Literals.JDBC_SERVICE__CACHE_INTERVAL);
		}
		
		if (metaNameAttribute != null) {
			bwBindingManager
					.bind(metaNameAttribute,
							input,
							SmartmapperPackage.Literals.JDBC_SERVICE__AS_META_NAME);
		}
		
		if (discoveryUrlAttribute != null) {
			bwBindingManager
					.bind(discoveryUrlAttribute,
							input,
							SmartmapperPackage.Literals.JDBC_SERVICE__AS_DISCOVERY_URL);
		}
		
		if (listenUrlAttribute != null) {
			bwBindingManager
					.bind(listenUrlAttribute,
							input,
							SmartmapperPackage.Literals.JDBC_SERVICE__AS_LISTEN_URL);
		}
		
		if (capacityAttribute != null) {
			bwBindingManager
					.bind(capacityAttribute,
							input,
							SmartmapperPackage.Literals.JDBC_SERVICE__AS_REL_CAPACITY);
		}
		

		if (replicationAllCheck != null) {
			bwBindingManager
					.bind(replicationAllCheck,
							input,
							SmartmapperPackage.Literals.JDBC_SERVICE__AS_REPLICATION_ALL);
		}

		if (distributionRoleViewer != null) {
			bwBindingManager
					.bindCustomViewer(distributionRoleViewer,
							input,
							SmartmapperPackage.Literals.JDBC_SERVICE__AS_DISTRIBUTION_ROLE,
							null,
							null
							);
		}
	}
	
	/**
	 * Returns null until createCacheInfo has created the button.
	 */
	public Button getTestconBtn() {
		return testConnectionButton;
	}

	public Button getExportBtn() {
		return exportButton;
	}

	/**
	 * export Generate The Export Space Definition
	 */
	public void exportAS(final JdbcService model) {
		// A null or empty path means the save dialog was dismissed, and the method returns without
		// creating a file.
		final String path = XmlFile_FilePickerField_SMExt.callNewDialog(clientComposite, 
			new String[]{"*.xml"}, "Save");
		if (path == null || "".equals(path)) return;
		XMLWriter writer = null;
		try {
			// Whatever happens afterwards, the writer is closed in the finally block. If opening
			// the stream throws, writer stays null and close is skipped.
			writer = new XMLWriter_SM(new FileOutputStream(path));
			// Expects the JdbcService to sit two containment levels below an ERModel. Any other
			// nesting raises ClassCastException, which is caught below and shown in the error
			// dialog.
			ERModel erModel = (ERModel) model.eContainer().eContainer();
			// The list holds meta name, discovery URL, listen URL and capacity, in that order,
			// each possibly resolved from a module property.
			List<String> asSettings = readAsSettings(model);
			int capacity = -1;
			try{
				// Index 3 is the capacity. A binding that resolves to a value that is not a
				// number leaves the capacity at -1. A null value also raises
				// NumberFormatException and is handled the same way.
				capacity = Integer.parseInt(asSettings.get(3));
			}catch(NumberFormatException e){}
			// Replication is read from the live check box rather than the model: checked gives -1
			// and unchecked gives 0.
			boolean repAll = replicationAllCheck.getSelection();
			int replicationCount = repAll?-1:0;
			String passwd = model.getPassword();
			if(passwd != null && !"".equals(passwd)){
				passwd = EncryptionService.INSTANCE.getEncryptor().decrypt(passwd);
			}
			// Builds the schema from the ER model, then the generator writes the space definitions
			// with the resolved capacity and replication count.
			XRefSchema schema = ERModelSchemaUtil.createSchema(erModel);
			new ExportSpaceDefGenerator(writer, schema, capacity, replicationCount).createSpaceNodes();
			new MessageDialog(clientComposite.getShell(), "Export AS",null, "Export successfully", 
				MessageDialog.NONE, new String[]{"Ok"}, 0).open();
		} catch(Throwable e){
			ErrorDialog.openError(clientComposite.getShell(), "Occur error", null, 
				new Status(IStatus.ERROR,"com.tibco.bw.sharedresource.smartmapper.design",
					"Fail to export AS",e)
				);
		}finally {
			if (writer != null) writer.close();
		}
	}
	
	/**
	 * Unchecked exception that carries only a message.
	 */
	static class CacheTimeOutexception extends RuntimeException{
		public CacheTimeOutexception(String message){
			super(message);
		}
	}
	
	/**
	 * Starts from the literal values on the model and turns capacity into text, so 2048 becomes
	 * "2048". Then, for each substitution binding whose template equals a feature name, it
	 * replaces that value with the module property value found for the binding's property name. A
	 * later binding for the same feature overrides an earlier one. It always returns four entries.
	 */
	private List<String> readAsSettings(final JdbcService model){
		List<String> settings = new ArrayList<String>();
		String metaName = model.getAS_MetaName();
		String discoveryUrl = model.getAS_Discovery_Url();
		String listenUrl = model.getAS_ListenUrl();
		String capacity = model.getAS_Rel_Capacity()+"";
		
		EList<SubstitutionBinding> list = model.getSubstitutionBindings();
		// Uses a raw Iterator, so each element is cast to SubstitutionBinding.
		for (Iterator iterator = list.iterator(); iterator
				.hasNext();) {
			SubstitutionBinding substitutionBinding = (SubstitutionBinding) iterator
					.next();
			String propName = substitutionBinding.getPropName();
			String templateElement = substitutionBinding.getTemplate();
			if(SmartmapperPackage.Literals.JDBC_SERVICE__AS_META_NAME.getName().equals(templateElement)){
				metaName = ModelHelper.INSTANCE.getModulePropertyValue(model,propName);
			}
			if (SmartmapperPackage.Literals.JDBC_SERVICE__AS_DISCOVERY_URL.getName().equals(templateElement)) {
				discoveryUrl = ModelHelper.INSTANCE.getModulePropertyValue(model,propName);
			}
			if (SmartmapperPackage.Literals.JDBC_SERVICE__AS_LISTEN_URL.getName().equals(templateElement)) {
				listenUrl = ModelHelper.INSTANCE.getModulePropertyValue(model,propName);
			}
			if (SmartmapperPackage.Literals.JDBC_SERVICE__AS_REL_CAPACITY.getName().equals(templateElement)) {
				capacity = ModelHelper.INSTANCE.getModulePropertyValue(model, propName);
			}
		}
		settings.add(metaName);
		settings.add(discoveryUrl);
		settings.add(listenUrl);
		settings.add(capacity);
		return settings;
	}
	
	/**
	 * Shared between the connection thread, which writes data or exception, and the polling loop,
	 * which reads them; the reference itself is volatile.
	 */
	volatile JDBCService_DatabaseInfoPanel.PassData passData = new JDBCService_DatabaseInfoPanel.PassData();
	
	/**
	 * Test the connection to AS in a background thread<br>
	 * if the user cancels, the thread is interrupted; stopping it is <b>not guaranteed to be successful</b>
	 * */
	public void testASConnection(final JdbcService model) throws Exception {
		// Clears any result left by an earlier run. Otherwise a stale failure or success could end
		// the polling loop at once and be reported again.
		passData.exception = null;
		passData.data = null;
		// Only the first three settings are used. The connection test passes -1 and "SEEDER"
		// instead of the configured capacity and role.
		List<String> settings = readAsSettings(model);
		final String metaName = settings.get(0);
		final String discoveryUrl = settings.get(1);
		final String listenUrl = settings.get(2);
		// The runnable runs in the progress dialog's own thread. It polls for a result while a
		// second thread performs the actual check.
		IRunnableWithProgress runnable = new IRunnableWithProgress(){

			@Override
			public void run(final IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				monitor.beginTask("Begin...", IProgressMonitor.UNKNOWN);
				monitor.setTaskName("Connecting to AS...");
				// This thread is created at once but started only after one second of polling. If
				// the user cancels earlier, it is never started.
				Thread testConn = new Thread(){
					public void run() {
						// Skips the connection attempt if the user has already cancelled before
						// the thread runs.
						if (monitor.isCanceled()) return;
						try {
							RelationshipASCache asCacheProperties = new RelationshipASCache(metaName,
									discoveryUrl, listenUrl, -1, true, "SEEDER");
							ASMetaspaceResource.getInstance().checkMetaspace(asCacheProperties);
							// Success is signalled by setting data to true. Any Throwable,
							// including linkage errors, is stored in exception for the UI thread
							// to report.
							passData.data = true;
						} catch (Throwable t) {
							passData.exception = t;
						}
					}
				};
				// elapsed time in milliseconds; the connection thread starts after one second
				int secs = 0;
				// Each pass sleeps 10 ms and adds 10 to secs, so the thread starts on the 101st
				// pass, when secs equals 1000. The subtask shows whole seconds: secs of 2350
				// displays 2. There is no timeout; the loop ends only on a result or on cancel.
				while(true){
					if (monitor.isCanceled()){
						// After a cancel it waits at most 5 ms, then interrupts the thread; the
						// check it is running may carry on.
						testConn.join(5);
						testConn.interrupt();
						break;
					}
					// The result is checked both before and after the start step, so a result that
					// arrives in between ends the loop without another sleep.
					if(passData.data != null || passData.exception != null) break;
					if(secs == 1000) testConn.start();
					if(passData.data != null || passData.exception != null) break;
					monitor.setTaskName("Connecting to AS...");
					monitor.subTask(NLS.bind("Elapsed times {0} secs.", secs/1000));
					monitor.worked(1);
					Thread.sleep(10);
					secs+=10;
				}
				monitor.done();
			}
		};
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(clientComposite.getShell());
		// The first true runs the runnable in a separate thread and the second makes it
		// cancelable. The call returns once the runnable has finished.
		dialog.run(true,true,runnable);
		// An exception takes precedence over a success flag. If neither is set, as after an early
		// cancel, no message is shown.
		Throwable e = passData.exception;
		if (e != null) {
			// A failure to load the native library, seen as ExceptionInInitializerError or a
			// NoClassDefFoundError naming NativeImpl, is replaced by a message about the library
			// path environment variables.
			if (e instanceof ExceptionInInitializerError
					|| (e instanceof NoClassDefFoundError && e.getMessage()
							.indexOf("com.tibco.as.space.impl.NativeImpl") > -1)) {
				e = new RuntimeException(
						"Error loading as-common dynamic loadable library. Check that your PATH (or LD_LIBRARY_PATH) environment variables are setup correctly and that you have the appropriate architecture installed");
			}
			ErrorDialog.openError(clientComposite.getShell(), "Occur error", null,
					new Status(IStatus.ERROR,
							"com.tibco.bw.sharedresource.smartmapper.design",
							"fail to connect to AS", e));
			// Clears the reported exception so that it is not shown again by a later run.
			passData.exception = null;
		}else if (passData.data != null) {
			new MessageDialog(clientComposite.getShell(),
					"Connect to AS", null, "Connect to AS successfully",
					MessageDialog.NONE, new String[] { "Ok" }, 0)
					.open();
		}
		passData.clear();
	}

	

}

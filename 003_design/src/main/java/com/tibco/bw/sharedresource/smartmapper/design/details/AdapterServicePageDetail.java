/*
 * Builds the editor page for an adapter service as a tab folder with Configuration, Transport and
 * Advanced tabs. createContents lays out the configuration section and fills it through
 * fillContents, then hands the other two tabs to helper objects that own their widgets. Changing
 * the transport type combo asks the transport helper to switch its visible panel. The JMS panel's
 * test button reads the JMS settings from the model, applies module property substitutions and
 * tries to open a queue connection. initalBinding binds name, active flag and transport type, then
 * delegates to both helpers, so it relies on createContents having run first.
 */
package com.tibco.bw.sharedresource.smartmapper.design.details;

import com.tibco.bw.design.field.BWFieldFactory;
import com.tibco.bw.design.field.viewer.CustomComboViewer;
import com.tibco.bw.design.util.ModelHelper;
import com.tibco.bw.sharedresource.smartmapper.design.block.ApplicationsDetailBlock;
import com.tibco.bw.sharedresource.smartmapper.model.helper.Messages;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.AdapterService;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage;
import com.tibco.neo.svar.svarmodel.SubstitutionBinding;
import com.tibco.tibjms.TibjmsQueueConnectionFactory;

import java.util.Hashtable;

import javax.jms.QueueConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

public class AdapterServicePageDetail extends BasePageDetail_Configuration{

	protected CustomComboViewer transportType;
	protected Button loadButton;
	/**
	 * Created in createContents and used later by the combo listener and by initalBinding, so both
	 * depend on createContents having run.
	 */
	protected AdapterServicePageDetail_Transport transportTab;
	protected AdapterServicePageDetail_Advance advance;

	public AdapterServicePageDetail(ApplicationsDetailBlock applicationsDetailBlock) {
		super(applicationsDetailBlock);
	}

	@Override
	public void createContents(Composite parent) {

		this.toolkit = this.managedForm.getToolkit();
		
		parent.setLayout(new GridLayout(2, false));

		// The tab folder takes one cell of the parent's two-column grid and grabs all spare space
		// in both directions.
		this.ctabFolder = new CTabFolder(parent, SWT.TOP | SWT.BORDER);
		this.ctabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true, 1, 1));
		Color selectionForeground = parent.getDisplay().getSystemColor(SWT.COLOR_BLUE);
		ctabFolder.setSelectionForeground(selectionForeground);
		
		Composite configPanel = createTabItem(this.ctabFolder, "Configuration");
		
		// The same section style is used for every section on these pages.
		Section infoSection = toolkit.createSection(configPanel, Section.TITLE_BAR | Section.EXPANDED);
		infoSection.marginHeight = 5;
		GridData flowSectionLData = new GridData(GridData.FILL_HORIZONTAL);
		flowSectionLData.horizontalSpan = 2;

		infoSection.setLayoutData(flowSectionLData);
		infoSection.setText("Configuration");

		infoSection.setDescription("Configuration");

		this.composite = toolkit.createComposite(infoSection, SWT.NONE);
		this.composite.setLayout(new GridLayout(2, false));
		toolkit.paintBordersFor(this.composite);
		infoSection.setClient(this.composite);
		
		// fillContents adds its widgets to this.composite, so it must run after the composite is
		// created just above.
		fillContents();
		createAdditionalField();
	
		Composite transportPanel = createTabItem(this.ctabFolder, "Transport");
		transportTab = new AdapterServicePageDetail_Transport(transportPanel, toolkit);
		// A null type matches none of the transport types, so this builds the section and all
		// three panels without choosing which one is shown; the combo selection does that later.
		transportTab.createPanel(null);
		
		// Registered only after createPanel, because getTestconBtn reads the JMS panel that
		// createPanel builds and would fail on a null panel before it.
		transportTab.getTestconBtn().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
						// A model object that is not an AdapterService throws here, and the catch
						// below reports it in the error dialog.
						AdapterService as = (AdapterService)modelObject;
						
						String connectionFactoryName = as.getJMS_FactoryName();
						String username = as.getJMS_User();
						String password = as.getJMS_Password();
						String providerURL = as.getJMS_ProviderUrl();
						
						boolean isJNDI = as.isJMS_JNDI_lookups();
						String contextFactoryClass = as.getJMS_JNDIContextFactory();
						
						// substituted (module property) values override the literal ones
						EList<SubstitutionBinding> bindings = as.getSubstitutionBindings();
						// Each binding whose template names one of the four JMS attributes
						// replaces the literal value with the module property's value, and a later
						// binding for the same attribute wins. For example, a binding whose
						// template is the JMS user attribute name and whose property is P sets
						// username to P's value.
						for (SubstitutionBinding binding : bindings) {
							String property = binding.getPropName();
							String Id = binding.getTemplate();
							
							if (SmartmapperPackage.Literals.ADAPTER_SERVICE__JMS_FACTORY_NAME.getName().equals(Id)) {
								connectionFactoryName = ModelHelper.INSTANCE.getModulePropertyValue(as, property);
							}
							if (SmartmapperPackage.Literals.ADAPTER_SERVICE__JMS_USER.getName().equals(Id)) {
								username = ModelHelper.INSTANCE.getModulePropertyValue(as, property);
							}
							if (SmartmapperPackage.Literals.ADAPTER_SERVICE__JMS_PASSWORD.getName().equals(Id)) {
								password = ModelHelper.INSTANCE.getModulePropertyValue(as, property);
							}
							if (SmartmapperPackage.Literals.ADAPTER_SERVICE__JMS_PROVIDER_URL.getName().equals(Id)) {
								providerURL = ModelHelper.INSTANCE.getModulePropertyValue(as, property);
							}
						}
						
						QueueConnectionFactory qcf = null;
						// Null values are left out of the environment because Hashtable.put throws
						// on a null value, and a missing context factory class falls back to a
						// fixed default class.
						if (isJNDI) {
							Hashtable<String, String> env = new Hashtable<String, String>();
							env.put(Context.INITIAL_CONTEXT_FACTORY, (contextFactoryClass == null?"com.tibco.tibjms.naming.TibjmsInitialContextFactory":contextFactoryClass));
							
							if(providerURL != null)
								env.put(Context.PROVIDER_URL, providerURL);
							if(username != null)
								env.put(Context.SECURITY_PRINCIPAL, username);
							if(password != null)
								env.put(Context.SECURITY_CREDENTIALS, password);
							
							InitialContext context = new InitialContext(env);
							// The factory is found by name in the JNDI context built above, and
							// the result is cast to a queue factory.
							qcf = (QueueConnectionFactory) context.lookup(connectionFactoryName);
						} else {
							// Without JNDI, the factory is created directly from the provider URL.
							qcf = new TibjmsQueueConnectionFactory(providerURL, null, null);
						}
						
						// The connection is opened with the resolved credentials and closed at
						// once; it is only a reachability check, and any failure goes to the catch
						// below.
						qcf.createQueueConnection(username, password).close();
						
						new MessageDialog(composite.getShell(), "Connect to Queue", null, "Connection successfully", MessageDialog.NONE, new String[] { "Ok" }, 0).open(); 
				} catch (Exception ex) {
					ErrorDialog.openError(composite.getShell(), "Occur error", null, new Status(Status.ERROR, "com.tibco.bw.sharedresource.smartmapper.design", "fail to connect to database", ex));
				}
			}
		});
		
		Composite advancePanel = createTabItem(this.ctabFolder, "Advanced");
		advance = new AdapterServicePageDetail_Advance(advancePanel, toolkit);
		advance.createPanel();
		
		// Opens the page on the first tab, Configuration.
		ctabFolder.setSelection(0);
		
		parent.pack();
	}
	
	@Override
	protected void fillContents() {
		GridData compositeLData = new GridData(GridData.FILL_HORIZONTAL);
		this.composite.setLayoutData(compositeLData);
		
		toolkit.createLabel(this.composite, Messages.ERMODEL_NAME);
		this.name = BWFieldFactory.getInstance().createTextBox(this.composite);
		
		this.fillActiveButton();
		
		toolkit.createLabel(this.composite, "Transport Type:");
		// The combo's items are the AdapterService.TRANSPORT_TYPE values, and the label provider
		// maps each of the first three to the label at the same index. Any other element gets a
		// null label.
		this.transportType = BWFieldFactory.getInstance().createComboViewer(this.composite);
		this.transportType.setContentProvider(new ArrayContentProvider());
		this.transportType.setInput(AdapterService.TRANSPORT_TYPE);
		this.transportType.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (AdapterService.TRANSPORT_TYPE[0].equals(element)) {
					return AdapterService.TRANSPORT_TYPE_LABEL[0];
				}
				if (AdapterService.TRANSPORT_TYPE[1].equals(element)) {
					return AdapterService.TRANSPORT_TYPE_LABEL[1];
				}
				if (AdapterService.TRANSPORT_TYPE[2].equals(element)) {
					return AdapterService.TRANSPORT_TYPE_LABEL[2];
				}
				
				return null;
			}
		});
		// The panels are built only once and then reused, so each selection change only swaps the
		// visible panel. An empty selection passes null, which leaves the panel unchanged.
		this.transportType.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				 IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				 String type = (String) selection.getFirstElement();
				 
				 transportTab.createPanel(type);
			}
		});
		
		// Two invisible labels fill one whole row of the two-column grid, leaving a blank row of
		// space above the load button.
		toolkit.createLabel(composite, "").setVisible(false);
		toolkit.createLabel(composite, "").setVisible(false);
		
		Composite loadComposite = toolkit.createComposite(this.composite);
		loadComposite.setLayout(new GridLayout(1, false));
		GridData gridData = new GridData();
		gridData.horizontalSpan=2;
		loadComposite.setLayoutData(gridData);
		loadButton = toolkit.createButton(loadComposite, "Load Config from Adapter", SWT.NONE);
		loadButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new MessageDialog(composite.getShell(), "Select a Resource", null, "Not Developed", MessageDialog.NONE, new String[] { "Ok" }, 0).open(); 
			}
		});
	}

	@Override
	protected void initalBinding() {
		if(this.bindingManager != null)
			this.bindingManager.dispose();
		this.bindingManager.initialize(this.workingCopy);
		// The binding manager is set up for the working copy before this check, so any other model
		// type ends with an initialized manager and nothing bound.
		if(!(this.modelObject instanceof AdapterService))
			return;
		EAttribute nameAttr = SmartmapperPackage.Literals.ADAPTER_SERVICE__NAME;
		// The name field is bound through a TreeUpdateValueStrategy and takes no model-to-target
		// strategy.
		if (this.name != null && nameAttr != null) {
			this.bindingManager.bind(this.name, nameAttr, this.modelObject,
					new TreeUpdateValueStrategy(), null);
		}
	
		this.initActiveButton(SmartmapperPackage.Literals.ADAPTER_SERVICE__ACTIVE);
		
		if(this.transportType != null) {
			this.bindingManager.bindCustomViewer(this.transportType, this.modelObject, SmartmapperPackage.Literals.ADAPTER_SERVICE__TRANSPORT_TYPE);
		}
		
		// The helpers bind their own fields, so their panels must already exist; createContents
		// builds them.
		this.transportTab.initalBinding(bindingManager, this.modelObject);
		this.advance.initalBinding(bindingManager, this.modelObject);
	}
}

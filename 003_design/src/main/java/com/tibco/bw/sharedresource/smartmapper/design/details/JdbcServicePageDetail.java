/*
 * Shows the detail page for a JdbcService in three tabs: Configuration (name and active flag),
 * JDBC Settings, and Caching. createContents builds the tabs. It also wires the panel buttons to
 * test connections, synchronise schema and export the cache config. initalBinding later binds the
 * name and active fields and passes the same binding manager to both panels. Button listeners read
 * modelObject when clicked, so they act on the service bound at that moment.
 */
package com.tibco.bw.sharedresource.smartmapper.design.details;

import com.tibco.bw.sharedresource.smartmapper.design.block.ApplicationsDetailBlock;
import com.tibco.bw.sharedresource.smartmapper.model.helper.Messages;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ERModel;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.JdbcService;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

public class JdbcServicePageDetail extends BasePageDetail_Configuration {

	private JDBCService_DatabaseInfoPanel databaseInfoPanel;
	private JDBCService_CacheInfoPanel cacheInfoPanel;
	/**
	 * 
	 * Constructor of JdbcServicePageDetail
	 * 
	 * @param applicationsDetailBlock
	 *            Detail block
	 */
	public JdbcServicePageDetail(ApplicationsDetailBlock applicationsDetailBlock) {
		super(applicationsDetailBlock);
	}

	public void createContents(Composite parent) {
		// The toolkit comes from managedForm, which must be set before this method runs.
		toolkit = managedForm.getToolkit();
		parent.setLayout(new GridLayout(2, false));
		ctabFolder = new CTabFolder(parent, SWT.BORDER | SWT.TOP);
		ctabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// The selected tab title is drawn in the system blue colour.
		ctabFolder.setSelectionForeground(parent.getDisplay().getSystemColor(SWT.COLOR_BLUE));

		// The first TabItem Composite
		Composite tabParent = createTabItem(ctabFolder,"Configuration");
		Section section = toolkit.createSection(tabParent, Section.TITLE_BAR | Section.EXPANDED);
		section.marginHeight = 5;
		GridData sectionGData = new GridData(GridData.FILL_HORIZONTAL);
		sectionGData.horizontalSpan = 2;
		section.setLayoutData(sectionGData);
		section.setText("Configuration");
		section.setDescription("Configuration");

		// create a client for section
		composite = toolkit.createComposite(section, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		toolkit.paintBordersFor(composite);
		// The inner composite must exist before fillContents and createAdditionalField, which both
		// add rows to it.
		section.setClient(composite);
		
		fillContents();
		createAdditionalField();
		
		// Second tab item Composite - JDBC setting
		Composite composite1 = createTabItem(ctabFolder,"JDBC Settings");
		// The database panel gets the block's working copy and the block itself, unlike the cache
		// panel.
		databaseInfoPanel= new JDBCService_DatabaseInfoPanel(composite1, toolkit, applicationsDetailBlock.getWorkingCopy(), applicationsDetailBlock );
		databaseInfoPanel.createDBInfo();
		databaseInfoPanel.getTestconBtn().addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
        		// Any exception from the connection test is printed to the stack trace; the page
        		// itself stays as it is.
        		try {
					databaseInfoPanel.testConnectionUI( (JdbcService) modelObject);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
            }
		});
		databaseInfoPanel.getSyncBtn().addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
        		try {
					// The ERModel is taken as the container of the service's container; a
					// different containment chain makes the cast throw, which the catch prints.
					databaseInfoPanel.synchSchema((ERModel)modelObject.eContainer().eContainer(), (JdbcService) modelObject);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
            }
		});
		
		// Third tab item Composite - Cache setting
		Composite composite2 = createTabItem(ctabFolder,"Caching");
		cacheInfoPanel = new JDBCService_CacheInfoPanel(composite2, toolkit);
		cacheInfoPanel.createCacheInfo();
		cacheInfoPanel.getTestconBtn().addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
        		try {
					cacheInfoPanel.testASConnection((JdbcService)modelObject);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
            }
		});
		cacheInfoPanel.getExportBtn().addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Export has no try block, so exceptions from exportAS reach the SWT event loop.
				cacheInfoPanel.exportAS((JdbcService)modelObject);
            }
		});

		// Opens on the Configuration tab.
		ctabFolder.setSelection(0);
		parent.pack();
	}
	
	/**
	 * create common contents for the Application details 
	 */
	@Override
	protected void fillContents() {
		
		// The composite fills the section horizontally so the name text can stretch.
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gridData);
		
		// Name 
		toolkit.createLabel(composite, Messages.ERMODEL_NAME);
		name = toolkit.createText(composite, null);
		name.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// create active status composite
		fillActiveButton();

	}
	
	/**
	 * initialize binding
	 */
	@Override
	protected void initalBinding() {
		if (bindingManager != null) {
			// Bindings from the previous selection are disposed before the manager is
			// re-initialised on the working copy.
			bindingManager.dispose();
		}
		bindingManager.initialize(workingCopy);

		// For any object other than a JdbcService, the manager is left initialised but nothing is
		// bound.
		if (!(modelObject instanceof JdbcService)) {
			return;
		}
		// Name
		EAttribute attribute = SmartmapperPackage.Literals.JDBC_SERVICE__NAME;
		if (name != null && attribute != null) {
			bindingManager.bind(name, attribute, modelObject, new TreeUpdateValueStrategy(), null);
		}
		
		// active
		initActiveButton(SmartmapperPackage.Literals.JDBC_SERVICE__ACTIVE);
		
		// Jdbc setting
		databaseInfoPanel.initalBinding(bindingManager, modelObject);	
		
		// Caching setting
		cacheInfoPanel.initalBinding(bindingManager, modelObject);	
	}
	
}

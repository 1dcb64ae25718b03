/*
 * Builds the detail page for an XML file service: a single Configuration tab holding a titled
 * section with a name box, the base class's active toggle and a data-file picker. createContents
 * lays out the tab folder, the section and a two-column composite, then calls fillContents and
 * createAdditionalField. initalBinding later ties the widgets to the service's name, active and
 * data-file attributes. It binds nothing for a model object that is not an XmlFileService.
 */
package com.tibco.bw.sharedresource.smartmapper.design.details;

import com.tibco.bw.sharedresource.smartmapper.design.block.ApplicationsDetailBlock;
import com.tibco.bw.sharedresource.smartmapper.model.helper.Messages;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.XmlFileService;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.Section;

public class XmlFileServicePageDetail extends BasePageDetail_Configuration {

    /**
     * Picker for the data file; initalBinding binds its wrapper, not the text box itself.
     */
    protected XmlFile_FilePickerField_SMExt xmlfileField;

    public XmlFileServicePageDetail(ApplicationsDetailBlock _applicationsDetailBlock) {
        super(_applicationsDetailBlock);
    }

    /*
     * (non-Javadoc)
     * @see com.tibco.bw.sharedresource.smartmapper.design.details.BasePageDetail_Configuration#createContents(org.eclipse.swt.widgets.Composite)
     */
    public void createContents(Composite parent) {
        toolkit = managedForm.getToolkit();

        // The outer parent has two columns, but only the tab folder is placed in it, taking one
        // cell.
        parent.setLayout(new GridLayout(2, false));

        ctabFolder = new CTabFolder(parent, SWT.TOP | SWT.BORDER);
        ctabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        ctabFolder.setSelectionForeground(parent.getDisplay().getSystemColor(SWT.COLOR_BLUE));

        // createTabItem returns the tab's content composite, and the section is built inside it.
        Composite rootComposite = createTabItem(ctabFolder, "Configuration");

        Section dataStudio_section = toolkit.createSection(rootComposite, Section.EXPANDED | Section.TITLE_BAR);
        dataStudio_section.marginHeight = 5;
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        dataStudio_section.setLayoutData(gd);
        dataStudio_section.setText("Configuration");
        dataStudio_section.setDescription("Configuration");

        // The shared composite field is pointed at the section's client, so fillContents and
        // createAdditionalField add their widgets there.
        composite = toolkit.createComposite(dataStudio_section, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        toolkit.paintBordersFor(composite);
        dataStudio_section.setClient(composite);

        // Order matters: composite must be set before fillContents, and the fillContents rows come
        // before any added fields.
        fillContents();
        createAdditionalField();
        // currently selected the first tab
        ctabFolder.setSelection(0);

        parent.pack();

    }

    /*
     * (non-Javadoc)
     * @see com.tibco.bw.sharedresource.smartmapper.design.details.BasePageDetail_Configuration#fillContents()
     */
    protected void fillContents() {
        // A width hint of 300 sets the composite's preferred width while it still fills
        // horizontally.
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 300;
        composite.setLayoutData(data);

        toolkit.createLabel(composite, Messages.ERMODEL_NAME);
        name = toolkit.createText(composite, null);
        name.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // The base class's active toggle is added right after the name row.
        fillActiveButton();

        // The separator spans both columns and divides the name and active rows from the file row.
        Label buff = toolkit.createSeparator(composite, SWT.HORIZONTAL);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        buff.setLayoutData(gd);
        buff.setBackground(composite.getDisplay().getSystemColor(SWT.COLOR_BLUE));

        Label label = toolkit.createLabel(composite, Messages.XMLFILESERVICE_DATAFILE);
        GridData layoutData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        // The label is aligned to the top of its row with a height hint of 22.
        layoutData.heightHint = 22;
        label.setLayoutData(layoutData);
        xmlfileField = new XmlFile_FilePickerField_SMExt(composite, new String[] {"*.xml"}, "Select File...");
        // An invisible empty label takes one more grid cell after the picker.
        toolkit.createLabel(composite, "").setVisible(false);
    }

    /*
     * (non-Javadoc)
     * @see com.tibco.bw.sharedresource.smartmapper.design.details.BasePageDetail_Configuration#initalBinding()
     */
    protected void initalBinding() {
        // Earlier bindings are disposed, then the manager is initialized on the working copy, so
        // bindings from a previously shown object are not kept.
        if (bindingManager != null) {
            bindingManager.dispose();
        }
        bindingManager.initialize(workingCopy);
        // Other model kinds get no bindings, but the manager has still been reset.
        if (!(modelObject instanceof XmlFileService)) {
            return;
        }

        EAttribute nameAttr = SmartmapperPackage.Literals.XML_FILE_SERVICE__NAME;
        if ((name != null) && (nameAttr != null)) {
            // The name is bound with BasePageDetail's TreeUpdateValueStrategy, while the data file
            // below uses default strategies.
            bindingManager.bind(name, nameAttr, modelObject, new BasePageDetail.TreeUpdateValueStrategy(), null);
        }

        initActiveButton(SmartmapperPackage.Literals.XML_FILE_SERVICE__ACTIVE);

        EAttribute fileAttr = SmartmapperPackage.Literals.XML_FILE_SERVICE__DATA_FILE;
        // The picker is null only if fillContents has not run.
        if (xmlfileField != null) {
            bindingManager.bind(xmlfileField.getFileFieldAttribute(), fileAttr, modelObject, null, null);
        }

    }

}

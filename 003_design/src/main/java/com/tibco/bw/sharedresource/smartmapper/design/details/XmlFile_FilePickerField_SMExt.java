/*
 * Extends the file picker with a second toolbar button that creates a new file through a save
 * dialog, and wraps the picker in a string attribute binding field for the model. The inherited
 * first button still chooses an existing file. The new button calls callNewDialog and, when the
 * result is not empty, writes the path into the text box. callNewDialog creates the chosen file on
 * disk and asks first when that file already exists.
 */
package com.tibco.bw.sharedresource.smartmapper.design.details;

import com.tibco.bw.design.field.BWFieldFactory;
import com.tibco.bw.design.field.FilePickerField;
import com.tibco.bw.design.field.SRAttributeBindingField;
import com.tibco.bw.design.util.PropertyTypeQnameConstants;
import com.tibco.bw.sharedresource.smartmapper.design.SmartmapperUIPlugin;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolItem;

public class XmlFile_FilePickerField_SMExt extends FilePickerField {

    /**
     * Inserted at index 1, after the inherited choose button at index 0. Field initializers run
     * after the superclass constructor returns, so toolBar already exists at this point.
     */
    protected ToolItem newItem = new ToolItem(toolBar, SWT.PUSH, 1);
    protected SRAttributeBindingField fileFieldAttribute;

    public XmlFile_FilePickerField_SMExt(final Composite parent, final String[] extensions, final String title) {
        super(parent, extensions, title);

        newItem.setImage(SmartmapperUIPlugin.ICON.IMG_ENTITY_ADD.getImage());
        // The toolbar-wide tooltip is cleared so each item shows its own.
        newItem.getParent().setToolTipText(null);
        newItem.setToolTipText("Create a resource");
        newItem.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                String select = callNewDialog(parent, extensions, title);
                // An empty string means the dialog was cancelled or overwriting was declined; in
                // that case the text box stays unchanged.
                if (select != null && !"".equals(select)) {
                    fileText.setText(select);
                }
            }

        });
        toolBar.getItem(0).setToolTipText("Choose a resource");
        // The whole picker is wrapped as a string attribute; getFileFieldAttribute passes this
        // wrapper to the page for binding.
        fileFieldAttribute = BWFieldFactory.getInstance().createSRAttributeBindingField(parent, this, PropertyTypeQnameConstants.STRING_PRIMITIVE);

        // The picker is laid out again now that the extra tool item has been added.
        super.layout();
    }

    /**
     * Opens a save dialog and creates the chosen file.
     *
     * @return the chosen path, or an empty string if nothing was chosen or overwriting was declined
     */
    public static String callNewDialog(final Composite parent, final String[] extensions, String title) {
        FileDialog fd = new FileDialog(parent.getParent().getShell(), SWT.SAVE);
        fd.setText(title);
        fd.setFilterPath("C:/");
        if (extensions != null) {
            fd.setFilterExtensions(extensions);
        } else {
            fd.setFilterExtensions(new String[0]);
        }
        String selected = fd.open();
        if (selected != null) {
            File file = new File(selected);
            File parentFile = file.getParentFile();
            // Missing parent folders are created before the file itself.
            parentFile.mkdirs();
            if(file.exists()){
             // ask before overwriting an existing file
                MessageBox messageBox = new MessageBox(parent.getShell(), SWT.YES | SWT.NO 
                    | SWT.CANCEL);
                messageBox.setMessage("Selected file already exists. Do you want to overwrite it?");
                messageBox.setText("Confirm Dialog");
                int response = messageBox.open();
                // Both NO and CANCEL return an empty string, so the caller leaves the field as it
                // was.
                if (SWT.YES != response) {
                    return "";
                }else{
                    try {
                        // createNewFile leaves an existing file as it is; any IOException is
                        // ignored and the path is still returned.
                        file.createNewFile();
                    } catch (IOException e1) {
                    }
                }
            }else{
                try {
                    file.createNewFile();
                } catch (IOException e1) {
                }
            }
            return selected;
        }
        // A cancelled dialog makes open return null, which is mapped to an empty string here.
        return "";
    }

    /**
     * @return Returns the fileFieldAttribute.
     */
    public SRAttributeBindingField getFileFieldAttribute() {
        return fileFieldAttribute;
    }

}

/*
 * Builds the detail page for a participant of a relationship: a name box that can only be filled
 * through a picker dialog, a hidden description box that mirrors the name, and a cardinality check
 * box shown only when the parent relationship is of identity type. fillContents lays out the
 * three-column grid and the picker button. createAdditionalField adds the cardinality row to the
 * same grid. bindAdditionalField switches that row's visibility and binds the check box to the
 * participant's cardinality attribute. Both the picker handler and the binding cast the model
 * object's container to Relationship, so a participant is expected to sit inside one.
 */
package com.tibco.bw.sharedresource.smartmapper.design.details;

import com.tibco.bw.design.field.BWFieldFactory;
import com.tibco.bw.design.util.BWResourceUtil;
import com.tibco.bw.sharedresource.common.design.internal.picker.SharedResourcePicker;
import com.tibco.bw.sharedresource.smartmapper.design.block.ApplicationsDetailBlock;
import com.tibco.bw.sharedresource.smartmapper.design.popup.SMSharedResourcePicker;
import com.tibco.bw.sharedresource.smartmapper.design.utils.Utils;
import com.tibco.bw.sharedresource.smartmapper.model.helper.Messages;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationship;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ParticipantPageDetail extends BasePageDetail {

    /**
     * Opens the entity picker; the picker is the only way the name changes, because the name box
     * is disabled.
     */
    protected Button selBtn;

    public ParticipantPageDetail(ApplicationsDetailBlock _applicationsDetailBlock) {
        super(_applicationsDetailBlock);
    }

    /**
     * @see com.tibco.bw.sharedresource.smartmapper.design.details.BasePageDetail#fillContents()
     */
    protected void fillContents() {
        // Three columns per row: a label, the name box and the picker button. The cardinality row
        // added in createAdditionalField also fills three cells, which is why it ends with a
        // hidden filler label.
        composite.setLayout(new GridLayout(3, false));
        toolkit.createLabel(composite, Messages.PARTICIPANT_NAME);
        name = BWFieldFactory.getInstance().createTextBox(composite);
        // The box is both read-only and disabled, so only the picker handler below can change the
        // name.
        name.setEditable(false);
        name.setEnabled(false);
        selBtn = BWFieldFactory.getInstance().createButton(composite, "...", "Select Participant", null);
        selBtn.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent selectionevent) {

                // The picker is scoped to the project that owns the model's resource and limited
                // to the ENTITY kind.
                SharedResourcePicker srp = new SMSharedResourcePicker(composite.getParent().getShell(), BWResourceUtil
                    .getIFile(modelObject.eResource()).getProject(), modelObject, SMSharedResourcePicker.SM_TYPE.ENTITY);
                if (srp.open() == Window.OK) {
                    String selected = (String) srp.getFirstResult();
                    // The choice goes into both boxes; the description box is hidden and simply
                    // mirrors the name.
                    name.setText(selected);
                    description.setText(selected);
                    Relationship parentObj = (Relationship) modelObject.eContainer();
                    // The parent's participants are re-sorted after the rename, then the detail
                    // tree and the editor's navigator are refreshed to show the new label and
                    // order.
                    parentObj.sortParticipant();

                    applicationsDetailBlock.getTreeViewer().refresh();
                    applicationsDetailBlock.getEditor().refreshNavigatorTree();
                    srp.close();
                }
            }

        });

        // Holder for the description field. It is hidden and excluded from the grid, so it takes
        // no space, yet description is still created and is non-null when the picker handler
        // writes to it.
        Composite composite2 = toolkit.createComposite(composite);
        composite2.setBackground(composite.getParent().getDisplay().getSystemColor(SWT.COLOR_GREEN));
        composite2.setVisible(false);
        GridData data = new GridData();
        data.grabExcessVerticalSpace = false;
        data.grabExcessHorizontalSpace = false;
        data.exclude = true; // add this line to remove the blank space
        data.horizontalSpan = 3;
        composite2.setLayoutData(data);
        composite2.setLayout(new GridLayout(2, false));
        toolkit.createLabel(composite2, Messages.ERMODEL_DESCRIPTION).setVisible(false);
        description = BWFieldFactory.getInstance().createTextBox(composite2);
        description.setVisible(false);
    }

    private Label hiddenLabel;
    private Button cardinalityCheckBox;
    private Label cardinalityLabel;

    /**
     * cardinality field to be edited
     */
    protected void createAdditionalField() {
        cardinalityLabel = toolkit.createLabel(composite, Messages.PARTICIPANT_CARDINALITY_IS_MANY);
        cardinalityCheckBox = BWFieldFactory.getInstance().createCheckBox(composite);
        
        // The third cell ends the row, so the next row starts again in the first column.
        hiddenLabel = new Label(composite, SWT.NONE);//add empty label to fill the space
        hiddenLabel .setVisible(false);

    }

    private Object[] visibilityControls = null;


    /**
     * bind additional field
     */
    protected void bindAdditionalField() {
        // The array is built once, on the first binding, from controls made in
        // createAdditionalField, so that method must run before this one.
        if(visibilityControls == null){
            visibilityControls = new Object[3];
            visibilityControls[0]= cardinalityLabel;
            visibilityControls[1]= cardinalityCheckBox;
            visibilityControls[2]= hiddenLabel;
        }
        Relationship parentObj = (Relationship) modelObject.eContainer();
        // The cardinality row is visible only for identity relationships; the composite is then
        // laid out again after the visibility change.
        Utils.setVisiableTo(visibilityControls, parentObj.isIdentity());
        Utils.reLayout(this.composite);
        
        // The check box is null only if createAdditionalField has not run.
        if (cardinalityCheckBox != null) {
            bindingManager.bind(cardinalityCheckBox, SmartmapperPackage.Literals.PARTICIPANT__CARDINALITY_IS_MANY, modelObject, null, null);
        }

    }

}

/*
 * Adds a relationship-type combo to the relationship detail page and binds it to the
 * relationship's type attribute. The combo holds the two stored values, identity and association,
 * and shows them capitalized. Choosing association runs a recorded command on the working copy's
 * editing domain that clears the many-cardinality flag on every participant. The participant page
 * shows that flag only for identity relationships.
 */
package com.tibco.bw.sharedresource.smartmapper.design.details;

import com.tibco.bw.design.field.BWFieldFactory;
import com.tibco.bw.design.field.viewer.CustomComboViewer;
import com.tibco.bw.sharedresource.smartmapper.design.block.ApplicationsDetailBlock;
import com.tibco.bw.sharedresource.smartmapper.model.helper.Messages;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Participant;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationship;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage;

import java.util.Iterator;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class RelationshipPageDetail extends BasePageDetail {

    public RelationshipPageDetail(ApplicationsDetailBlock _applicationsDetailBlock) {
        super(_applicationsDetailBlock);
    }

    /**
     * The input elements are the raw stored strings; the label provider changes only how they are
     * shown.
     */
    protected CustomComboViewer rel_type;

    /*
     * (non-Javadoc)
     * @see com.tibco.bw.sharedresource.smartmapper.design.details.BasePageDetail#createAdditionalField()
     */
    protected void createAdditionalField() {
        toolkit.createLabel(composite, Messages.RELATIONSHIP_RELATIONSHIP_TYPE);
        rel_type = BWFieldFactory.getInstance().createComboViewer(composite);
        rel_type.setContentProvider(new ArrayContentProvider());
        // These lowercase strings are the element values the combo holds and passes to the
        // binding; the label provider only changes their display text.
        String[] str = new String[] { "identity", "association" };
        rel_type.setInput(str);
        rel_type.setLabelProvider(new LabelProvider() {

            public String getText(Object element) {
                String rel = super.getText(element);
                // Any other value is shown exactly as stored.
                if ("identity".equals(rel)) return "Identity";
                else if ("association".equals(rel)) return "Association";
                return rel;
            }

        });
        rel_type.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                Object name = selection.getFirstElement();
                // Choosing identity changes nothing here; only association triggers the reset.
                if ("association".equals(name)){
                    TransactionalEditingDomain domain = (TransactionalEditingDomain) workingCopy.getEditingDomain();
                    // The change is wrapped in a RecordingCommand so it runs through the
                    // transactional domain's command stack as a single undoable step.
                    RecordingCommand ACTION = new RecordingCommand(domain) {

                        protected void doExecute() {
                            // The null check covers a missing list; an empty list just loops zero
                            // times.
                            EList participants = ((Relationship) modelObject).getParticipant();
                            if(participants != null){
                                for (Iterator iterator = participants.iterator(); iterator.hasNext();) {
                                    Participant participant = (Participant) iterator.next();
                                    participant.setCardinality_is_many(false);
                                }
                            }
                        }
                    };
                    domain.getCommandStack().execute(ACTION);                    
                }
            }

        });
    }

    /*
     * (non-Javadoc)
     * @see com.tibco.bw.sharedresource.smartmapper.design.details.BasePageDetail#bindAdditionalField()
     */
    protected void bindAdditionalField() {
        // The combo is null only if createAdditionalField has not run.
        if (rel_type != null) {
            bindingManager.bindCustomViewer(rel_type, modelObject, SmartmapperPackage.Literals.RELATIONSHIP__RELATIONSHIP_TYPE, null, null);
        }
    }

}

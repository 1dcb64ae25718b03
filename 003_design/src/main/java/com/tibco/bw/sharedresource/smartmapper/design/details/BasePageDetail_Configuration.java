/*
 * Adds to the base details page an Active checkbox for storage services, plus a helper that binds
 * it to a model attribute. Ticking the box clears the active flag of all JDBC and XML file
 * services under the same Storages parent.
 */
package com.tibco.bw.sharedresource.smartmapper.design.details;

import com.tibco.bw.design.field.BWFieldFactory;
import com.tibco.bw.sharedresource.smartmapper.design.block.ApplicationsDetailBlock;
import com.tibco.bw.sharedresource.smartmapper.model.helper.Messages;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Storages;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

public class BasePageDetail_Configuration extends BasePageDetail {
	protected Button active;

	public BasePageDetail_Configuration(ApplicationsDetailBlock block) {

		super(block);
	}

	/**
	 * Uses toolkit and composite, so it must run after createContents has set them up.
	 */
	protected void fillActiveButton() {
		toolkit.createLabel(composite, Messages.JDBCSERVICE_ACTIVE);
		active = BWFieldFactory.getInstance().createCheckBox(composite);
		
		//Only one storage service can be active at a time
		active.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Button temp = (Button) e.getSource();
				// Unticking changes nothing here; ticking clears the flag on every service, the
				// selected one included.
				if (temp.getSelection()) {
					final TransactionalEditingDomain editingDomain = (TransactionalEditingDomain) workingCopy
							.getEditingDomain();
					final RecordingCommand command = new RecordingCommand(editingDomain) {
						@Override
						protected void doExecute() {
							// The selected object must sit directly inside a Storages object; any
							// other container makes this cast fail.
							Storages storages = (Storages) modelObject
									.eContainer();
							for (int i = 0, n = storages.getJdbcService()
									.size(); i < n; i++) {
								storages.getJdbcService().get(i)
										.setActive(false);
							}
							for (int i = 0, n = storages.getXmlFileService()
									.size(); i < n; i++) {
								storages.getXmlFileService().get(i)
										.setActive(false);
							}

						}
					};
					editingDomain.getCommandStack().execute(command);
				}
			}
		});
	}
	

	/**
	 * Binds only when fillActiveButton has created the checkbox; pages without it skip the
	 * binding.
	 */
	protected void initActiveButton(EAttribute activeAttr) {
		if (active != null) {
			bindingManager.bind(active, activeAttr, modelObject, null, null);
		}
	}

}

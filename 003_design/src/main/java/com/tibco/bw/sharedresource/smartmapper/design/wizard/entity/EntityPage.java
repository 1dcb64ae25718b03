/*
 * Provides the form page of the entity shared-resource editor. The page registers with the editor
 * as entity.main, labelled entity, and shows a single EntitySection.
 */
package com.tibco.bw.sharedresource.smartmapper.design.wizard.entity;

import com.tibco.bw.sharedresource.common.design.sr.AbstractBWSharedResourceFormPage;
import com.tibco.bw.sharedresource.smartmapper.design.sections.EntitySection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.editor.FormEditor;

public class EntityPage extends AbstractBWSharedResourceFormPage {

	public EntityPage(FormEditor editor) {
		super(editor, "entity.main", "entity");
	}

	@Override
	protected void addSections(Composite parent) {
		addSectionControl(parent, new EntitySection());
	}

	@Override
	protected String getSharedResourcePageHeader() {
		return "entity Editor";
	}
}

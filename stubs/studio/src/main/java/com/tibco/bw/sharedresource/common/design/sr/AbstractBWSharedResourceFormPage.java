// Stand-in for the studio's com.tibco.bw.sharedresource.common.design.sr.AbstractBWSharedResourceFormPage: a form page made of shared-resource sections.
package com.tibco.bw.sharedresource.common.design.sr;

import com.tibco.amf.model.sharedresource.jndi.NamedResource;
import com.tibco.xpd.resources.WorkingCopy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;

/** The page shows its header and the sections that {@link #addSections(Composite)} adds. */
public abstract class AbstractBWSharedResourceFormPage extends FormPage {

	private final List<AbstractBWSharedResourceSection> sections = new ArrayList<AbstractBWSharedResourceSection>();

	public AbstractBWSharedResourceFormPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}

	protected abstract void addSections(Composite parent);

	protected abstract String getSharedResourcePageHeader();

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		managedForm.getForm().setText(getSharedResourcePageHeader());
		Composite body = managedForm.getForm().getBody();
		body.setLayout(new GridLayout(1, false));
		addSections(body);
	}

	/** Builds the section on the editor's working copy; its input is the file's configuration object. */
	protected void addSectionControl(Composite parent, AbstractBWSharedResourceSection section) {
		WorkingCopy workingCopy = getEditor().getAdapter(WorkingCopy.class);
		NamedResource root = (NamedResource) workingCopy.getRootElement();
		section.createControl(getManagedForm().getToolkit(), parent, root.getConfiguration(), workingCopy);
		sections.add(section);
	}

	@Override
	public void dispose() {
		for (AbstractBWSharedResourceSection section : sections) {
			section.dispose();
		}
		super.dispose();
	}
}

// Stand-in for the studio's com.tibco.bw.sharedresource.common.design.sr.AbstractBWSharedResourceSection: a titled form section whose controls bind to one model object.
package com.tibco.bw.sharedresource.common.design.sr;

import com.tibco.bw.design.internal.base.BWBindingManagerImpl;
import com.tibco.bw.design.propertysection.BWBindingManager;
import com.tibco.xpd.resources.WorkingCopy;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/** Subclasses create label/field rows in a two-column client, then bind them in initBindings. */
public abstract class AbstractBWSharedResourceSection {

	private final BWBindingManager bindingManager = new BWBindingManagerImpl();
	private EObject input;

	protected abstract void initBindings();

	protected abstract void createChildControl(FormToolkit toolkit, Composite parent);

	protected abstract String getSectionHeaderLabel();

	public BWBindingManager getBindingManager() {
		return bindingManager;
	}

	public EObject getInput() {
		return input;
	}

	public Section createControl(FormToolkit toolkit, Composite parent, EObject input, WorkingCopy workingCopy) {
		this.input = input;
		Section section = toolkit.createSection(parent, Section.TITLE_BAR | Section.EXPANDED);
		section.setText(getSectionHeaderLabel());
		section.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		Composite client = toolkit.createComposite(section);
		client.setLayout(new GridLayout(2, false));
		createChildControl(toolkit, client);
		section.setClient(client);
		bindingManager.initialize(workingCopy);
		initBindings();
		return section;
	}

	public void dispose() {
		bindingManager.dispose();
	}
}

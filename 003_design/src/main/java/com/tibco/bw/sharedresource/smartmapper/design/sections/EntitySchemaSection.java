/*
 * Provides a section that builds no controls, binds nothing and returns null as its header label,
 * so none of its hooks contributes anything.
 */
package com.tibco.bw.sharedresource.smartmapper.design.sections;

import com.tibco.bw.sharedresource.common.design.sr.AbstractBWSharedResourceSection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class EntitySchemaSection extends AbstractBWSharedResourceSection {


	@Override
	protected void initBindings() {

	}

	@Override
	protected void createChildControl(FormToolkit toolkit, Composite parent) {

	}

	@Override
	protected String getSectionHeaderLabel() {
		return null;
	}

}

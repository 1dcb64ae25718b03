/*
 * Supplies a section with no controls and no bindings: both hooks are empty, so the fixed header
 * label "applications Configuration" is all this class contributes.
 */
package com.tibco.bw.sharedresource.smartmapper.design.sections;

import com.tibco.bw.sharedresource.common.design.sr.AbstractBWSharedResourceSection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ApplicationsSection extends AbstractBWSharedResourceSection {


	@Override
	protected void initBindings() {

	}

	@Override
	protected void createChildControl(FormToolkit toolkit, Composite parent) {

	}

	@Override
	protected String getSectionHeaderLabel() {
		return "applications Configuration";
	}

}

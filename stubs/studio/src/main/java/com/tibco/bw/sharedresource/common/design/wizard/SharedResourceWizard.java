// Stand-in for the studio's com.tibco.bw.sharedresource.common.design.wizard.SharedResourceWizard: the "new shared resource" wizard.
package com.tibco.bw.sharedresource.common.design.wizard;

import com.tibco.amf.model.sharedresource.jndi.JndiPackage;
import com.tibco.amf.model.sharedresource.jndi.NamedResource;
import com.tibco.xpd.resources.WorkingCopy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.namespace.QName;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * One page: folder and file name. Finishing writes a file whose root NamedResource (named after
 * the file, typed by {@link #getType()}) holds a new configuration object.
 */
public abstract class SharedResourceWizard extends Wizard implements INewWizard {

	private IStructuredSelection selection = StructuredSelection.EMPTY;
	private WizardNewFileCreationPage page;

	protected abstract String getDefaultFilename();

	protected abstract String getFileExtension();

	protected abstract EObject createConfigurationModelInstance();

	protected abstract String getFirstPageTitle();

	protected abstract String getImagePath();

	protected abstract String getHostPluginID();

	protected abstract QName getType();

	protected abstract String getSRWizardTitle();

	protected abstract String getFirstPageDescription();

	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		if (currentSelection != null) {
			selection = currentSelection;
		}
		setWindowTitle(getSRWizardTitle());
	}

	@Override
	public void addPages() {
		page = new WizardNewFileCreationPage("sharedResource", selection) {
			@Override
			protected InputStream getInitialContents() {
				return newFileContents(getFileName());
			}
		};
		page.setTitle(getFirstPageTitle());
		page.setDescription(getFirstPageDescription());
		page.setFileName(getDefaultFilename());
		page.setFileExtension(getFileExtension());
		ImageDescriptor image = AbstractUIPlugin.imageDescriptorFromPlugin(getHostPluginID(), getImagePath());
		if (image != null) {
			page.setImageDescriptor(image);
		}
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		return page.createNewFile() != null;
	}

	private InputStream newFileContents(String fileName) {
		NamedResource root = JndiPackage.createNamedResource();
		int dot = fileName.lastIndexOf('.');
		root.setName(dot > 0 ? fileName.substring(0, dot) : fileName);
		root.setType(getType().toString());
		root.setConfiguration(createConfigurationModelInstance());
		Resource resource = WorkingCopy.createResourceSet().createResource(URI.createURI("new." + getFileExtension()));
		resource.getContents().add(root);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			resource.save(out, WorkingCopy.options());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new ByteArrayInputStream(out.toByteArray());
	}
}

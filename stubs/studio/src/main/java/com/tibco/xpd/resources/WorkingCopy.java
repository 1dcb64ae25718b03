// Stand-in for the studio's com.tibco.xpd.resources.WorkingCopy: a shared-resource file loaded into a transactional editing domain.
package com.tibco.xpd.resources;

import com.tibco.amf.model.sharedresource.jndi.JndiPackage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.transaction.ResourceSetListener;
import org.eclipse.emf.transaction.RunnableWithResult;
import org.eclipse.emf.transaction.impl.InternalTransaction;
import org.eclipse.emf.transaction.impl.InternalTransactionalEditingDomain;
import org.eclipse.emf.transaction.impl.PrivilegedRunnable;
import org.eclipse.emf.transaction.impl.TransactionChangeRecorder;
import org.eclipse.emf.transaction.impl.TransactionValidator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * Holds the file's root element; every change goes through the command stack of the editing
 * domain, and {@link #save()} writes the file back. The domain runs commands without
 * transactions (the served EMF transaction implementation needs an Eclipse runtime API that
 * newer platforms no longer have), so recording commands change the model directly.
 */
public class WorkingCopy {

	private final TransactionalEditingDomain editingDomain;
	private final Resource resource;

	/** Loads an existing shared-resource file. */
	public WorkingCopy(File file) {
		editingDomain = new Domain();
		ResourceSet resourceSet = editingDomain.getResourceSet();
		configure(resourceSet);
		resource = resourceSet.getResource(URI.createFileURI(file.getAbsolutePath()), true);
	}

	/** Makes a resource set read and write shared-resource files (root element in the jndi namespace). */
	public static ResourceSet configure(ResourceSet resourceSet) {
		resourceSet.getPackageRegistry().put(JndiPackage.eNS_URI, JndiPackage.eINSTANCE);
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap()
				.put(Resource.Factory.Registry.DEFAULT_EXTENSION, new XMIResourceFactoryImpl());
		resourceSet.getLoadOptions().putAll(options());
		return resourceSet;
	}

	/** Load and save options of shared-resource files. */
	public static Map<Object, Object> options() {
		Map<Object, Object> options = new HashMap<Object, Object>();
		options.put(XMLResource.OPTION_EXTENDED_META_DATA, Boolean.TRUE);
		options.put(XMLResource.OPTION_ENCODING, "UTF-8");
		return options;
	}

	/** A resource set for files outside any working copy (e.g. a new file). */
	public static ResourceSet createResourceSet() {
		return configure(new ResourceSetImpl());
	}

	public EObject getRootElement() {
		return resource.getContents().isEmpty() ? null : resource.getContents().get(0);
	}

	public EditingDomain getEditingDomain() {
		return editingDomain;
	}

	public boolean isDirty() {
		return ((BasicCommandStack) editingDomain.getCommandStack()).isSaveNeeded();
	}

	public void save() throws IOException {
		resource.save(options());
		((BasicCommandStack) editingDomain.getCommandStack()).saveIsDone();
	}

	/**
	 * An editing domain on a basic command stack with no active transaction: a RecordingCommand
	 * then runs its changes directly (and cannot be undone); other commands undo as usual.
	 */
	private static final class Domain extends AdapterFactoryEditingDomain implements InternalTransactionalEditingDomain {

		private String id;

		Domain() {
			super(new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE), new BasicCommandStack());
		}

		private static UnsupportedOperationException noTransactions() {
			return new UnsupportedOperationException("the stand-in studio runs commands without transactions");
		}

		public String getID() {
			return id;
		}

		public void setID(String id) {
			this.id = id;
		}

		/**
		 * Runs the read at once on the calling thread with no lock, where EMF's domain runs it in
		 * an exclusive read transaction.
		 */
		public Object runExclusive(Runnable read) {
			read.run();
			return read instanceof RunnableWithResult ? ((RunnableWithResult) read).getResult() : null;
		}

		public void yield() {
		}

		public void dispose() {
		}

		/**
		 * Always null, where EMF's domain returns the transaction open on the current thread.
		 */
		public InternalTransaction getActiveTransaction() {
			return null;
		}

		public Map getUndoRedoOptions() {
			return new HashMap<Object, Object>();
		}

		/**
		 * Throws instead of registering the listener, as EMF's domain does.
		 */
		public void addResourceSetListener(ResourceSetListener listener) {
			throw noTransactions();
		}

		public void removeResourceSetListener(ResourceSetListener listener) {
			throw noTransactions();
		}

		public RunnableWithResult createPrivilegedRunnable(Runnable runnable) {
			throw noTransactions();
		}

		public InternalTransaction startTransaction(boolean readOnly, Map options) {
			throw noTransactions();
		}

		public void activate(InternalTransaction transaction) {
			throw noTransactions();
		}

		public void precommit(InternalTransaction transaction) {
			throw noTransactions();
		}

		public void deactivate(InternalTransaction transaction) {
			throw noTransactions();
		}

		public TransactionChangeRecorder getChangeRecorder() {
			throw noTransactions();
		}

		public TransactionValidator getValidator() {
			throw noTransactions();
		}

		public void broadcastUnbatched(Notification notification) {
			throw noTransactions();
		}

		public void startPrivileged(PrivilegedRunnable runnable) {
			throw noTransactions();
		}

		public void endPrivileged(PrivilegedRunnable runnable) {
			throw noTransactions();
		}
	}
}

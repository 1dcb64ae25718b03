package com.tibco.bw.sharedresource.smartmapper.design;

import com.tibco.bw.sharedresource.common.design.forms.AbstractSREditor;
import com.tibco.bw.sharedresource.smartmapper.design.wizard.ermodel.ERModelSharedResourceEditor;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage;

import java.io.File;
import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.INestableKeyBindingService;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.internal.util.PrefUtil;

/**
 * Plays the studio's part for the ER model editor: loads an ER model file, opens
 * ERModelSharedResourceEditor (Applications, Relationships and Storages pages) in an SWT window
 * and saves the model back to the file when the window closes. There is no workbench: the
 * editor's site, input and file are objects that answer only what the editor asks (the shell,
 * the file's location) and do nothing otherwise.
 * Start: java ... ERModelEditorExample &lt;file.smartmapperermodel&gt; (under Xvfb without a display).
 */
public class ERModelEditorExample {

	public static void main(String[] args) throws Exception {
		Display display = new Display();
		Shell shell = new Shell(display);
		// Without a file argument this throws ArrayIndexOutOfBoundsException before any window
		// opens.
		shell.setText("ER model: " + args[0]);
		shell.setSize(1100, 750);
		ERModelSharedResourceEditor editor = open(shell, new File(args[0]));
		shell.open();
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (RuntimeException | LinkageError e) {
				// as in the studio, an error thrown by a listener is logged and the editor goes on
				e.printStackTrace();
			}
		}
		// Saving after the loop means closing the window is what writes the file. The model lives
		// in the editor's working copy, not in the disposed controls.
		editor.doSave(new NullProgressMonitor());
		editor.dispose();
		display.dispose();
	}

	/** Opens the ER model editor on the file in the shell; the editor's working copy holds the model. */
	public static ERModelSharedResourceEditor open(Shell shell, File file) throws PartInitException {
		// This runs before the anonymous editor below is constructed, as the three-argument open
		// requires.
		startStudio();
		ERModelSharedResourceEditor editor = open(shell, file, new ERModelSharedResourceEditor() {
			@Override
			public void refreshNavigatorTree() {
				// no Project Explorer outside the studio
			}
		});
		// Page names exist only after createPartControl has built the pages.
		editor.setActivePage("Applications");
		return editor;
	}

	/**
	 * What the Eclipse runtime gives a plug-in before its editors are made: the ER model registered
	 * (plugin.xml), the OS name, the workbench preferences and the plug-in's icons in its own jar.
	 */
	public static synchronized void startStudio() {
		if (!started) {
			// The flag is set first and the method is synchronized, so the setup runs once however
			// many editors are opened.
			started = true;
			// Reading eINSTANCE initialises the EMF package and registers it, so ER model files
			// can be loaded.
			SmartmapperPackage.eINSTANCE.getName();
			// putIfAbsent keeps a value passed with -Dosgi.os.
			System.getProperties().putIfAbsent("osgi.os", Platform.OS_LINUX);
			// PrefUtil gets its preferences through this callback. Here it is a host object with
			// no shell or file.
			PrefUtil.setUICallback(host(PrefUtil.ICallback.class, null, null));
			for (SmartmapperUIPlugin.ICON icon : SmartmapperUIPlugin.ICON.values()) {
				// The path resolves against SmartmapperUIPlugin's class, so icons come from the
				// plug-in's own jar.
				icon.descriptor = ImageDescriptor.createFromURL(SmartmapperUIPlugin.class.getResource(icon.path));
			}
		}
	}

	/** Opens a shared-resource editor (made after {@link #startStudio()}) on the file in the shell. */
	public static <E extends AbstractSREditor> E open(Shell shell, File file, E editor) throws PartInitException {
		// init must come before createPartControl, as in the workbench's editor lifecycle.
		editor.init(host(IEditorSite.class, shell, file), host(IEditorInput.class, shell, file));
		editor.createPartControl(shell);
		return editor;
	}

	private static boolean started;

	/** A workbench object that gives the shell and the file and answers everything else with nothing. */
	private static <T> T host(Class<T> type, Shell shell, File file) {
		// This is a one-element array so the lambda can store the provider. Each host object has
		// its own slot.
		Object[] selectionProvider = new Object[1];
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			Class<?> result = method.getReturnType();
			switch (method.getName()) {
			case "getShell":
				return shell;
			case "getName":
				return file.getName();
			case "getLocation":
				return IPath.fromOSString(file.getAbsolutePath());
			case "getAdapter":
				// Only the IFile adapter is answered; every other adapter request gets null.
				return args[0] == IFile.class ? host(IFile.class, shell, file) : null;
			case "getPreferenceStore":
				// Each call gets a new empty store, so values set in one are not seen by the next.
				return new PreferenceStore();
			case "getService":
				// Every requested service is answered by a host object of that type.
				return host((Class<?>) args[0], shell, file);
			case "getKeyBindingService":
				return host(INestableKeyBindingService.class, shell, file);
			case "setSelectionProvider":
				selectionProvider[0] = args[0];
				return null;
			case "getSelectionProvider":
				return selectionProvider[0];
			// Proxy sends equals, hashCode and toString here too. Identity keeps host objects
			// usable as map keys.
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			case "toString":
				return type.getSimpleName();
			}
			// A null for a primitive result would make the proxy throw.
			if (result == boolean.class) {
				return false;
			}
			if (result.isPrimitive() && result != void.class) {
				// A long result needs a Long; an Integer would not unbox to long.
				return result == long.class ? (Object) 0L : (Object) 0;
			}
			// Interface results become further host objects, so chained calls do not hit null.
			// These are made only when called, so the recursion never runs ahead.
			return result.isInterface() ? host(result, shell, file) : null;
		}));
	}
}

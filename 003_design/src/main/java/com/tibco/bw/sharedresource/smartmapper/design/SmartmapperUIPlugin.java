/*
 * Holds the plugin's singleton while the bundle is running, plus an enum of icon paths inside this
 * bundle. Each enum constant builds its image descriptor and SWT image on first request and then
 * caches them. The add actions take descriptors from these constants. ICON.dispose releases every
 * cached image, and a later getImage call builds a fresh one.
 */
package com.tibco.bw.sharedresource.smartmapper.design;

import com.tibco.bw.sharedresource.jdbc.design.SRDataActivator;

import org.eclipse.emf.common.ui.EclipseUIPlugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class SmartmapperUIPlugin extends EclipseUIPlugin{

	public static final String PLUGIN_ID = "com.tibco.bw.sharedresource.smartmapper.design";
	
	/**
	 * Set in start after the superclass has started and cleared in stop before the superclass
	 * stops, so getDefault returns null outside that window.
	 */
	private static SmartmapperUIPlugin instance;
	
	public static enum ICON {
		ApplicationFolder("/icons/obj16/xref_folder_16x16.gif"),
		RelationshipFolder("/icons/obj16/xref_folder_16x16.gif"),
		Application("/icons/obj16/application_16x16.gif"),
		Entity("/icons/obj16/entity_16x16.gif"),
		Relationship("/icons/obj16/relationship_16x16.gif"),
		Participant("/icons/obj16/participant_16x16.gif"),
		AdapterService("/icons/obj16/adapterservice_16x16.gif"),
		JdbcService("/icons/obj16/jdbc_based_service_16x16.gif"),
		XmlFileService("/icons/obj16/file_based_service_16x16.gif"),
		IMG_HORIZONTAL("/icons/obj16/th_horizontal.gif"),
		IMG_VERTICAL("/icons/obj16/th_vertical.gif"),
		IMG_ALPHAB_SORT_CO("/icons/obj16/alphab_sort_co.gif"),
		IMG_COLLAPSE_ALL("/icons/obj16/collapseall.gif"),
		IMG_UP("/icons/obj16/up.gif"),
		IMG_DOWN("/icons/obj16/down.gif"),
		IMG_CHECKED("/icons/obj16/checked.gif"),
		IMG_UNCHECKED("/icons/obj16/unchecked.gif"),
		IMG_ENTITY_UP("/icons/obj16/iconMoveUp.gif"),
		IMG_ENTITY_DOWN("/icons/obj16/iconMoveDown.gif"),
		IMG_ENTITY_ADD("/icons/obj16/iconAdd.gif"),
		IMG_ENTITY_DELETE("/icons/obj16/iconDelete.gif"),
		IMG_ENTITY_CLASS("/icons/obj16/iconClass16.gif"),
		IMG_ENTITY_INTEGER("/icons/obj16/iconInteger16.gif"),
		IMG_ENTITY_STRING("/icons/obj16/iconString16.gif"),
		IMG_FOLDER("/icons/obj16/xref_folder_16x16.gif"),
		
		;
		
		
		protected final String path;
		/**
		 * Both caches start null and are filled under the constant's own lock, so concurrent first
		 * calls create at most one descriptor and one image per constant.
		 */
		protected ImageDescriptor descriptor;
		protected Image image;
		
		private ICON(String path) {
			this.path = path;
		}
		
		public synchronized ImageDescriptor getImageDescriptor() {
			if (descriptor == null) {
				descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(
						PLUGIN_ID, path);
			}
			return descriptor;
		}
		
		/**
		 * Builds the image from getImageDescriptor on the first call; when no descriptor is
		 * obtained, the image stays null and the next call tries again.
		 */
		public synchronized Image getImage() {
			if (image == null) {
				ImageDescriptor imageDescriptor = getImageDescriptor();
				if (imageDescriptor != null) {
					image = imageDescriptor.createImage();
				}
			}
			return image;
		}
		
		protected synchronized void disposeImage() {
			if (image != null) {
				image.dispose();
				image = null;
			}
		}
		
		/**
		 * Only constants whose image was actually created have anything to release; cached
		 * descriptors are kept.
		 */
		public static void dispose() {
			for (ICON icon : values()) {
				icon.disposeImage();
			}
		}
		
	}
	
	public SmartmapperUIPlugin() {
	}
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		instance = this;
	}
	
	@Override
	public void stop(BundleContext context) throws Exception {
		instance = null;
		
		super.stop(context);
	}
	
	public static SmartmapperUIPlugin getDefault() {
		return instance;
	}
	
	/**
	 * Delegates to the JDBC shared resource activator, so both share the same driver directory.
	 */
	public static String getDriverDirectory() {
        return SRDataActivator.getDriverDirectory();
    }
	
}

package com.tibco.bw.sharedresource.smartmapper.design.provider;

import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Entity;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.JdbcService;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;

/**
 * The item-provider factory plugin.xml registers for the ER model: entities and JDBC services get
 * their own item providers, the other classes EMF's reflective one.
 */
public class SmartmapperItemProviderAdapterFactory extends ReflectiveItemProviderAdapterFactory {

	@Override
	public Adapter createAdapter(Notifier target) {
		// A new provider is made for each target. Classes other than these two get the reflective
		// provider.
		if (target instanceof Entity) {
			return new EntityItemProvider(this);
		}
		if (target instanceof JdbcService) {
			return new JdbcServiceItemProvider(this);
		}
		return super.createAdapter(target);
	}
}

/*
 * Permission entry for one application, holding per-participant EntityPermissionInfo children
 * keyed by name under the application's metakey. It is built from an application XML element
 * checked against the loaded schema, or from a name and participant list that share a single
 * permission. The application-level checks all return true, so access is decided by the entity
 * entries. toElement writes the name and entities only.
 */
package com.tibco.solution.webui.permission.info;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.solution.webui.i18n.XRefBuiI18nUtil;
import com.tibco.solution.webui.schemacontainer.SmapperSchemaCache;

import java.util.Iterator;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ApplicationPermissionInfo extends RelationshipPermissionInfo
{

	public ApplicationPermissionInfo()
	{
		super();
	}

	/**
	 * If the schema has no application with this name, name is cleared and permission, entities
	 * and metakey are left unset; during an upload (isRecycle) this throws instead. Entity
	 * children whose name came back null are skipped.
	 */
	public ApplicationPermissionInfo(final Element application,
			boolean isRecycle) throws XRefException
	{
		super();
		this.name = application.attributeValue("name");
		if (this.isNotInErModel())
		{
			final String app_name = name;
			name = null;
			if (isRecycle)
			{
				throw new XRefException("500", XRefBuiI18nUtil.format(
						"Application_not_found", app_name));
			}
			else
			{
				return;
			}
		}
		this.permission = application.attributeValue("permission");
		final Iterator<?> i = application.elementIterator();
		while (i.hasNext())
		{
			final Element participant_p = (Element) i.next();
			EntityPermissionInfo epi = new EntityPermissionInfo(
					participant_p, isRecycle);
			if (epi != null && epi.getName() != null)
			{
				entities.put(epi.getName(), epi);
			}
		}
		metakey = MetaKey.getApplicationKey(this.name);
	}

	/**
	 * Gives the application and every participant W.
	 */
	public ApplicationPermissionInfo(final String app_name,
			List<Participant> entities)
	{
		this(app_name, "W", entities);
	}

	ApplicationPermissionInfo(final String app_name, final String permission,
			List<Participant> entities)
	{
		super();
		this.name = app_name;
		this.permission = permission;
		// A null or empty list gives an application with no entities; a repeated participant name
		// keeps the last one.
		if (entities != null && entities.size() > 0)
		{
			for (final Participant participant : entities)
			{
				EntityPermissionInfo epi = new EntityPermissionInfo(
						participant.getName(), permission);
				this.entities.put(participant.getName(), epi);
			}
		}
		this.metakey = MetaKey.getApplicationKey(this.name);
	}

	@Override
	protected boolean isNotInErModel()
	{
		return SmapperSchemaCache.getSchema().getApplicationByName(
				this.name) == null;
	}

	@Override
	public Element toElement()
	{
		// No permission attribute is written, so reading the element back leaves the
		// application-level permission null.
		final Element application = DocumentHelper.createElement("application");
		application.addAttribute("name", this.name);
		Iterator<EntityPermissionInfo> iter = this.entities.values().iterator();
		while (iter.hasNext())
		{
			EntityPermissionInfo epi = iter.next();
			application.add(epi.toElement());
		}
		return application;
	}

	@Override
	public void addPermissionInfo(final String participantName)
	{
		final EntityPermissionInfo epi = new EntityPermissionInfo();
		epi.setName(participantName);
		// Participants added by name start with R.
		epi.setPermission("R");
		this.addPermissionInfo(epi);
	}

	@Override
	public boolean hasPermission()
	{
		return true;
	}

	@Override
	public boolean canRead()
	{
		return true;
	}

	@Override
	public boolean canWrite()
	{
		return true;
	}

	public String toString()
	{
		return "Application(" + name + "-" + this.entities.size() + ")";
	}
}

/*
 * Permission for one entity, stored as its name and a permission string and written as an entity
 * element with both attributes. The XML constructor checks the name against the loaded schema's
 * participants.
 */
package com.tibco.solution.webui.permission.info;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.solution.webui.i18n.XRefBuiI18nUtil;
import com.tibco.solution.webui.schemacontainer.SmapperSchemaCache;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class EntityPermissionInfo extends AbstractMetadataInfo implements ElementInterface
{
	public EntityPermissionInfo()
	{
		super();
	}

	public EntityPermissionInfo(final Element entity, final boolean isRecycle) throws XRefException
	{
		super();
		this.name = entity.attributeValue("name");
		// An unknown name is cleared and the object returned without a permission, which
		// ApplicationPermissionInfo then skips; during an upload it throws XRefException instead.
		if(this.isNotInErModel()) {
			final String entity_name = name;
			name = null;
			if(isRecycle) {
				throw new XRefException("500", XRefBuiI18nUtil
						.format("Entity_not_found",entity_name));
			}else {
				return;
			}
		}
		this.permission = entity.attributeValue("permission");
	}

	/**
	 * Skips the schema check, so any name is accepted.
	 */
	protected EntityPermissionInfo(final String entity_name, final String permission)
	{
		super();
		this.name = entity_name;
		this.permission = permission;
	}

	@Override
	protected boolean isNotInErModel()
	{
		return SmapperSchemaCache.getSchema().getParticipantByName(this.name) == null;
	}

	public Element toElement()
	{
		final Element entity = DocumentHelper.createElement("entity");
		entity.addAttribute("name", this.name);
		entity.addAttribute("permission", this.permission);
		return entity;
	}

	/**
	 * ParticipantPermissionInfo overrides this to false.
	 */
	public boolean isEntity()
	{
		return true;
	}

	public String toString()
	{
		return "Entity(" + name + "-" + this.permission + ")";
	}
}

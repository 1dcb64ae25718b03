/*
 * A favorite entry for one entity under its parent's key, stored as an entity element with name,
 * favorite and timestamp. Recycling cancels the favorite when UserRolePermissionCache denies the
 * user that participant.
 */
package com.tibco.solution.webui.favorite.info;

import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.solution.webui.permission.cache.UserRolePermissionCache;
import com.tibco.solution.webui.permission.info.MetaKey;
import com.tibco.solution.webui.schemacontainer.SmapperSchemaCache;
import com.tibco.solution.webui.userrole.info.UserInfo;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class EntityFavoriteInfo extends AbstractFavoriteInfo {
	
	/**
	 * Meta key of the owning application, fixed at construction.
	 */
	private MetaKey parentKey;
	
	public EntityFavoriteInfo(MetaKey parentKey,String entityName) {
		super();
		this.parentKey=parentKey;
		this.metakey = MetaKey.getEntityKey(entityName);
	}

	public EntityFavoriteInfo(MetaKey parentKey,Element e) {
		super(e);
		this.parentKey=parentKey;
		this.metakey = MetaKey.getEntityKey(this.name);
	}

	public MetaKey getParentKey() {
		return parentKey;
	}

	@Override
	public Element toElement(){
		Element e = DocumentHelper.createElement("entity");
		e.addAttribute("name", getName());
		e.addAttribute("favorite", getFavorite());	
		addTimeStampToElement(e);
		return e;
	}
	
	/**
	 * An entity the schema no longer knows is left unchanged.
	 */
	@Override
	public void recycle(UserInfo user){
		Participant p = SmapperSchemaCache.getSchema().getParticipantByName(getName());
		if(p==null){
			return;
		}
		
		if(!UserRolePermissionCache.getInstance().hasPermission(user, p)){
			cancelFavorite();
		}
	}

}

/*
 * Entity favorite written as a participant element instead of an entity element, and exempt from
 * permission recycling, so its flag stays as set.
 */
package com.tibco.solution.webui.favorite.info;

import com.tibco.solution.webui.permission.info.MetaKey;
import com.tibco.solution.webui.userrole.info.UserInfo;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ParticipantFavoriteInfo extends EntityFavoriteInfo {

	public ParticipantFavoriteInfo(MetaKey parentKey,String entityName) {
		super(parentKey,entityName);
	}

	public ParticipantFavoriteInfo(MetaKey parentKey,Element e) {
		super(parentKey,e);
	}

	/**
	 * Same name, favorite and timestamp attributes as the entity form; only the element name
	 * differs.
	 */
	@Override
	public Element toElement(){
		Element e = DocumentHelper.createElement("participant");
		e.addAttribute("name", getName());
		e.addAttribute("favorite", getFavorite());
		addTimeStampToElement(e);
		return e;
	}
	
	
	
	@Override
	public void recycle(UserInfo user){
		// participant favorites are not checked against permissions
	}

}

/*
 * Holds one user's favorite state for a single relationship, together with a map from name to
 * child entity favorites. The element constructor reads the name and favorite data through the
 * superclass, and toElement writes them back as a "relationship" element with the children nested
 * inside. Subclasses that return true from isApplication skip the participant parsing, and the map
 * is then filled only through addFavoriteInfo. copyTo hands this object to a UserFavoriteInfo.
 * recycle cancels the favorite when the user loses permission on the relationship.
 */
package com.tibco.solution.webui.favorite.info;

import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.solution.webui.permission.cache.UserRolePermissionCache;
import com.tibco.solution.webui.permission.info.CopyInterface;
import com.tibco.solution.webui.permission.info.MetaKey;
import com.tibco.solution.webui.schemacontainer.SmapperSchemaCache;
import com.tibco.solution.webui.userrole.UserRoleFactory;
import com.tibco.solution.webui.userrole.info.UserInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RelationshipFavoriteInfo extends AbstractFavoriteInfo implements
		CopyInterface<UserFavoriteInfo> {

	/**
	 * Maps a child name to its EntityFavoriteInfo, so adding a second child with the same name
	 * replaces the first.
	 */
	protected Map maps = new HashMap();

	public RelationshipFavoriteInfo() {
	}

	public RelationshipFavoriteInfo(Element rsEl) {
		super(rsEl);
		String name = getName();
		// A null or empty name returns early, which leaves metakey unset and the map empty.
		if (name == null || "".equals(name)) {
			return;
		}
		if (!isApplication()) {
			metakey = MetaKey.getRelationshipKey(name);
			// Each "participant" child becomes a ParticipantFavoriteInfo under this relationship's
			// key; if two participants share a name, the later one replaces the earlier.
			Iterator el = rsEl.elementIterator("participant");
			while (el.hasNext()) {
				ParticipantFavoriteInfo efi = new ParticipantFavoriteInfo(
						metakey, (Element) el.next());
				maps.put(efi.getName(), efi);
			}
		}

	}

	protected boolean isApplication() {
		return false;
	}

	public void addFavoriteInfos(UserInfo userInfo, List list) {
		// Every list element must be an EntityFavoriteInfo, or the cast throws ClassCastException.
		for (int i = 0; i < list.size(); i++) {
			EntityFavoriteInfo efi = (EntityFavoriteInfo) list.get(i);
			addFavoriteInfo(efi);
		}
	}

	void addFavoriteInfo(EntityFavoriteInfo efi) {
		maps.put(efi.getName(), efi);
	}

	void removeFavoriteInfo(EntityFavoriteInfo efi) {
		maps.remove(efi.getName());
	}

	public void removeFavoriteInfos(UserInfo userInfo, List list) {
		for (int i = 0; i < list.size(); i++) {
			EntityFavoriteInfo efi = (EntityFavoriteInfo) list.get(i);
			removeFavoriteInfo(efi);
		}
	}

	public boolean isEmpty() {
		return maps.isEmpty();
	}

	protected EntityFavoriteInfo getFavoriteInfo(String key){
		return (EntityFavoriteInfo) maps.get(key);
	}
	
	public Element toElement() {
		Element e = DocumentHelper.createElement("relationship");
		e.addAttribute("name", getName());
		e.addAttribute("favorite", getFavorite());
		addTimeStampToElement(e);
		// Children are written in HashMap iteration order, not in the order they were added.
		Collection co = maps.values();
		Iterator iter = co.iterator();
		while (iter.hasNext()) {
			EntityFavoriteInfo efi = (EntityFavoriteInfo) iter.next();
			e.add(efi.toElement());
		}

		return e;
	}

	public void copyTo(UserFavoriteInfo info) {
		// UserFavoriteInfo.addFavoriteInfo stores this under its metakey, so any entry the target
		// already has for that key is replaced whole, not merged child by child.
		info.addFavoriteInfo(this);
	}

	protected void checkSelf(String userName) {
		checkSelf(UserRoleFactory.lookupUserInfo(userName));
	}

	protected void checkSelf(UserInfo userInfo) {
	}

	public void recycle(UserInfo userInfo) {
		Relationship rele = SmapperSchemaCache.getSchema().getRelationshipByName(this.getName());
        // A relationship that is no longer in the schema is left unchanged.
        if (rele == null) {
          return;
        }
		if (!UserRolePermissionCache.getInstance().hasPermission(userInfo, rele)) {
			cancelFavorite();
		}
	}

}

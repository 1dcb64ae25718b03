/*
 * Turns a user's saved favorites into a response list with a total count. Each favorite is
 * resolved by name against the cached schema. Relationship favorites become relationship beans,
 * and entity favorites become participant beans that carry their application name. Favorites whose
 * names do not resolve, and favorites of any other kind, are left out.
 */
package com.tibco.solution.webui.jsonbean;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.solution.webui.favorite.info.AbstractFavoriteInfo;
import com.tibco.solution.webui.favorite.info.EntityFavoriteInfo;
import com.tibco.solution.webui.favorite.info.RelationshipFavoriteInfo;
import com.tibco.solution.webui.resource.util.PartRelContext;
import com.tibco.solution.webui.schemacontainer.SmapperSchemaCache;
import com.tibco.solution.webui.userrole.info.UserInfo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class UserFavoriteListJsonBeanAdapter extends StatusBean {

	private int total;
	private List favorites;

	public UserFavoriteListJsonBeanAdapter() {

	}

	public UserFavoriteListJsonBeanAdapter(PartRelContext context, UserInfo userInfo, List<? extends AbstractFavoriteInfo> favorites, int total) throws XRefException {
		// The total is stored as given, not counted from the list. It can therefore differ from
		// the number of favorites returned, for example when two of five names no longer resolve.
		this.total = total;
		// With a null list the favorites field stays null rather than empty, while the total is
		// still set.
		if (favorites == null)
			return;
		
		// The list is sized to the input count, but it ends up shorter when favorites are skipped.
		this.favorites = new ArrayList(favorites.size());

		for (int i = 0; i < favorites.size(); i++) {
			AbstractFavoriteInfo af = (AbstractFavoriteInfo) favorites.get(i);
			if (af instanceof RelationshipFavoriteInfo) {
				RelationshipFavoriteInfo rfi = (RelationshipFavoriteInfo) af;
				// The schema is fetched from the cache again on each iteration.
				Relationship rele = SmapperSchemaCache.getSchema().getRelationshipByName(rfi.getName());
				if (rele != null)
					this.favorites.add(new RelationshipJsonBean(context, userInfo, rele));
			} else if (af instanceof EntityFavoriteInfo) {
				EntityFavoriteInfo efi = (EntityFavoriteInfo) af;
				Participant part = SmapperSchemaCache.getSchema().getParticipantByName(efi.getName());
				if (part != null)
					this.favorites.add(new UserFavoriteParticipantJsonBean(context, userInfo, part));
			}
		}
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List getFavorites() {
		return favorites;
	}

	public void setFavorites(List favorites) {
		this.favorites = favorites;
	}

}

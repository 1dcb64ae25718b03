/*
 * Builds the JSON view of one application: its name, whether the user marked the application as a
 * favorite, and its participants wrapped as ParticipantJsonBean and sorted by name. has_favourite
 * is raised when any one participant is a favorite, so the client can flag the application without
 * scanning entities.
 */
package com.tibco.solution.webui.jsonbean;

import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.solution.webui.favorite.cache.UserFavoriteCacheInfo;
import com.tibco.solution.webui.resource.util.PartRelContext;
import com.tibco.solution.webui.userrole.info.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ApplicationJsonBean extends FavoriteJsonBean{
	private String app_name;
	private boolean has_favourite;
	private List<ParticipantJsonBean> entities;
	public ApplicationJsonBean(){
	}
	/**
	 * A null or empty list returns at once, leaving app_name and entities null and both flags
	 * false.
	 */
	public ApplicationJsonBean(PartRelContext context, UserInfo  user, String appName, List<Participant> list) {
		if(list ==null || list.size()==0){
			return;
		}
		this.app_name= appName;
		this.favorite = UserFavoriteCacheInfo.getInstance().isFavorite(user, app_name);
		entities = new ArrayList<ParticipantJsonBean>(list.size());
		for(int i=0;i<list.size();i++){
			entities.add(new ParticipantJsonBean(context, user,list.get(i)));
			// The OR keeps has_favourite true once any participant is a favorite; with flags
			// false, true, false it ends true.
			has_favourite = has_favourite || entities.get(i).isFavorite();
		}
		Collections.sort(entities, new Comparator<ParticipantJsonBean>() {
			@Override
			public int compare(ParticipantJsonBean arg0, ParticipantJsonBean arg1) {
				// A first argument with no name is ordered before the other, whatever that one
				// holds.
				if(arg0==null || arg0.getName()==null){
					return -1;
				}
				return arg0.getName().compareTo(arg1.getName());
			}
		});
	}
	public String getApp_name() {
		return app_name;
	}
	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}
	public List<ParticipantJsonBean> getEntities() {
		return entities;
	}
	public void setEntities(List<ParticipantJsonBean> entities) {
		this.entities = entities;
	}
	public boolean isHas_favourite() {
		return has_favourite;
	}
	public void setHas_favourite(boolean has_favourite) {
		this.has_favourite = has_favourite;
	}
}

/*
 * Represents an application in a user's favorites. Its EntityFavoriteInfo children are kept by
 * entity name in the inherited maps. The application's own flag is derived from those entities.
 * checkSelf sets it only when the number of favorite entities belonging to this application equals
 * the number of participants the user can see under it, and clears it otherwise. A favorite
 * application with no entities is expanded into one favorite entity per visible participant.
 */
package com.tibco.solution.webui.favorite.info;

import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.solution.webui.permission.info.MetaKey;
import com.tibco.solution.webui.schemacontainer.EntityApplicationCache;
import com.tibco.solution.webui.schemacontainer.SmapperSchemaCache;
import com.tibco.solution.webui.userrole.UserRoleFactory;
import com.tibco.solution.webui.userrole.info.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ApplicationFavoriteInfo extends RelationshipFavoriteInfo {

	public ApplicationFavoriteInfo() {
		super();
	}

	/**
	 * Acts only when the application is favorite. Every participant the user sees under this
	 * application gets a favorite entity. It is added to this object when info is null, otherwise
	 * to the user's entry under this application's key, and that target is then marked favorite.
	 */
	private void generateDefaultEntityUnderApp(String user,UserFavoriteInfo info) {
		if (isFavorite()) {

			List<Participant> ps = EntityApplicationCache.getInstance().getParticipants(user, getName());
			for (int i = 0; i < ps.size(); i++) {
				Participant p = ps.get(i);
				EntityFavoriteInfo efInfo = new EntityFavoriteInfo(metakey, p.getName());
				efInfo.setFavorite();
				efInfo.setName(p.getName());

				if (info == null) {
					addFavoriteInfo(efInfo);

				} else {
					info.addFavoriteInfo(metakey, efInfo);
				}
			}

			if (info == null) {
				setFavorite();
			} else {
				info.getFavoriteInfo(metakey).setFavorite();
			}
		}

	}

	/**
	 * Reads an application element whose parent carries the user attribute. Entities are kept only
	 * if the schema knows them and they belong to this application, and the flag is then
	 * recomputed. For example, three visible participants and two favorite entities give count 2,
	 * so the application is cancelled. Without entity children, a favorite application is expanded
	 * into defaults.
	 */
	public ApplicationFavoriteInfo(Element e) {
		super(e);
		String user = e.getParent().attributeValue("user");
		metakey = MetaKey.getApplicationKey(getName());
		List entities =  e.elements("entity");
		if(entities!=null && entities.size()!=0){
			Iterator efAppIt = entities.iterator();
			EntityFavoriteInfo efInfo = null;
			Participant p = null;
			List<Participant> ps  = EntityApplicationCache.getInstance().getParticipants(user, getName());
			int count = 0;
			while (efAppIt.hasNext()) {
				efInfo = new EntityFavoriteInfo(metakey, (Element) efAppIt.next());
				p =  SmapperSchemaCache.getSchema().getParticipantByName(efInfo.getName());
				if(p!=null && getName().equals(p.getApplication().getName())){ 
					maps.put(efInfo.getName(),efInfo);
					
					if(efInfo.isFavorite())
						count++;
				}			
			}
			// A null participant list also cancels the favorite.
			if(ps!=null && count==ps.size())
				setFavorite();
			else
				cancelFavorite();
		}else if(isFavorite()){
			generateDefaultEntityUnderApp(user,null);
		}
	}

	@Override
	protected boolean isApplication() {
		return true;
	}

	@Override
	public void addFavoriteInfos(UserInfo userInfo,List infos) {
		for (int i = 0; i < infos.size(); i++) {
			addFavoriteInfo((EntityFavoriteInfo) infos.get(i));
		}
		checkSelf(userInfo);
	}
	
 
	@Override
	protected void checkSelf(String user) {
		checkSelf(UserRoleFactory.lookupUserInfo(user));
	}

	/**
	 * An application whose isEmpty holds is cancelled at once. When the map holds at least as many
	 * entities as the user can see, entities unknown to the schema or not visible are removed, and
	 * favorites belonging to this application are counted. When it holds fewer, nothing is
	 * counted, and since the user then sees at least one participant, the application is
	 * cancelled.
	 */
	@Override
	protected void checkSelf(UserInfo userInfo) {
		if(isEmpty()){
			cancelFavorite();
			return;
		}
		List<Participant> pList = EntityApplicationCache.getInstance().getParticipants(userInfo, getName());
		int count = 0;
		List<String> rList = new ArrayList<String>();
		if(pList.size()<=maps.size()){
			for (String entityName : (Set<String>) maps.keySet()) {
				EntityFavoriteInfo efInfo = (EntityFavoriteInfo) maps.get(entityName);
				Participant p = SmapperSchemaCache.getSchema().getParticipantByName(efInfo.getName());
				// Names are collected and removed after the loop, because removing keys while
				// iterating the key set would throw.
				if(p==null || !pList.contains(p)){
					rList.add(efInfo.getName());
					continue;
				}
				if(efInfo.isFavorite()){
					if(p.getApplication().getName().equals(getName())){
						
						count++;
					}
					else{
						// should not happen
						break;
					}
				}
			
			}
		}
		
		if(rList.size()>0){
			for (String entityName : rList) {
				maps.remove(entityName);
			}
		}
		
		// With two visible participants, both marked favorite, count is 2 and the application
		// becomes favorite.
		if(count == pList.size()){
			
			setFavorite();
		}
		else{
		
			cancelFavorite();
		}
	}
	
	@Override
	public void removeFavoriteInfos(UserInfo userInfo,List infos) {
		for (int i = 0; i < infos.size(); i++) {
			removeFavoriteInfo((EntityFavoriteInfo) infos.get(i));
		}
		checkSelf(userInfo);
	}
	

	@Override
	public Element toElement() {
		Element e = DocumentHelper.createElement("application");
		e.addAttribute("name", getName());
		e.addAttribute("favorite", getFavorite());
		
		Iterator it = maps.values().iterator();
		EntityFavoriteInfo efInfo = null;
		while(it.hasNext()){
			efInfo = (EntityFavoriteInfo) it.next();
			e.add(efInfo.toElement());
		}
		
		return e;
	}

	/**
	 * Merges this request's entities into the user's stored entry under this application's key,
	 * then reruns checkSelf there by user name, so the stored flag follows the merged entities. A
	 * favorite request with no entities expands to every visible participant instead.
	 */
	@Override
	public void copyTo(UserFavoriteInfo fInfo) {
		if(maps!=null && maps.size()>0){
			Iterator it = maps.keySet().iterator();
			EntityFavoriteInfo eInfo = null;
			while(it.hasNext()){
				eInfo = (EntityFavoriteInfo) maps.get(it.next());
				fInfo.addFavoriteInfo(metakey, eInfo);
			}
			fInfo.getFavoriteInfo(metakey).checkSelf(fInfo.getUser());
		}else if(isFavorite()){
			generateDefaultEntityUnderApp(fInfo.getUser(),fInfo);
		}
		
		
	}
	

	/**
	 * Recycles each entity, which cancels any the user lacks permission for, then recomputes the
	 * application flag from what remains.
	 */
	@Override
	public void recycle(UserInfo userInfo){
		if(!maps.isEmpty()){
			for (String entityName : (Set<String>) maps.keySet()) {
				EntityFavoriteInfo efInfo = (EntityFavoriteInfo) maps.get(entityName);			
				efInfo.recycle(userInfo);
				
			}
		}
		checkSelf(userInfo);
	}
}

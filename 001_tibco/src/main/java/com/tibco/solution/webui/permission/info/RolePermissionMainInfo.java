/*
 * Holds every application and relationship permission of one role in a map keyed by MetaKey,
 * parsed from a role element and written back with toElement. The constructor refuses the
 * administrator roles when saving, reads application children and then relationship children, and
 * finally calls checkWithErModel. That step adds an empty-permission entry for each relationship
 * in the schema cache and each application and participant in the entity cache that the element
 * did not cover. Every stored value is cast to RelationshipPermissionInfo when read, including the
 * application entries.
 */
package com.tibco.solution.webui.permission.info;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.solution.webui.i18n.XRefBuiI18nUtil;
import com.tibco.solution.webui.role.info.RoleInfo;
import com.tibco.solution.webui.schemacontainer.EntityApplicationCache;
import com.tibco.solution.webui.schemacontainer.SmapperSchemaCache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class RolePermissionMainInfo extends RoleInfo implements ElementInterface, CopyInterface<RolePermissionMainInfo>{

		/**
		 * A key mapped to null counts as absent in containsKey.
		 */
		private Map map=new HashMap<>();

		public RolePermissionMainInfo(Element element,boolean isSave) throws XRefException {
			super(element);
			// These role names are refused only when saving; when loading they are parsed like any
			// other role.
			if(("administrator".equals(getRole())||"admin".equals(getRole()))&&isSave){
				throw new XRefException("500", XRefBuiI18nUtil.format("Permission_admin_is_default_role", getRole()));
			}else{

				for(Iterator iter =element.elementIterator("application");iter.hasNext();){
					Element e=(Element)iter.next();
					ApplicationPermissionInfo app= new ApplicationPermissionInfo(e,isSave);
					// Entries whose constructor left no metakey are dropped.
					if(app!=null&&app.getMetakey()!=null){
						map.put(app.getMetakey(),app);
					}
				}

				for(Iterator iter =element.elementIterator("relationship");iter.hasNext();){
					Element e=(Element)iter.next();
					RelationshipPermissionInfo relationshipInfo= new RelationshipPermissionInfo(e,isSave);
					if(relationshipInfo!=null&&relationshipInfo.getMetakey()!=null){
						map.put(relationshipInfo.getMetakey(),relationshipInfo);
					}
				}

				// Runs after parsing so loaded entries are kept and only gaps are filled.
				checkWithErModel();
			}
		}
		
		private void checkWithErModel(){
			for(Iterator iter=SmapperSchemaCache.getSchema().getRelationships().iterator();iter.hasNext();){
				Relationship relation=(Relationship)iter.next();
				if(!containsKey(MetaKey.getRelationshipKey(relation.getName()))){
					addPermissionInfo(new RelationshipPermissionInfo(relation.getName(),"",null));
				}
				
			}

			Map<String,List<Participant>> cache=EntityApplicationCache.getInstance().getCache();
			
			for(Iterator<String> iter=cache.keySet().iterator();iter.hasNext();){
				String key=iter.next();
				List<Participant> entities=cache.get(key);
				MetaKey metakey=MetaKey.getApplicationKey(key);
				if(!containsKey(metakey)){
					addPermissionInfo(new ApplicationPermissionInfo(key,"",entities));
				}

				ApplicationPermissionInfo application=(ApplicationPermissionInfo)map.get(metakey);
				for(Participant p:entities){
					if(application.getPermissionInfo(p.getName())==null){
						// Goes through addPermissionInfo(MetaKey, ...), which finds the key
						// ensured above and hands the participant to that application entry.
						addPermissionInfo(metakey, new EntityPermissionInfo(p.getName(), ""));
					}
				}
			}
		}

		@Override
		public Element toElement() {
			Element elem=super.toElement();
			for(Iterator iter=map.values().iterator();iter.hasNext();){
				RelationshipPermissionInfo relationshipInfo=(RelationshipPermissionInfo)iter.next();
				if(relationshipInfo!=null){
					elem.add(relationshipInfo.toElement());
				}
			}
			return elem;
		}

		@Override
		public void copyTo(RolePermissionMainInfo permissionInfo) {
			// An empty target receives these very objects by reference; a non-empty one is merged
			// entry by entry, adding only what it lacks.
			if(permissionInfo.map.size()==0){
				permissionInfo.map.putAll(map);
			}else{
				for(Iterator iter=map.values().iterator();iter.hasNext();){
					((RelationshipPermissionInfo)iter.next()).copyTo(permissionInfo);
				}
			}
		}
		
		public void addPermissionInfo(RelationshipPermissionInfo entity){
			map.put(entity.getMetakey(), entity);
		}

		public void addPermissionInfo(MetaKey key,EntityPermissionInfo entity){
			if(!containsKey(key)){
				// The new container has a null name and metakey; its type follows
				// entity.isEntity().
				if(entity.isEntity()){
					map.put(key, new ApplicationPermissionInfo());
				}else{
					map.put(key, new RelationshipPermissionInfo());
				}
			}
			((RelationshipPermissionInfo)map.get(key)).addPermissionInfo(entity);
		}
		
		public boolean hasPermission(MetaKey key){
			RelationshipPermissionInfo relationshipInfo=getRelationshipPermissionInfo(key);
			// No entry for the key means no permission.
			return relationshipInfo==null?false:relationshipInfo.hasPermission();
		}
		
		public boolean hasPermission(MetaKey key,String name){
			RelationshipPermissionInfo relationshipInfo=getRelationshipPermissionInfo(key);
			return relationshipInfo==null?false:relationshipInfo.hasPermission(name);
		}
		
		public RelationshipPermissionInfo getRelationshipPermissionInfo(MetaKey key){
			return (RelationshipPermissionInfo)map.get(key);
		}
		
		public EntityPermissionInfo getEntityPermissionInfo(MetaKey key,String name){
			RelationshipPermissionInfo relationship=getRelationshipPermissionInfo(key);
			return relationship==null?null:relationship.getPermissionInfo(name);
		}
		
		public boolean containsKey(MetaKey metakey){
			return map.containsKey(metakey)&&map.get(metakey)!=null;
		}
		
		public String getRole(){
			// The role name is the id kept by RoleInfo.
			return getId();
		}
	}

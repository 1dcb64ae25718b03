/*
 * Holds one relationship's permission and its participants' permissions. It is built from a dom4j
 * relationship element or from a name and participant list, and toElement writes it back in the
 * same shape. Participants sit in a map keyed by name, and metakey, derived from the relationship
 * name, is the key a RolePermissionMainInfo files it under. If the element names a relationship
 * the schema cache lacks, saving throws; otherwise name and metakey stay null so callers skip it.
 * copyTo adds the whole relationship to another role if absent, else only the participants that
 * role lacks.
 */
package com.tibco.solution.webui.permission.info;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.solution.webui.i18n.XRefBuiI18nUtil;
import com.tibco.solution.webui.schemacontainer.SmapperSchemaCache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RelationshipPermissionInfo extends AbstractMetadataInfo implements ElementInterface, MetadataPermissionInterface, CopyInterface<RolePermissionMainInfo>{

 /**
  * Values are EntityPermissionInfo; toElement writes them in HashMap order, not input order.
  */
 protected Map entities=new HashMap<>();
 /**
  * Stays null for no-arg construction and for relationships missing from the schema; callers test
  * it to decide whether to keep the object.
  */
 protected MetaKey metakey;
 
 public RelationshipPermissionInfo(){
	 
 }
 
 public RelationshipPermissionInfo(Element element,boolean isSave) throws XRefException{
	// The name must be set first because isNotInErModel looks up this field.
	this.name=element.attributeValue("name");
	if(isNotInErModel()){
		String	relationshipName=name;
		this.name=null;
			if(isSave){
				throw new XRefException("500", XRefBuiI18nUtil.format("Relationship_not_found", relationshipName));
			}
		return;
	}
	permission=element.attributeValue("permission");
	// Every child element is read as a participant, whatever its tag.
	for(Iterator iter=element.elementIterator();iter.hasNext();){
		Element e=(Element)iter.next();
		EntityPermissionInfo entity=new ParticipantPermissionInfo(e,isSave);
		// Participants are keyed by name, so a repeated name keeps only the last one read; those
		// missing from the ER model come back with a null name and are left out.
		if(entity.getName()!=null){
			entities.put(entity.getName(),entity);
		}
	}
	
	metakey=MetaKey.getRelationshipKey(name);
 }
 
 public RelationshipPermissionInfo(String name,List<Participant> participant){
	this(name,"W",participant);
 }
 
 /**
  * Each participant gets the relationship's own permission string; a null or empty list leaves no
  * participants.
  */
 RelationshipPermissionInfo(String name,String permission,List<Participant> participants){
	this.name=name;
	this.permission=permission;
	if(participants!=null&&participants.size()>0){
		for(Participant participant : participants){
			entities.put(participant.getName(), new ParticipantPermissionInfo(participant.getName(), permission));
		}
	}
	metakey=MetaKey.getRelationshipKey(this.name);

 }
 
 @Override
 protected boolean isNotInErModel() {
	return SmapperSchemaCache.getSchema().getRelationshipByName(name)==null;
 }
 
 @Override
 public Element toElement(){
	Element elem=DocumentHelper.createElement("relationship");
	elem.addAttribute("name", name);
	elem.addAttribute("permission", permission);
	for(Iterator iter=entities.values().iterator();iter.hasNext();){
		elem.add(((ElementInterface)iter.next()).toElement());
	}
	return elem;
 }
 
 @Override
 public void copyTo(RolePermissionMainInfo permissionInfo){
	// An absent key adds this same instance; otherwise only participants the target has no entry
	// for are added, so its existing entries win.
	if(!permissionInfo.containsKey(metakey)){
		permissionInfo.addPermissionInfo(this);
	}else{
		for(Iterator iter=entities.keySet().iterator();iter.hasNext();){
			String key=(String)iter.next();
			if(permissionInfo.getEntityPermissionInfo(metakey, key)==null){
				permissionInfo.addPermissionInfo(metakey, (EntityPermissionInfo)entities.get(key));
			}
		}
	}
 }
 
 public boolean hasPermission(String name){
	 return entities.containsKey(name)&& ((EntityPermissionInfo)entities.get(name)).hasPermission();
 }
 
 public void addPermissionInfo(EntityPermissionInfo entity){
	entities.put(entity.getName(), entity);
 }
 
 /**
  * Adds a read-only participant with permission "R", replacing any entry of that name.
  */
 public void addPermissionInfo(String name){
	 EntityPermissionInfo entity=new ParticipantPermissionInfo();
	 entity.setName(name);
	 entity.setPermission("R");
	 addPermissionInfo(entity);
 }
 
 public EntityPermissionInfo getPermissionInfo(String name){
	return (EntityPermissionInfo)entities.get(name);
 }
 
 public void removePermissionInfo(String name){
	 entities.remove(name);
 }
 
 public void removePermissionInfo(EntityPermissionInfo entity){
	removePermissionInfo(entity.getName());
 }
 
 public String toString(){
	 return "Relationship(" +name+"-"+entities.size()+")";
 }
 
 public MetaKey getMetakey() {
	return metakey;
 }

 public void setMetakey(MetaKey metakey) {
	this.metakey = metakey;
 }
 
}

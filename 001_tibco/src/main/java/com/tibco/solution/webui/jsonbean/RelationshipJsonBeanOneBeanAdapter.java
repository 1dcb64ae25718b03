/*
 * Serialises one relationship the way RelationshipJsonBean does, plus a total instance count read
 * from RelationshipCountCache by relationship name, and always reports the status "OK".
 */
package com.tibco.solution.webui.jsonbean;

import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.solution.webui.resource.util.PartRelContext;
import com.tibco.solution.webui.schemacontainer.RelationshipCountCache;
import com.tibco.solution.webui.userrole.info.UserInfo;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RelationshipJsonBeanOneBeanAdapter extends RelationshipJsonBean implements StatusInterface {
	protected int relationship_instance_count;
	public RelationshipJsonBeanOneBeanAdapter(){
		
	}
	
	public RelationshipJsonBeanOneBeanAdapter(PartRelContext prctx,UserInfo user,Relationship relationship,Participant part){
		super(prctx, user,relationship ,part );
		relationship_instance_count = RelationshipCountCache.getInstance().getCount(relationship.getName());
	}
	
	private static final String STATUS = "OK";
	@Override
	public String getStatus() {
		return STATUS;
	}

	/**
	 * Writes are ignored, so deserialising a different status cannot change what getStatus
	 * returns.
	 */
	@Override
	public void setStatus(String status) {
		//ignore here
	}

	public int getRelationship_instance_count() {
		return relationship_instance_count;
	}

	public void setRelationship_instance_count(int relationship_instance_count) {
		this.relationship_instance_count = relationship_instance_count;
	}

}

/*
 * Builds the list view of relationships for a user. The collection and the user are passed to the
 * superclass, and the constructor then wraps each relationship returned by getTemp in a
 * RelationshipJsonBean. The filter override hands filtering to UserRolePermissionCache for that
 * user. The default relationship for the context's relationship type is matched by name, and the
 * array is sorted by display name, ignoring case.
 */
package com.tibco.solution.webui.jsonbean;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.solution.webui.permission.cache.UserRolePermissionCache;
import com.tibco.solution.webui.resource.util.PartRelContext;
import com.tibco.solution.webui.userrole.UserRoleFactory;
import com.tibco.solution.webui.userrole.info.UserInfo;
import com.tibco.solution.webui.util.SmapperResponseUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RelationshipJsonBeanAdapter extends StatusBeanAdapter<Collection<Relationship>> {
	
	
	protected RelationshipJsonBean[] relationships;
	
	protected RelationshipJsonBean default_relationship;
	
	public RelationshipJsonBeanAdapter(){
		
	}
	
	
	public RelationshipJsonBeanAdapter(PartRelContext prctx,UserInfo user , Collection<Relationship> relationshipList){
		super(user,relationshipList);
		Collection<Relationship> temp = super.getTemp();
		
		String relationshipType = prctx.getRelationship_type();
		this.relationships = new RelationshipJsonBean[temp.size()];
		String defaultRelationshipName = null;
		try {
			defaultRelationshipName = UserRoleFactory.getDefaultRelationship(relationshipType);
		} catch (XRefException e) {
			SmapperResponseUtil.println(e);
		}
		int index_ = 0;
		// If several relationships share the default name, the last one seen wins. With no match,
		// or after a failed lookup, default_relationship stays null.
		for (Relationship relationship : temp) {
			this.relationships[index_++] = new RelationshipJsonBean(prctx, user,relationship);
			if(relationship.getName().equals(defaultRelationshipName)){
				this.default_relationship = this.relationships[index_-1];
			}
		}
		//sort
		Arrays.sort(this.relationships, new Comparator<RelationshipJsonBean>() {
			@Override
			public int compare(RelationshipJsonBean o1, RelationshipJsonBean o2) {
				if(o1.getDisplay_name()==null){
					o1.setDisplay_name(o1.getName());
				}
				if(o2.getDisplay_name()==null){
					o2.setDisplay_name(o2.getName());
				}
				String o1DisplayName;
				String o2DisplayName;
				
				
				o1DisplayName = o1.getDisplay_name().toUpperCase();
				o2DisplayName = o2.getDisplay_name().toUpperCase();
				
				return o1DisplayName.compareTo(o2DisplayName);
			}
		});

	}

	@Override
	public Collection<Relationship> filter(UserInfo user,
			Collection<Relationship> srcInfo) {
		return UserRolePermissionCache.getInstance().filter(user,
				srcInfo);
	}


	public RelationshipJsonBean[] getRelationships() {
		return relationships;
	}


	public void setRelationships(RelationshipJsonBean[] relationships) {
		this.relationships = relationships;
	}


	public RelationshipJsonBean getDefault_relationship() {
		return default_relationship;
	}


	public void setDefault_relationship(
			RelationshipJsonBean default_relationship) {
		this.default_relationship = default_relationship;
	}
	
	
	

}

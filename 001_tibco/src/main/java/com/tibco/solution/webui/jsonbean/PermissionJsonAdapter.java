/*
 * Carries name-to-permission maps for relationships and entities on top of StatusBean. The two
 * constructors differ only in taking one participant or a list of them; each map is filled from
 * the getName and getPermission values of the metadata objects it is given.
 */
package com.tibco.solution.webui.jsonbean;

import com.tibco.solution.webui.permission.info.AbstractMetadataInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@SuppressWarnings("serial")
@XmlRootElement
public class PermissionJsonAdapter extends StatusBean {
	private Map<String, String> relationship;
	private Map<String,String> entities;
	
	public PermissionJsonAdapter() {
		//pass
	}
	
	/**
	 * single relationships and single entity.
	 * 
	 */
	public PermissionJsonAdapter(AbstractMetadataInfo relationship, AbstractMetadataInfo participant){
        // A null argument leaves the matching map null rather than empty.
        if (relationship!=null) {
            this.relationship = new HashMap<String, String>(1);
            this.relationship.put(relationship.getName(), relationship.getPermission());
        }
        if (participant!=null) {
           this.entities = new HashMap<String, String>(1);
           this.entities.put(participant.getName(), participant.getPermission());
        }
	}
	
	/**
     * single relationships and entities.
     * 
     */
    public PermissionJsonAdapter(AbstractMetadataInfo relationship, List<AbstractMetadataInfo> participants){
        if (relationship!=null) {
            this.relationship = new HashMap<String, String>(1);
            this.relationship.put(relationship.getName(), relationship.getPermission());
        }
        // A null or empty list leaves entities null; if two entries share a name, the later
        // entry's permission is kept.
        if (participants!=null && participants.size()>0) {
            this.entities = new HashMap<String, String>(participants.size());
            for (AbstractMetadataInfo entry : participants) {
                this.entities.put(entry.getName(), entry.getPermission());
            }
        }
    }
    
	public Map<String, String> getRelationship() {
		return relationship;
	}

	public void setRelationship(Map<String, String> relationship) {
		this.relationship = relationship;
	}

	public Map<String, String> getEntities() {
		return entities;
	}

	public void setEntities(Map<String, String> entities) {
		this.entities = entities;
	}

}

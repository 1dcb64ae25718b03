/*
 * Builds the JSON/XML view of one relationship for the web UI: identity, display name, type,
 * optional links, participant entries and the user's favourite flag. Three flags in PartRelContext
 * decide whether a participants link, per-participant instance counts and the participant array
 * itself are included. The participant array puts the default participant first and sorts the rest
 * by display name. Each entry is a ParticipantRelationshipEntry that holds its own search
 * operation, keys, field order and count. RelationshipJsonBeanOneBeanAdapter extends this class,
 * and RelationshipJsonBeanAdapter builds an array of it.
 */
package com.tibco.solution.webui.jsonbean;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship.ParticipantEntry;
import com.tibco.solution.webui.favorite.cache.UserFavoriteCacheInfo;
import com.tibco.solution.webui.filter.WebuiPostReplaceFilter;
import com.tibco.solution.webui.jsonbean.ParticipantJsonBean.KeyPartWebuiExtend;
import com.tibco.solution.webui.resource.util.PartRelContext;
import com.tibco.solution.webui.schemacontainer.ParticipantCountCache;
import com.tibco.solution.webui.userrole.UserRoleFactory;
import com.tibco.solution.webui.userrole.info.UserInfo;
import com.tibco.solution.webui.util.SmapperResponseUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RelationshipJsonBean extends FavoriteJsonBean{
	protected String id;
	protected String name;
	protected String display_name;
	protected String type;
	
	/**
	 * Participant operations
	 */
	protected UrlOperation participants_operation;
	
	/**
	 * reverse operations
	 */
	protected UrlOperation participants_reverse_operation;
	
	protected ParticipantRelationshipEntry[] participants;
	
	protected ParticipantRelationshipEntry default_participant;
	
	public RelationshipJsonBean(){
	}
	/**
	 * Delegates with a null participant, so the default participant comes from UserRoleFactory.
	 */
	public RelationshipJsonBean(PartRelContext prctx,UserInfo user,Relationship relationship){
		this(prctx, user, relationship, null);
	}
	
	public RelationshipJsonBean(PartRelContext prctx,UserInfo user,Relationship relationship,Participant participant) {
		this.id = relationship.getId();
		this.name = relationship.getName();
		// Any exception, or a null or empty lookup result, falls back to the relationship name, so
		// display_name is never empty when name is not.
		try {
			this.display_name = UserRoleFactory.getRelationshipDisplayName(this.name);
		} catch (Exception e) {
			this.display_name = this.name;
		}
		if(this.display_name==null||"".equals(this.display_name)){
			this.display_name = this.name;
		}
		this.type = relationship.getRelType();
		/**
		 * Participant operations
		 */
		if(prctx!=null&&prctx.isIncludePartLinkInRel()){
			String participants_operation_url = "/api/metadata/relationships/"+relationship.getName()+"?"+WebuiPostReplaceFilter._METHOD+"=GET";
			this.participants_operation = new UrlOperation("POST",participants_operation_url,null);
		}
		// Only non-identity relationships get a reverse link; for identity relationships the field
		// stays null.
		if(!relationship.isIdentityRealtionship()){
			 this.participants_reverse_operation = new UrlOperation("POST","/api/data/entities/"+relationship.getName()+"/reverse",null);
		}
		
		//for put default participant to first
		String default_participant_name = null;
		// A passed participant overrides the configured default. The configured lookup is tried
		// only when none is passed, and a failure there is logged and leaves no default.
		if(participant!=null){
			default_participant_name = participant.getName();
		}
		if(default_participant_name==null){
			try {
				default_participant_name = UserRoleFactory.getDefaultParticipant(this.name);
			} catch (XRefException e) {
			
				SmapperResponseUtil.println(e);
			}
		}
		
		Map<String, Integer> relationshipInstances = null; //key is part_name
		// Counts are fetched only when the context asks for them. A failure is printed and leaves
		// the map null, which gives every entry a count of 0.
		if(prctx!=null&&prctx.isIncludeCountInParticipant()){
			try {
				relationshipInstances = ParticipantCountCache.getInstance().getRelationshipInstances(relationship);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}//if isIncludeCountInParticipant

		//participants;
		if(prctx!=null&&prctx.isIncludePartLinkInPart()){
			@SuppressWarnings("unchecked")
			Collection<ParticipantEntry> participantEntries = relationship.getParticipantEntries();
			this.participants = new ParticipantRelationshipEntry[participantEntries.size()];
			int index_ = 0;
			// When the entry just built matches the default name, it is swapped into index 0 and
			// recorded as default_participant. Example: for entries A, B, C with default C, the
			// array is [A, B, -] after A and B; C lands at index 2 and is swapped, giving [C, B,
			// A]. If nothing matches, the collection's first entry stays at index 0 and
			// default_participant stays null.
			for (ParticipantEntry pe : participantEntries) {
				this.participants[index_++] = new ParticipantRelationshipEntry(prctx, user, relationship, pe,relationshipInstances);
				if(pe.getParticipant().getName().equals(default_participant_name)){
					default_participant = this.participants[index_-1];
					this.participants[index_-1] = this.participants[0];
					this.participants[0] = default_participant;
				}
			}
			//sort
			if(participants.length>1){
				Arrays.sort(participants, 1, participants.length, new Comparator<ParticipantRelationshipEntry>() {
				
					@Override
					public int compare(ParticipantRelationshipEntry obj1,
							ParticipantRelationshipEntry obj2) {
						//in some case there is no part display name
						if(obj1.getDisplay_name()==null){
							// Only obj1's missing name is filled here; entries built by the
							// ParticipantRelationshipEntry constructor already have a non-null
							// display name.
							obj1.setDisplay_name(obj1.getEntity());
						}
						return obj1.getDisplay_name().compareTo(obj2.getDisplay_name());
					}
				});
			}//if length
		}//if
		
		// The favourite flag is set whatever the context flags are.
		this.favorite = UserFavoriteCacheInfo.getInstance().isFavorite(user,relationship);
		
	}
	
	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public UrlOperation getParticipants_operation() {
		return participants_operation;
	}

	public void setParticipants_operation(UrlOperation participants_operation) {
		this.participants_operation = participants_operation;
	}

	public UrlOperation getParticipants_reverse_operation() {
		return participants_reverse_operation;
	}

	public void setParticipants_reverse_operation(
			UrlOperation participants_reverse_operation) {
		this.participants_reverse_operation = participants_reverse_operation;
	}

	public ParticipantRelationshipEntry[] getParticipants() {
		return participants;
	}

	public void setParticipants(ParticipantRelationshipEntry[] participants) {
		this.participants = participants;
	}
	public ParticipantRelationshipEntry getDefault_participant() {
		return default_participant;
	}
	public void setDefault_participant(
			ParticipantRelationshipEntry default_participant) {
		this.default_participant = default_participant;
	}
	/**
	 * One participant of the relationship as shown in the UI, with an operation to search that
	 * entity's instances.
	 */
	@XmlRootElement //a Entity infomation
	static class ParticipantRelationshipEntry{
		protected String entity;
		protected int entity_instance_count;
		protected String display_name;
		protected String many;
		
		protected UrlOperation entity_instances_operation;
		
		protected List<KeyPartWebuiExtend> keys;
		
		protected String fields_order;
		
		public ParticipantRelationshipEntry(){
			
		}
		
		/**
		 * The display name is looked up with prctx's relationship name, while the field order uses
		 * the relationship argument's name, or null when no relationship is given. The instance
		 * count comes from relationshipInstances, or 0 when that map is null.
		 */
		public ParticipantRelationshipEntry(PartRelContext prctx,UserInfo user,Relationship relationship,ParticipantEntry participantEntry,Map<String, Integer> relationshipInstances){
			this.entity= participantEntry.getParticipant().getName();
			try {
				this.display_name = UserRoleFactory.getPartDisplayName(prctx.getRelationshipName(), this.entity);
			} catch (XRefException e) {
				SmapperResponseUtil.println(e);
			}
			if(display_name==null){
				display_name = this.entity;
			}
			this.entity_instance_count = relationshipInstances!=null?relationshipInstances.get(this.entity):0;
			this.many = String.valueOf(participantEntry.isMany());
			
			// The entity name goes in the query string, and the relationship name, when known,
			// goes in the POST parameters.
			String entity_instances_operation_url = "/api/data/entities/search?entity_name="+this.entity+"&"+WebuiPostReplaceFilter._METHOD+"=GET";
			UrlOperationParam param = new UrlOperationParam();
			if(relationship!=null){
				param.setRelationship_name(relationship.getName());	
			}
			this.entity_instances_operation = new UrlOperation("POST",entity_instances_operation_url,param);
			
			this.keys = KeyPartWebuiExtend.convert(participantEntry.getParticipant());
			
			try {
				fields_order = UserRoleFactory.getPartFieldsOrder(relationship==null?null:relationship.getName(), this.entity);
			} catch (XRefException e) {
			
				SmapperResponseUtil.println(e);
			}
		}

		public String getEntity() {
			return entity;
		}

		public void setEntity(String entity) {
			this.entity = entity;
		}

		public String getMany() {
			return many;
		}

		public void setMany(String many) {
			this.many = many;
		}

		public UrlOperation getEntity_instances_operation() {
			return entity_instances_operation;
		}

		public void setEntity_instances_operation(
				UrlOperation entity_instances_operation) {
			this.entity_instances_operation = entity_instances_operation;
		}

		public int getEntity_instance_count() {
			return entity_instance_count;
		}

		public void setEntity_instance_count(int entity_instance_count) {
			this.entity_instance_count = entity_instance_count;
		}

		public String getDisplay_name() {
			return display_name;
		}

		public void setDisplay_name(String display_name) {
			this.display_name = display_name;
		}

		public List<KeyPartWebuiExtend> getKeys() {
			return keys;
		}

		public void setKeys(List<KeyPartWebuiExtend> keys) {
			this.keys = keys;
		}

		public String getFields_order() {
			return fields_order;
		}

		public void setFields_order(String fields_order) {
			this.fields_order = fields_order;
		}
		
		
	}
	
}

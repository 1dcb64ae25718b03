/*
 * Turns one participant's cross-reference records into a JSON/XML view model for the web UI. The
 * outer constructor fills the header data (name, display name, is-many flag, count) and builds one
 * PartFieldInstance per XRefObject, passing down the same PartRelContext and existing-participant
 * arguments. Each PartFieldInstance puts its visible field values in the configured field order
 * and records the key fields. Only in post-replace mode does it also attach update, delete and
 * relationship-instance operations. Every operation is sent as POST, and the intended verb travels
 * in the query parameter named by WebuiPostReplaceFilter._METHOD.
 */
package com.tibco.solution.webui.jsonbean;

import com.tibco.bw.palette.smartmapper.common.xref.KeyValue;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship.ParticipantEntry;
import com.tibco.solution.webui.filter.WebuiPostReplaceFilter;
import com.tibco.solution.webui.jsonbean.ParticipantFieldValueJson.KeyValueJson;
import com.tibco.solution.webui.resource.util.PartRelContext;
import com.tibco.solution.webui.schemacontainer.DataSourceCenter;
import com.tibco.solution.webui.userrole.UserRoleFactory;
import com.tibco.solution.webui.userrole.info.UserInfo;
import com.tibco.solution.webui.util.JsonParseUtil;
import com.tibco.solution.webui.util.SmapperResourceUtil;
import com.tibco.solution.webui.util.SmapperResponseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ParticipantMappingFieldValueJson{
    /**
     * participant name
     */
	protected String participant_name;
	/**
	 * mapped participant count
	 */
	protected int participant_count;
	/**
	 * participant display name
	 */
	protected String display_name;
	/**
	 * isMany
	 */
	protected String is_many;
	/**
	 * used to get mapped participant
	 */
	protected UrlOperation select_operation;
	/**
	 * mapped participant instance list
	 */
	protected PartFieldInstance[] instances;
	public ParticipantMappingFieldValueJson(){
		
	}
	/**
	 * prctx.getR() must be non-null here, because it is dereferenced to find the participant entry
	 * and, later, the relationship name. A null xrefobjects list gives a count of 0 and an empty
	 * instances array rather than a null one.
	 */
	public ParticipantMappingFieldValueJson(PartRelContext prctx,UserInfo user ,Participant participant,List<XRefObject> xrefobjects,String existingParticipantName,String existingParticipant_Fields) throws XRefException{
		participant_name = participant.getName();
		// A failed display-name lookup is logged and leaves display_name null, and the next check
		// then turns it into the plain participant name.
		if(display_name==null){
			try {
				display_name = UserRoleFactory.getPartDisplayName(prctx.getRelationshipName(),participant_name);
			} catch (XRefException e) {
				SmapperResponseUtil.println(e);
			}
		}
		if(display_name==null){
			display_name = participant_name;
		}
		ParticipantEntry pe = prctx.getR().getParticipantEntry(participant.getId());
		// String form of the entry's boolean, so the value is "true" or "false".
		is_many = pe.isMany()+"";
		participant_count = xrefobjects==null?0:xrefobjects.size();
		// The array is sized from the same count, so instances.length equals participant_count
		// after construction.
		instances = new PartFieldInstance[participant_count];
		if(xrefobjects!=null){
			for(int index=0;index<xrefobjects.size();index++){
				instances[index] = new PartFieldInstance(prctx,user,participant,xrefobjects.get(index),existingParticipantName,existingParticipant_Fields);
			}
		}
		// The select operation is offered only when an existing participant is named; a null or
		// empty name leaves select_operation null.
		if(existingParticipantName!=null&&!"".equals(existingParticipantName)){

			String select_operation_url = "/api/data/entities/searchbyfield?"+WebuiPostReplaceFilter._METHOD+"=GET";
			UrlOperationParam param = new UrlOperationParam();
			param.setEntity_name(participant.getName());
			Relationship r = prctx.getR();
			param.setRelationship_name(r.getName());
			// For an identity relationship the existing participant is not sent, so the search is
			// scoped only by entity name and relationship name.
			if(prctx.getR()!=null&&!prctx.getR().isIdentityRealtionship()){
				param.setExisting_participant_name(existingParticipantName);
				param.setExisting_participant_fields(existingParticipant_Fields);
			}
			select_operation = new UrlOperation("POST", select_operation_url, param);
		}
		
	}
	public String getParticipant_name() {
		return participant_name;
	}
	public void setParticipant_name(String participant_name) {
		this.participant_name = participant_name;
	}
	public int getParticipant_count() {
		return participant_count;
	}
	public void setParticipant_count(int participant_count) {
		this.participant_count = participant_count;
	}
	public String getDisplay_name() {
		return display_name;
	}
	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}
	public String getIs_many() {
		return is_many;
	}
	public void setIs_many(String is_many) {
		this.is_many = is_many;
	}
	public UrlOperation getSelect_operation() {
		return select_operation;
	}
	public void setSelect_operation(UrlOperation select_operation) {
		this.select_operation = select_operation;
	}
	public PartFieldInstance[] getInstances() {
		return instances;
	}
	public void setInstances(PartFieldInstance[] instances) {
		this.instances = instances;
	}
	/**
	 * One mapped record: its displayable fields in configured order, its key fields, and the
	 * operations the UI may invoke on it.
	 */
	@XmlRootElement
	public static class PartFieldInstance{
		/**
		 * field list;
		 */
		protected List<KeyValueJson> fields;
		/**
		 * key value
		 */
		protected Map<String,String> key_fields;
		/**
		 * update operation
		 */
		protected UrlOperation update_operation;
		/**
		 * delete operation
		 */
		protected UrlOperation delete_operation;
		/**
		 * use to _relationship_instances
		 */
		protected UrlOperation relationship_instance_operation;
		
		protected String participant_name;
		
		protected String display_name;
		
		
		
		public PartFieldInstance(){
			
		}
		public String getParticipant_name() {
			return participant_name;
		}
		public void setParticipant_name(String participant_name) {
			this.participant_name = participant_name;
		}
		public String getDisplay_name() {
			return display_name;
		}
		public void setDisplay_name(String display_name) {
			this.display_name = display_name;
		}
		/**
		 * Builds the field list in two stages. Values named in the field order set go into fixed
		 * slots, other values are appended after those slots, and unused slots are removed at the
		 * end. Operations are built only in post-replace mode; otherwise the three operation
		 * fields stay null.
		 */
		public PartFieldInstance(PartRelContext prctx,UserInfo user , Participant participant,XRefObject xrefobject,String existingParticipantName,String existingParticipant_Fields) throws XRefException{
			List<String> fieldsOrderSet = UserRoleFactory.getPartFieldsOrderSet(prctx.getRelationshipName(), participant.getName());		
			key_fields = new HashMap<>();
			Map<String, KeyPart> partTypes = SmapperResourceUtil.getParticipantTypes(xrefobject.getParticipant());
			Iterator<KeyValue> keyValues = xrefobject.getKeyValues().iterator();
			fields = new ArrayList<>();
			List<KeyValueJson> ordersetfield = new ArrayList<>(fieldsOrderSet.size());
			//create list fields with order-defined null placeholder 
			for(int index=0;index<fieldsOrderSet.size();index++){
				// Both lists start with one null per ordered field, so ordered values can later be
				// set by index and unordered values land after these slots in fields.
				fields.add(null);
				ordersetfield.add(null);
			}
			KeyValue element =null;
			while(keyValues.hasNext()){
				element = keyValues.next();
				// Key fields are recorded before any filtering, so a key hidden by two-field mode
				// or by the auditing rule still reaches key_fields.
				if(element.isKey()){
					key_fields.put(element.getName(), element.getValue());
				}
				// In two-field mode only fields named in the order set are shown.
				if(prctx!=null&&prctx.isOnlyTwoField()&&!fieldsOrderSet.contains(element.getName())){
		    		   continue;
		    	}
		    		//if auditing enabled,we don't show "creation_date","modified_date","part_creation_date","part_modified_date"
		    		if(xrefobject.getParticipant().isAuditingEnabled()&&
		    				("creation_date".equalsIgnoreCase(element.getName())||"modified_date".equalsIgnoreCase(element.getName())
		    						||"part_creation_date".equalsIgnoreCase(element.getName())
		    						||"part_modified_date".equalsIgnoreCase(element.getName()))){
		    			continue;
		    		}
		    		KeyValueJson keyValueJson = KeyValueJson.getInstance(partTypes.get(element.getName()), element.getValue(),participant);
					// indexOf returns the first match, so a name listed twice in the order set
					// fills only its first slot; the second slot stays null and is removed below.
					int fieldIndex = fieldsOrderSet.indexOf(element.getName());
					if(fieldIndex>-1){
						ordersetfield.set(fieldIndex, keyValueJson);
					}else{
						fields.add(keyValueJson);
					}//if
			}//while
			//remove order-defined null placeholder
			for(int index=ordersetfield.size()-1;index>=0;index--){
				if(ordersetfield.get(index)==null){
					fields.remove(index);
				}else{
					fields.set(index, ordersetfield.get(index));
				}
			}
		
			// The display name is resolved again for each instance, with the same logged-failure
			// handling and fallback to the participant name as the outer class.
			participant_name = xrefobject.getParticipant().getName();
			try {
			
				display_name = UserRoleFactory.getPartDisplayName(prctx.getRelationshipName(), participant_name);
			} catch (XRefException e) {
			
				SmapperResponseUtil.println(e);
			}
			if(display_name==null){
				display_name = participant_name;
			}
			//operation is invalid if not in postreplace mode
			if(!DataSourceCenter.getInstance().isPostReplace()){
				return;
			}
			//update operation
			String update_operation_url = "/api/data/entities/"+participant.getName()+"?"+WebuiPostReplaceFilter._METHOD;
			UrlOperationParam param = new UrlOperationParam();
			// The key fields are serialised to JSON once, and that JSON identifies the record in
			// both the update and the delete parameters.
			String valueAsStringKeyFields = JsonParseUtil.writeValueAsString(key_fields);
			param.setExisting_participant_fields(valueAsStringKeyFields);
			if(prctx!=null&&prctx.getR()!=null){
				param.setRelationship_name(prctx.getR().getName());
			}
			// The input participant name and fields are passed only for non-identity
			// relationships, as in the outer select operation.
			if(prctx!=null&&prctx.getR()!=null&&!prctx.getR().isIdentityRealtionship()){
				param.setInput_participant_name(existingParticipantName);
				param.setInput_participant_fields(existingParticipant_Fields);
			}
			update_operation = new UrlOperation("POST",update_operation_url+"=PUT",param);
			//delete operation
			param = null;
			String delete_operation_url;
			
			param = new UrlOperationParam();
			//set existing_participant_fields form key_fields  
			param.setExisting_participant_fields(valueAsStringKeyFields);
			//if data_relationship_mappings and relationship is not null
			if(prctx!=null&&prctx.getR()!=null){
				delete_operation_url = "/api/data/mappings/"+prctx.getR().getName()+"?"+WebuiPostReplaceFilter._METHOD;
				param.setExisting_participant_name(participant.getName());
				if(!prctx.getR().isIdentityRealtionship()){
					param.setInput_participant_name(existingParticipantName);
					param.setInput_participant_fields(existingParticipant_Fields);
				}
				delete_operation = new UrlOperation("POST",delete_operation_url+"=DELETE",param);
				//related relationship_instance 
				String relationship_instance_operation_url = "/api/data/mappings/"+prctx.getRelationshipName()+"?"+WebuiPostReplaceFilter._METHOD+"=GET";
				UrlOperationParam pm=new UrlOperationParam();
				pm.setInput_participant_name(xrefobject.getParticipant().getName());
				pm.setInput_participant_fields(JsonParseUtil.writeValueAsString(key_fields));
				relationship_instance_operation =new UrlOperation("POST",relationship_instance_operation_url,pm);
						
			}
			
			else{//else data entities
				// Without a relationship, delete targets the entity named by
				// prctx.getParticipantName(), and relationship_instance_operation stays null.
				delete_operation_url = "/api/data/entities/"+prctx.getParticipantName()+"?"+WebuiPostReplaceFilter._METHOD;
				delete_operation = new UrlOperation("POST",delete_operation_url+"=DELETE",param);
			}
			
		}
		public List<KeyValueJson> getFields() {
			return fields;
		}
		public void setFields(List<KeyValueJson> fields) {
			this.fields = fields;
		}
		public Map<String, String> getKey_fields() {
			return key_fields;
		}
		public void setKey_fields(Map<String, String> key_fields) {
			this.key_fields = key_fields;
		}
		public UrlOperation getUpdate_operation() {
			return update_operation;
		}
		public void setUpdate_operation(UrlOperation update_operation) {
			this.update_operation = update_operation;
		}
		public UrlOperation getDelete_operation() {
			return delete_operation;
		}
		public void setDelete_operation(UrlOperation delete_operation) {
			this.delete_operation = delete_operation;
		}
		public UrlOperation getRelationship_instance_operation() {
			return relationship_instance_operation;
		}
		public void setRelationship_instance_operation(
				UrlOperation relationship_instance_operation) {
			this.relationship_instance_operation = relationship_instance_operation;
		}
	}

}

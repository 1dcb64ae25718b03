/*
 * Builds the JSON view of one cross-reference record for the web UI: its visible field values, a
 * map of its key field values and, when the context asks for it, request descriptors for looking
 * up its relationship instance and for updating it. The constructor walks the record's key values
 * once. It fills key_fields from every key entry, places each displayable field by the configured
 * field order, then builds the request descriptors from key_fields. The nested KeyValueJson
 * carries one field's value together with the schema details of its key part.
 */
package com.tibco.solution.webui.jsonbean;

import com.tibco.bw.palette.smartmapper.common.xref.KeyValue;
import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.solution.webui.filter.WebuiPostReplaceFilter;
import com.tibco.solution.webui.resource.util.PartRelContext;
import com.tibco.solution.webui.userrole.UserRoleFactory;
import com.tibco.solution.webui.userrole.info.UserInfo;
import com.tibco.solution.webui.util.JsonParseUtil;
import com.tibco.solution.webui.util.SmapperResourceUtil;
import com.tibco.solution.webui.util.SmapperResponseUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ParticipantFieldValueJson{
	/**
	 * Serialized field list: fields named in the configured order come first and in that order,
	 * then any other fields in the order the record returned them.
	 */
	protected List<KeyValueJson> fields;
	protected Map<String, String> key_fields; //被查找对象的key field name 与 value
	protected UrlOperation relationship_instance_operation; //根据key fields查询关系实例的uri
	/**
	 * Descriptor for saving changes to this record; like the other URL fields, it stays null when
	 * the context does not ask for save URLs.
	 */
	protected UrlOperation update_operation;
	protected String participant_name;
	protected String display_name;
	
	/**
	 * No-argument constructor for the JSON/XML binding; every field stays null.
	 */
	public ParticipantFieldValueJson() {
	}
	
	/**
	 * context must be non-null, because its relationship and participant names fix the field order
	 * on the first line. fields is pre-filled with one null placeholder per ordered name, and
	 * fields_temp collects the ordered entries in their slots, so a later pass can swap the
	 * placeholders for values.
	 */
	@SuppressWarnings("unchecked")
	public ParticipantFieldValueJson(PartRelContext context, UserInfo userInfo, XRefObject obj) throws XRefException{
		List<String> fields_order = UserRoleFactory.getPartFieldsOrderSet(context.getRelationshipName(), context.getP().getName());
		this.fields = new ArrayList<KeyValueJson>();
		List<KeyValueJson> fields_temp = new ArrayList<KeyValueJson>(fields_order.size());
		for(int i=0; i < fields_order.size(); i++){
			this.fields.add(null);
			fields_temp.add(null);
		}
		this.key_fields = new HashMap<String,String>();
		// Schema key parts by field name, used to attach type, length and key flags to each value.
		Map<String, KeyPart> key_parts = SmapperResourceUtil.getParticipantTypes(obj.getParticipant());
		//将keyValues生成list
		for(KeyValue kv : (Collection<KeyValue>) (Collection) obj.getKeyValues()){
			// Key entries go into key_fields before any filtering, so hidden fields and audit
			// fields still count in the lookup and update parameters.
			if(kv.isKey()){
				this.key_fields.put(kv.getName(), kv.getValue());
			}
			// In two-field mode, only fields named in the configured order are shown.
			if(context != null && context.isOnlyTwoField() && !fields_order.contains(kv.getName()))
				continue;
			// Audit timestamp columns are hidden whenever the participant has auditing on.
			if(obj.getParticipant().isAuditingEnabled() && ("creation_date".equalsIgnoreCase(kv.getName()) ||
					"modified_date".equalsIgnoreCase(kv.getName()) ||
					"part_creation_date".equalsIgnoreCase(kv.getName()) ||
					"part_modified_date".equalsIgnoreCase(kv.getName())
					)){
				continue;
			}
			// getInstance returns null when no key part matches the field name.
			KeyValueJson kvjson = KeyValueJson.getInstance(key_parts.get(kv.getName()), kv.getValue(), obj.getParticipant()); 
			// Example: with order [code, name] and values name, code, note, code goes to slot 0,
			// name to slot 1, and note is appended after the two placeholders.
			int index = fields_order.indexOf(kv.getName());
			if(index > -1){
				fields_temp.set(index, kvjson);
			}else{
				this.fields.add(kvjson);
			}
		}
		// Walks backwards, so removing an unfilled placeholder does not shift the slots still to
		// be visited. For the example above, fields ends as [code, name, note], and an ordered
		// name with no value drops out.
		for(int i=fields_temp.size()-1; i>=0; i--){
			if(fields_temp.get(i)==null){
				fields.remove(i);
			}else{
				fields.set(i, fields_temp.get(i));
			}
		}

		// Without a save-URL request the bean stops here, leaving the names and operations null.
		if(context == null || !context.isIncludeSaveUrlInMapping())
			return;
		
		this.participant_name = obj.getParticipant().getName();
		try {
			// Display name comes from the user-role settings and falls back to the participant
			// name when it is missing or the lookup fails.
			this.display_name = UserRoleFactory.getPartDisplayName(context.getRelationshipName(), participant_name);
		} catch (XRefException e) {
			SmapperResponseUtil.println(e);
		}
		if(this.display_name == null)
			this.display_name = participant_name;
		//根据entity的value构建 关系实例查询url
		if(context.getRelationshipName() != null){
			// With a relationship, the record's key values are sent as the input participant so
			// the mapping containing it can be found; the call goes out as POST with the filter's
			// method parameter set to GET.
			String s_url = "/api/data/mappings/" + context.getRelationshipName() 
					+ "?" + WebuiPostReplaceFilter._METHOD + "=" + "GET";
			UrlOperationParam param = new UrlOperationParam();
			param.setInput_participant_name(context.getParticipantName());
			param.setInput_participant_fields(JsonParseUtil.writeValueAsString(this.key_fields));
			UrlOperation op = new UrlOperation("POST", s_url, param);
			this.relationship_instance_operation = op;
		}else{
			// Without a relationship, the same key values look up the entity itself.
			String s_url = "/api/data/entities/" + context.getParticipantName()
					+ "?" + WebuiPostReplaceFilter._METHOD + "=" + "GET";
			UrlOperationParam param = new UrlOperationParam();
			param.setKey_fields(JsonParseUtil.writeValueAsString(this.key_fields));
			UrlOperation op = new UrlOperation("POST", s_url, param);
			this.relationship_instance_operation = op;
		}
		//构建修改urlOperation
		{
			// The update request names the existing record by its key values, with the method
			// parameter set to PUT.
			String s_url = "/api/data/entities/" + context.getParticipantName()
					+ "?" + WebuiPostReplaceFilter._METHOD + "=" + "PUT";
			UrlOperationParam param = new UrlOperationParam();
			param.setExisting_participant_fields(JsonParseUtil.writeValueAsString(this.key_fields));
			UrlOperation op = new UrlOperation("POST", s_url, param);
			this.update_operation = op;
		}
	}
	
	/**
	 * Convenience form that unwraps the record from a lookup result's map entry.
	 */
	public ParticipantFieldValueJson(PartRelContext context, UserInfo userInfo, LookupResult result) throws XRefException{
		this(context, userInfo, result.getMapEntry().getObject());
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
	public UrlOperation getRelationship_instance_operation() {
		return relationship_instance_operation;
	}
	public void setRelationship_instance_operation(UrlOperation relationship_instance_operation) {
		this.relationship_instance_operation = relationship_instance_operation;
	}
	public UrlOperation getUpdate_operation() {
		return update_operation;
	}

	public void setUpdate_operation(UrlOperation update_operation) {
		this.update_operation = update_operation;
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

	@XmlRootElement
	static class KeyValueJson {
		private String key;
		private String value;
		private String type;
		private int length; 
		private String is_key;
		private String is_required;

		
		public KeyValueJson() {}
		
		/**
		 * Returns null for a null key part, so fields missing from the schema get no entry; the
		 * value is cast to String.
		 */
		public static KeyValueJson getInstance(KeyPart kp, Object value, Participant part){
			if(kp == null){
				return null;
			}else
				return new KeyValueJson(kp, (String) value, part);
		}
		
		private KeyValueJson(KeyPart kp, String value, Participant part){
			this.key = kp.getName();
			this.type = kp.getType();
			this.length = kp.getLength();
			this.is_key = kp.getIsKey();
			// The required flag follows ParticipantJsonBean's rule: automatic participants report
			// N and key fields report Y.
			this.is_required = ParticipantJsonBean.KeyPartWebuiExtend.getRequiredString(kp, part);
			this.value = value;
		}
		
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public int getLength() {
			return length;
		}
		public void setLength(int length) {
			this.length = length;
		}
		public String getIs_key() {
			return is_key;
		}
		public void setIs_key(String is_key) {
			this.is_key = is_key;
		}
		
		public String getIs_required() {
			return is_required;
		}

		public void setIs_required(String is_required) {
			this.is_required = is_required;
		}

		/**
		 * Two entries are equal when key and value both match; expects another KeyValueJson with a
		 * non-null key and value.
		 */
		@Override
		public boolean equals(Object obj) {
			if(obj == this)
				return true;
			KeyValueJson kv = (KeyValueJson) obj;
			return this.getKey().equals(kv.getKey()) && this.getValue().equals(kv.getValue());
		}
	}
}

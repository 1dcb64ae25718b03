/*
 * Builds a compact left-panel view of one record: instead of full field details it emits one or
 * two comma-joined strings, primary_key and optionally secondary_key, plus the key_fields map, the
 * display name and a lookup descriptor. It redeclares the parent's fields and overrides their
 * accessors, so serialization reads the values set here. The parent's copies and update_operation
 * are left unset. The nested KeyValueTwoField holds each named string.
 */
package com.tibco.solution.webui.jsonbean;

import com.tibco.bw.palette.smartmapper.common.xref.KeyValue;
import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.solution.webui.filter.WebuiPostReplaceFilter;
import com.tibco.solution.webui.resource.util.PartRelContext;
import com.tibco.solution.webui.userrole.UserRoleFactory;
import com.tibco.solution.webui.userrole.info.UserInfo;
import com.tibco.solution.webui.util.JsonParseUtil;
import com.tibco.solution.webui.util.SmapperResponseUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ParticipantFieldValueLeftPanelJson extends ParticipantFieldValueJson {
	
	protected List<KeyValueTwoField> fields;//注意该list第一个元素就是关系的主键字段
	protected Map<String, String> key_fields; //被查找对象的key field name 与 value
	protected UrlOperation relationship_instance_operation; //根据key fields查询关系实例的uri
	protected String participant_name;
	protected String display_name;
	
	/**
	 * Starts with empty collections rather than nulls, unlike the parent's default constructor.
	 */
	public ParticipantFieldValueLeftPanelJson() {
		super();
		this.fields = new ArrayList(2);
		this.key_fields = new HashMap<String,String>();
	}
	
	/**
	 * The parent's no-argument constructor runs first, so none of the parent's full-field logic
	 * happens. context must be non-null.
	 */
	@SuppressWarnings("unchecked")
	public ParticipantFieldValueLeftPanelJson(PartRelContext context, UserInfo userInfo, XRefObject obj) throws XRefException{
		this.fields = new ArrayList(2);
		List<String> fields_order = UserRoleFactory.getPartFieldsOrderSet(context.getRelationshipName(), context.getP().getName());
		List<KeyValue> fields_temp = new ArrayList<KeyValue>(fields_order.size());
		// Order slots are created only when the participant has more than one key part; with a
		// single key, fields_temp stays empty and only the key value is output.
		if(context.getP().getKeyParts().size()>1){
			for(int i=0; i < fields_order.size(); i++){
				fields_temp.add(null);
			}
		}
		this.key_fields = new HashMap<String,String>();
		//将keyValues生成list
		for(KeyValue kv : (Collection<KeyValue>) (Collection) obj.getKeyValues()){
			if(kv.isKey()){
				// Null key values are stored as empty strings, so the joined strings and lookup
				// parameters carry no nulls.
				this.key_fields.put(kv.getName(), kv.getValue()==null?"":kv.getValue());
			}
			if(context != null && context.isOnlyTwoField() && !fields_order.contains(kv.getName()))
				continue;
			if(obj.getParticipant().isAuditingEnabled() && ("creation_date".equalsIgnoreCase(kv.getName()) ||
					"modified_date".equalsIgnoreCase(kv.getName()) ||
					"part_creation_date".equalsIgnoreCase(kv.getName()) ||
					"part_modified_date".equalsIgnoreCase(kv.getName())
					)){
				continue;
			}
			
			int index = fields_order.indexOf(kv.getName());
			// The size check skips placement when fields_temp was never sized.
			if(index > -1 && fields_temp.size() > index){//fields_temp未初始化时size为0
				fields_temp.set(index, kv);
			}
		}

		// Example: a single key part id with value 42 yields one entry, primary_key = 42. Several
		// key names are joined with commas in the order UserRoleFactory returns them.
		if(fields_temp.size() == 0) { // 只输出主键值
			StringBuilder sb = new StringBuilder();
			List<String> pk_names = UserRoleFactory.getKeyPartNamesByParticipant_name(context.getP().getName());
			for (int i=0; i < pk_names.size(); i++){
				sb.append(this.key_fields.get(pk_names.get(i))).append(",");
			}
			if (sb.length()>0)
				sb.deleteCharAt(sb.length()-1);
			this.fields.add(new KeyValueTwoField("primary_key", sb.toString()));
		} else {
			{
				StringBuilder sb = new StringBuilder();
				// Joins the values in configured order with commas, using empty text for unfilled
				// slots or null values. Order [name, city] with only name Ann gives "Ann,".
				for(int i=0; i < fields_temp.size(); i++){
					KeyValue kv =  fields_temp.get(i);
					sb.append(kv == null ? "": (kv.getValue()==null?"":kv.getValue())).append(",");
				}
				if(sb.length()>0){
					sb.deleteCharAt(sb.length()-1);
				}
				this.fields.add(new KeyValueTwoField("primary_key", sb.toString()));
			}

			{
				StringBuilder sb = new StringBuilder();
				// secondary_key repeats the key-value join of the single-key case; for example,
				// keys a=1 and b=2 give 1,2.
				List<String> pk_names = UserRoleFactory.getKeyPartNamesByParticipant_name(context.getP().getName());
				for (int i=0; i < pk_names.size(); i++){
					sb.append(this.key_fields.get(pk_names.get(i))).append(",");
				}
				if(sb.length()>0){
					sb.deleteCharAt(sb.length()-1);
				}
				this.fields.add(new KeyValueTwoField("secondary_key", sb.toString()));
			}
		}
		// Name, display name and lookup descriptor are built unconditionally here, unlike in the
		// parent, where they depend on the save-URL flag.
		this.participant_name = obj.getParticipant().getName();
		try {
			this.display_name = UserRoleFactory.getPartDisplayName(context.getRelationshipName(), participant_name);
		} catch (XRefException e) {
			SmapperResponseUtil.println(e);
		}
		if(this.display_name == null)
			this.display_name = participant_name;
		//根据entity的value构建 关系实例查询url
		if(context.getRelationshipName() != null){
			String s_url = "/api/data/mappings/" + context.getRelationshipName()
					+ "?" + WebuiPostReplaceFilter._METHOD + "=" + "GET";
			UrlOperationParam param = new UrlOperationParam();
			param.setInput_participant_name(context.getParticipantName());
			param.setInput_participant_fields(JsonParseUtil.writeValueAsString(this.key_fields));
			UrlOperation op = new UrlOperation("POST", s_url, param);
			this.relationship_instance_operation = op;
		} else {
			String s_url = "/api/data/entities/" + context.getParticipantName()
					+ "?" + WebuiPostReplaceFilter._METHOD + "=" + "GET";
			UrlOperationParam param = new UrlOperationParam();
			param.setKey_fields(JsonParseUtil.writeValueAsString(this.key_fields));
			UrlOperation op = new UrlOperation("POST", s_url, param);
			this.relationship_instance_operation = op;
		}
	}
	
	public ParticipantFieldValueLeftPanelJson(PartRelContext context, UserInfo userInfo, LookupResult result) throws XRefException{
		this(context, userInfo, result.getMapEntry().getObject());
	}
	
	/**
	 * Raw types let this return the KeyValueTwoField list where the parent declares KeyValueJson.
	 */
	@Override
	public List getFields() {
		return fields;
	}

	@Override
	public void setFields(List fields) {
		this.fields = fields;
	}

	@Override
	public Map<String, String> getKey_fields() {
		return key_fields;
	}

	@Override
	public void setKey_fields(Map<String, String> key_fields) {
		this.key_fields = key_fields;
	}

	@Override
	public UrlOperation getRelationship_instance_operation() {
		return relationship_instance_operation;
	}

	@Override
	public void setRelationship_instance_operation(
			UrlOperation relationship_instance_operation) {
		this.relationship_instance_operation = relationship_instance_operation;
	}

	@Override
	public String getParticipant_name() {
		return participant_name;
	}

	@Override
	public void setParticipant_name(String participant_name) {
		this.participant_name = participant_name;
	}

	@Override
	public String getDisplay_name() {
		return display_name;
	}

	@Override
	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}
	
	@XmlRootElement
	static class KeyValueTwoField {
		private String key;
		private String value;

		
		public KeyValueTwoField() {}

		public KeyValueTwoField( String key, String value){
			this.key = key;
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
		
		/**
		 * Equal when key and value both match; expects another KeyValueTwoField with a non-null
		 * key and value.
		 */
		@Override
		public boolean equals(Object obj) {
			if(obj == this)
				return true;
			KeyValueTwoField kv = (KeyValueTwoField) obj;
			return this.getKey().equals(kv.getKey()) && this.getValue().equals(kv.getValue());
		}
	}
}

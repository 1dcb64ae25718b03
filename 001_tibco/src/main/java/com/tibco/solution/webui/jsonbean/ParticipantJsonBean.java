/*
 * Describes one participant type for the web UI. It carries the name, a display name from
 * user-role settings, a search request descriptor for the participant's instances, optionally its
 * key-part list, the configured field order, and whether the user marked it as a favorite. The
 * nested KeyPartWebuiExtend converts schema key parts into serializable entries. It also supplies
 * the required-flag rule used by the field-value beans.
 */
package com.tibco.solution.webui.jsonbean;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.solution.webui.favorite.cache.UserFavoriteCacheInfo;
import com.tibco.solution.webui.filter.WebuiPostReplaceFilter;
import com.tibco.solution.webui.resource.util.PartRelContext;
import com.tibco.solution.webui.userrole.UserRoleFactory;
import com.tibco.solution.webui.userrole.info.UserInfo;
import com.tibco.solution.webui.util.SmapperResponseUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ParticipantJsonBean extends FavoriteJsonBean{
	protected String name;
	protected String display_name;//参与者在界面上展现的名字
	protected UrlOperation entity_instances_operation;
	protected List<KeyPartWebuiExtend> keys;//主键字段列表
	protected String fields_order; //user role定制 参与者字段顺序
	
	
	public ParticipantJsonBean() {
	}

	/**
	 * context must be non-null, because its relationship name is read first. If reading the
	 * display name or the field order fails, the error is printed and the value stays null; the
	 * display name then falls back to the participant name.
	 */
	public ParticipantJsonBean(PartRelContext context, UserInfo userInfo, Participant part){
		this.name=part.getName();
		try {
			this.display_name = UserRoleFactory.getPartDisplayName(context.getRelationshipName(), part.getName());
		} catch (XRefException e) {
			SmapperResponseUtil.println(e);
		}
		if(this.display_name == null)
			this.display_name = part.getName();
		UrlOperationParam param = new UrlOperationParam();
		param.setEntity_name(part.getName());
		// The instance search goes out as POST with the method parameter set to GET and the
		// participant name in the parameters.
		StringBuilder url_str = new StringBuilder("/api/data/entities/search?");
		url_str.append(WebuiPostReplaceFilter._METHOD)
			.append("=")
			.append("GET");
		this.entity_instances_operation = new UrlOperation
				("POST", url_str.toString(), param);
		// Key parts are listed only when the context asks for them; otherwise keys stays null.
		if(context != null && context.isIncludeKeyParts())
			this.keys= KeyPartWebuiExtend.convert(part);
		
		try {
			this.fields_order= UserRoleFactory.getPartFieldsOrder(context.getRelationshipName(), part.getName());
		} catch (XRefException e) {
			SmapperResponseUtil.println(e);
		}

		// favorite comes from the shared favorites cache for this user and participant.
		this.favorite = UserFavoriteCacheInfo.getInstance().isFavorite(userInfo, part);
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
	
	public List<KeyPartWebuiExtend> getKeys() {
		return keys;
	}
	public void setKeys(List<KeyPartWebuiExtend> keys) {
		this.keys = keys;
	}

	public UrlOperation getEntity_instances_operation() {
		return entity_instances_operation;
	}

	public void setEntity_instances_operation(
			UrlOperation entity_instances_operation) {
		this.entity_instances_operation = entity_instances_operation;
	}

	public String getFields_order() {
		return fields_order;
	}

	public void setFields_order(String fields_order) {
		this.fields_order = fields_order;
	}

	@XmlRootElement
	static class KeyPartWebuiExtend {
		protected String name;
		protected String type;
		protected int length;
		protected String is_key;
		protected String is_required;
		
		public KeyPartWebuiExtend() {}
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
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
		public void setIs_key(String isKey) {
			this.is_key = isKey;
		}
		
		public String getIs_required() {
			return is_required;
		}

		public void setIs_required(String is_required) {
			this.is_required = is_required;
		}

		/**
		 * Automatic participants never require input (N). Otherwise, key parts are always required
		 * (Y), and other parts use their own required flag.
		 */
		static String getRequiredString(KeyPart kp, Participant part){
			return part.isAutomatic() ? 
					"N" : ("Y".equals(kp.getIsKey()) ? "Y" : kp.getIsRequired()); 
		}
		
		/**
		 * Copies each key part and sorts the list by name, ignoring case, with a null name placed
		 * first; for example, Zip, age, City sort to age, City, Zip.
		 */
		static List<KeyPartWebuiExtend> convert(Participant part){
			List<KeyPartWebuiExtend> list = new ArrayList(part.getKeyParts().size());
			for(KeyPart kp : (ArrayList<KeyPart>)part.getKeyParts()){
				KeyPartWebuiExtend kpj = new KeyPartWebuiExtend();
				kpj.setIs_key(kp.getIsKey());
				kpj.setIs_required(getRequiredString(kp, part));
				kpj.setLength(kp.getLength());
				kpj.setName(kp.getName());
				kpj.setType(kp.getType());
				list.add(kpj);
			}
			Collections.sort( list, new Comparator<KeyPartWebuiExtend>(){
				@Override
				public int compare(KeyPartWebuiExtend obj0, KeyPartWebuiExtend obj1) {
					if(obj0.getName() == null)
						return -1;
					if(obj1.getName() == null)
						return 1;
					return obj0.getName().compareToIgnoreCase(obj1.getName());
				}
			});
			return list;
		}
	}
}

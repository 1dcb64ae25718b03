/*
 * Builds the response for one cross-reference record. It holds a map from the record's key field
 * names to their values and the field instance for the participant mapping view. When the request
 * asks for the default participant, it also holds a left-panel view. The filter step returns the
 * record unchanged.
 */
package com.tibco.solution.webui.jsonbean;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.solution.webui.resource.util.PartRelContext;
import com.tibco.solution.webui.userrole.UserRoleFactory;
import com.tibco.solution.webui.userrole.info.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class StatusBeanKeyFieldsBeanAdapter extends StatusBeanAdapter<XRefObject> {

	private Map key_fields;// {name:value, name:value, ...}
	private ParticipantMappingFieldValueJson.PartFieldInstance instance;

	public StatusBeanKeyFieldsBeanAdapter() {
		super();
	}

	public StatusBeanKeyFieldsBeanAdapter(PartRelContext context, UserInfo userInfo, XRefObject result,
			String existingParticipantName, String existingParticipantFields) throws XRefException {
		Map keyValues = new HashMap();
		// Key names are looked up by the record's participant name, and each value is then read
		// from the record, so the map has exactly one entry per key name.
		List keyNames = UserRoleFactory.getKeyPartNamesByParticipant_name(result.getParticipant()
				.getName());
		for (int i = 0; i < keyNames.size(); i++) {
			keyValues.put(keyNames.get(i), result.getKeyValue((String) keyNames.get(i)));
		}
		this.key_fields = keyValues;
		// Passes the existing participant name and fields on to the instance view together with
		// the record.
		this.instance = new ParticipantMappingFieldValueJson.PartFieldInstance(context, userInfo, context.getP(),
				result, existingParticipantName, existingParticipantFields);
		
		// Only the exact string true enables the left panel. Any other value, or a missing
		// parameter, leaves instance_left null without an exception.
		if ("true".equals(context.getParam("isdefaultpart"))) {
			this.instance_left = new ParticipantFieldValueLeftPanelJson(context, userInfo, result);
		}
	}

	public Map getKey_fields() {
		return key_fields;
	}

	public void setKey_fields(Map key_fields) {
		this.key_fields = key_fields;
	}

	public ParticipantMappingFieldValueJson.PartFieldInstance getInstance() {
		return instance;
	}

	public void setInstance(ParticipantMappingFieldValueJson.PartFieldInstance instance) {
		this.instance = instance;
	}

	/**
	 * Stays null unless the constructor saw the isdefaultpart parameter set to true.
	 */
	private ParticipantFieldValueLeftPanelJson instance_left;
	
	public ParticipantFieldValueLeftPanelJson getInstance_left() {
		return instance_left;
	}

	public void setInstance_left(ParticipantFieldValueLeftPanelJson instance_left) {
		this.instance_left = instance_left;
	}

	/**
	 * returns the xrefobject unchanged
	 */
	@Override
	public XRefObject filter(UserInfo userInfo, XRefObject t) {
		return t;
	}

}

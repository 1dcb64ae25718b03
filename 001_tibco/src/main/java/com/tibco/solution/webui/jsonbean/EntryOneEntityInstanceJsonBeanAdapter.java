/*
 * Builds the JSON view of one looked-up entity instance: it takes the mapped object out of a
 * LookupResult, records the participant name, and wraps the object as a mapping field instance.
 * When the request marks the participant as the default one, it also builds the left-panel form of
 * the same object. filter passes the result back unchanged.
 */
package com.tibco.solution.webui.jsonbean;

import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.solution.webui.resource.util.PartRelContext;
import com.tibco.solution.webui.userrole.info.UserInfo;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class EntryOneEntityInstanceJsonBeanAdapter extends StatusBeanAdapter<LookupResult>{
	private String participant_name;
	private ParticipantMappingFieldValueJson.PartFieldInstance instance;
	private ParticipantFieldValueLeftPanelJson instance_left;
	@Override
	public LookupResult filter(UserInfo userInfo, LookupResult temp) {
		return temp;
	}
	public EntryOneEntityInstanceJsonBeanAdapter(){}
	/**
	 * No arguments are passed to the superclass, so its no-argument constructor runs and userInfo
	 * and _tmp are not handed to StatusBeanAdapter here.
	 */
	public EntryOneEntityInstanceJsonBeanAdapter(PartRelContext context, UserInfo userInfo, LookupResult _tmp, String existingParticipantName,String existingParticipantFields) throws XRefException {
		// _tmp, its map entry and the object are dereferenced without checks, so each must be
		// non-null.
		XRefObject obj = _tmp.getMapEntry().getObject();
		this.participant_name = obj.getParticipant().getName();
		instance = new ParticipantMappingFieldValueJson.PartFieldInstance(context, userInfo, obj.getParticipant(),obj,existingParticipantName,existingParticipantFields);
		//only for the default participant, also build the left panel json.
		if("true".equals(context.getParam("isdefaultpart")))
		{
			// Only the exact lowercase string "true" counts, so "TRUE" or a missing parameter
			// leaves instance_left null.
			instance_left = new ParticipantFieldValueLeftPanelJson(context, userInfo, obj);
		}
	}
	public String getParticipant_name() {
		return participant_name;
	}
	public void setParticipant_name(String participant_name) {
		this.participant_name = participant_name;
	}
	public ParticipantMappingFieldValueJson.PartFieldInstance getInstance() {
		return instance;
	}
	public void setInstance(ParticipantMappingFieldValueJson.PartFieldInstance instance) {
		this.instance = instance;
	}
	public ParticipantFieldValueLeftPanelJson getInstance_left() {
		return instance_left;
	}
	public void setInstance_left(ParticipantFieldValueLeftPanelJson instance_left) {
		this.instance_left = instance_left;
	}
	
	
	
}

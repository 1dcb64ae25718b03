/*
 * Wraps one ParticipantFieldValueJson as the entity of a status response, building it from the
 * given context, user and record.
 */
package com.tibco.solution.webui.jsonbean;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.solution.webui.resource.util.PartRelContext;
import com.tibco.solution.webui.userrole.info.UserInfo;

public class ParticipantFieldValueJsonBeanAdapter extends StatusBean{
	private ParticipantFieldValueJson entity;

	public ParticipantFieldValueJsonBeanAdapter() {
		super();
	}
	
	public ParticipantFieldValueJsonBeanAdapter(PartRelContext context, UserInfo userInfo, XRefObject obj) throws XRefException{
		this.entity = new ParticipantFieldValueJson(context, userInfo, obj);
	}
	
	/**
	 * Status is always reported as OK, and setStatus below ignores its argument, so the value
	 * cannot be changed.
	 */
	@Override
	public String getStatus() {
		return "OK";
	}
	
	@Override
	public void setStatus(String status) {
	}

	public ParticipantFieldValueJson getEntity() {
		return entity;
	}

	public void setEntity(ParticipantFieldValueJson entity) {
		this.entity = entity;
	}
}

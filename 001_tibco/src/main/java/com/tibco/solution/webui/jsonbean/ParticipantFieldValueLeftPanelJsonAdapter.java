/*
 * Wraps one ParticipantFieldValueLeftPanelJson as the entity of a status response, built from a
 * context, user and record.
 */
package com.tibco.solution.webui.jsonbean;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.solution.webui.resource.util.PartRelContext;
import com.tibco.solution.webui.userrole.info.UserInfo;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ParticipantFieldValueLeftPanelJsonAdapter extends StatusBean{
	protected ParticipantFieldValueLeftPanelJson entity;

	/**
	 * No-argument constructor for the binding; entity stays null until it is set.
	 */
	public ParticipantFieldValueLeftPanelJsonAdapter() {}
	
	/**
	 * Unlike the full-field adapter, this class does not override the status accessors, so they
	 * come from StatusBean.
	 */
	public ParticipantFieldValueLeftPanelJsonAdapter(PartRelContext context, UserInfo userInfo, XRefObject obj) throws XRefException{
		this.entity = new ParticipantFieldValueLeftPanelJson(context, userInfo, obj);
	}

	public ParticipantFieldValueLeftPanelJson getEntity() {
		return entity;
	}
	
	public void setEntity(ParticipantFieldValueLeftPanelJson entity) {
		this.entity = entity;
	}
}

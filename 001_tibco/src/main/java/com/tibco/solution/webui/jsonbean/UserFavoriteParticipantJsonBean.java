/*
 * Extends the participant bean with the name of the participant's application and a type field
 * fixed to entity. This lets entity favorites sit in the same list as relationship beans.
 */
package com.tibco.solution.webui.jsonbean;

import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.solution.webui.resource.util.PartRelContext;
import com.tibco.solution.webui.userrole.info.UserInfo;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
class UserFavoriteParticipantJsonBean extends ParticipantJsonBean {

	private String app_display_name;
	private String type;

	public UserFavoriteParticipantJsonBean() {

	}

	public UserFavoriteParticipantJsonBean(PartRelContext context, UserInfo userInfo, Participant part) {

		super(context, userInfo, part);
		// The participant must have an application, because it is dereferenced without a null
		// check.
		this.app_display_name = part.getApplication().getName();
		this.type = "entity";
	}

	public String getApp_display_name() {
		return app_display_name;
	}

	public void setApp_display_name(String app_display_name) {
		this.app_display_name = app_display_name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}

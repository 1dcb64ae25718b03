/*
 * Participant description built exactly as in its parent that also implements the status
 * interface, always reporting OK and discarding any status that is set.
 */
package com.tibco.solution.webui.jsonbean;

import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.solution.webui.resource.util.PartRelContext;
import com.tibco.solution.webui.userrole.info.UserInfo;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ParticipantJsonBeanOneBeanAdapter extends ParticipantJsonBean implements StatusInterface {

	
	public ParticipantJsonBeanOneBeanAdapter() {
		super();
	}
	public ParticipantJsonBeanOneBeanAdapter(PartRelContext context, UserInfo userInfo, Participant part) {
		super(context, userInfo, part);
	}
	
	@Override
	public String getStatus() {
		return "OK";
	}
	
	@Override
	public void setStatus(String status) {
	}
}

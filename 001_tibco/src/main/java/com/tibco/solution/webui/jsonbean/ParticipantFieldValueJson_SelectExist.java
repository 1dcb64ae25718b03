/*
 * Field-value view of a record plus an exist flag that tells whether the record's entry id is in a
 * given set of ids.
 */
package com.tibco.solution.webui.jsonbean;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.solution.webui.resource.util.PartRelContext;
import com.tibco.solution.webui.userrole.info.UserInfo;

import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ParticipantFieldValueJson_SelectExist extends ParticipantFieldValueJson {

	protected boolean exist;
	
	public ParticipantFieldValueJson_SelectExist(){
	}
	
	public ParticipantFieldValueJson_SelectExist(PartRelContext context, UserInfo userInfo, XRefObject obj, Set<Long> existEntryId) throws XRefException{
		super(context, userInfo, obj);
		// exist is computed only for a non-empty id set and a context with a non-null R; otherwise
		// it keeps its default of false.
		if(existEntryId!=null && existEntryId.size()>0 && context.getR() != null){
			this.exist = existEntryId.contains(obj.getEntryId());
		}
		
	}

	public boolean isExist() {
		return exist;
	}

	public void setExist(boolean exist) {
		this.exist = exist;
	}
}

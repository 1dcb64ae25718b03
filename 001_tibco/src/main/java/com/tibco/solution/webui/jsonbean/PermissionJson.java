/*
 * JAXB-serialisable holder for a single write-permission flag, which is true unless the
 * constructor argument or the setter clears it.
 */
package com.tibco.solution.webui.jsonbean;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PermissionJson {
	protected boolean canwrite = true;//default value;

	public PermissionJson(){
		
	}
	
	public PermissionJson(boolean canwrite){
		this.canwrite = canwrite;
	}

	public boolean isCanwrite() {
		return canwrite;
	}

	public void setCanwrite(boolean canwrite) {
		this.canwrite = canwrite;
	}
	

}

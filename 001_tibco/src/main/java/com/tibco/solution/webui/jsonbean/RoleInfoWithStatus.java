/*
 * Carries the roles in a status response, keeping only each role's id and name.
 */
package com.tibco.solution.webui.jsonbean;

import com.tibco.solution.webui.role.info.RoleInfo;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RoleInfoWithStatus extends StatusBean {
	
	private RoleInfoJson[] roles;
	
	public RoleInfoWithStatus()
	{
		
	}
	
	public RoleInfoWithStatus(RoleInfo[] roles){
		// A null roles array throws here, and an empty one gives an empty result.
		this.roles = new RoleInfoJson[roles.length];
		for(int i=0;i<this.roles.length;i++)
		{
			this.roles[i] = new RoleInfoJson(roles[i].getId(), roles[i].getName());
		}
	}

	public RoleInfoJson[] getRoles() {
		return roles;
	}

	public void setRoles(RoleInfoJson[] roles) {
		this.roles = roles;
	}

	
	
}

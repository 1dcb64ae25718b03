/*
 * Pairs a role id with the name shown for it, as a JSON/XML bean; the no-argument constructor and
 * setters let the binding fill it in.
 */
package com.tibco.solution.webui.jsonbean;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RoleInfoJson {

	private String id;

	private String name;

	public RoleInfoJson() {
	}

	public RoleInfoJson(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

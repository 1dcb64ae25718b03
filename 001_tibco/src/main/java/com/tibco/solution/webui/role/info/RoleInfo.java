package com.tibco.solution.webui.role.info;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * One role of role_permissions.xml: the "name" attribute is its id, "display_name" the name shown.
 */
public class RoleInfo {

	protected String id;

	protected String name;

	protected String description;

	/**
	 * A role without a display name shows its id.
	 */
	public RoleInfo(Element role) {
		this.id = role.attributeValue("name");
		this.name = role.attributeValue("display_name");
		// An empty display_name counts as missing too.
		if (this.name == null || "".equals(this.name)) {
			this.name = this.id;
		}
		this.description = role.attributeValue("description");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public Element toElement() {
		Element role = DocumentHelper.createElement("role");
		role.addAttribute("name", id);
		// After the fallback, a role read without display_name is written back with display_name
		// equal to its id.
		role.addAttribute("display_name", name);
		// Only null is skipped; an empty description is written back as it is.
		if (description != null) {
			role.addAttribute("description", description);
		}
		return role;
	}
}

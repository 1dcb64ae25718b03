/*
 * A serializable user record with getters and setters for its display fields. user_id and is_admin
 * have no setter, so user_id follows user_name and is_admin stays false unless a subclass sets it.
 */
package com.tibco.solution.webui.userrole.info;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The user fields that may be shown to the client; no password.
 */
@XmlRootElement
public class UserInfoBasic {

	protected String user_name;

	protected String user_id;

	/**
	 * The role id is stored as given, with no check against the known roles.
	 */
	protected String role_id;

	protected String email;

	protected String first_name;

	protected String last_name;

	protected boolean is_admin;

	public UserInfoBasic() {
		super();
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
		// the id of a user is the user name (UserInfo(Element), UserInfoCache)
		this.user_id = user_name;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getRole_id() {
		return role_id;
	}

	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	/**
	 * The getter is named getIs_admin rather than isIs_admin, so the bean property and the JSON
	 * key are is_admin.
	 */
	public boolean getIs_admin() {
		return is_admin;
	}
}

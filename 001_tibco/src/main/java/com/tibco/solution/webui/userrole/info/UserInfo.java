/*
 * Holds one user's profile from UserInfoBasic plus a password, an encoded name, a pending random
 * value and two session timestamps. These extra fields are excluded from XML and JSON output. An
 * instance is built from a dom4j user element and written back by toElement with the same
 * attribute names. Identity for equals and hashCode rests on the user name alone, and
 * UserSessionBean also uses bare instances just to carry a random value and its timestamps.
 */
package com.tibco.solution.webui.userrole.info;

import com.tibco.solution.webui.permission.info.ElementInterface;
import com.tibco.solution.webui.util.EncryptUtil;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

@XmlRootElement
public class UserInfo extends UserInfoBasic implements ElementInterface{
	@XmlAttribute
	@XmlTransient
	@JsonIgnore
	private String password;	
	@XmlAttribute
	@XmlTransient
	@JsonIgnore
	private String encode_username;
	
	@XmlTransient
	@JsonIgnore
	private String jgpRadom;	
	@XmlTransient
	@JsonIgnore
	private long timestamp;	
	@XmlTransient
	@JsonIgnore
	private long logintime;			

	public UserInfo() {
		super();
	}

	/**
	 * user_id is set equal to the name, and is_admin is true only when the name is "admin" in any
	 * letter case, so "Admin" qualifies. The role, email, firstname and lastname attributes fill
	 * the matching fields.
	 */
	public UserInfo(Element userinfoelement) {
		super();
		
		this.user_name = userinfoelement.attributeValue("name");
		this.encode_username = EncryptUtil.encode(user_name);
		this.user_id = user_name;
		this.password = userinfoelement.attributeValue("password");
		this.role_id = userinfoelement.attributeValue("role");
		this.email = userinfoelement.attributeValue("email");
		this.first_name = userinfoelement.attributeValue("firstname");
		this.last_name = userinfoelement.attributeValue("lastname");
		this.is_admin = "admin".equalsIgnoreCase(user_name)?true:false;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEncode_username() {
		return encode_username;
	}

	public void setEncode_username(String encode_username) {
		this.encode_username = encode_username;
	}
	
	/**
	 * Returns "" instead of null, so matchRandom can call toLowerCase on the stored value without
	 * its own null check.
	 */
	public String getJgpRadom() {
		return jgpRadom==null?"":jgpRadom;
	}

	public void setJgpRadom(String jgpRadom) {
		this.jgpRadom = jgpRadom;
	}
	
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public long getLogintime() {
		return logintime;
	}

	public void setLogintime(long logintime) {
		this.logintime = logintime;
	}
	
	@XmlTransient
	@JsonIgnore
	public boolean isAdmin(){
		return is_admin;
	}

	/**
	 * Hash and equality use only the name: two instances with different roles or passwords but the
	 * same name are equal, so a hash set keeps just one of them.
	 */
	@Override
	public int hashCode() {
		return user_name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof UserInfo)) return false;
		
		UserInfo pi = (UserInfo) obj;
		return user_name.equals( pi.getUser_name() );
	}
	
	/**
	 * Writes the six attributes the element constructor reads. The encoded name, random value and
	 * timestamps are not written, and the constructor recomputes the encoded name and id from the
	 * name.
	 */
	@Override
	public Element toElement() {
		
		Element ele = DocumentHelper.createElement("user");
		ele.add(DocumentHelper.createAttribute(ele, "name", getUser_name()));
		ele.add(DocumentHelper.createAttribute(ele, "password", getPassword()));
		ele.add(DocumentHelper.createAttribute(ele, "role", getRole_id()));
		ele.add(DocumentHelper.createAttribute(ele, "email", getEmail()));
		ele.add(DocumentHelper.createAttribute(ele, "firstname", getFirst_name()));
		ele.add(DocumentHelper.createAttribute(ele, "lastname", getLast_name()));

		return ele;
	}
	
	@Override
	public String toString() {
		return user_name + " ";
	}
}

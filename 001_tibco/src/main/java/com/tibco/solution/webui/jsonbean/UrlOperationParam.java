/*
 * A bean holding one String for each parameter the next call may need. The JSON keys follow the
 * snake-case accessor names as written, so renaming an accessor changes the wire format.
 */
package com.tibco.solution.webui.jsonbean;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Parameters of an UrlOperation; only those set are written.
 */
@XmlRootElement
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class UrlOperationParam {

	private String entity_name;

	/**
	 * Like every other _fields value this is one String, so a list of field names travels already
	 * joined by the caller.
	 */
	private String existing_participant_fields;

	private String existing_participant_name;

	private String input_participant_fields;

	private String input_participant_name;

	private String key_fields;

	private String relationship_name;

	/**
	 * Getters return null for anything unset, and NON_NULL then leaves that key out. For example,
	 * setting only relationship_name gives a single-key object.
	 */
	public String getEntity_name() {
		return entity_name;
	}

	public void setEntity_name(String entity_name) {
		this.entity_name = entity_name;
	}

	public String getExisting_participant_fields() {
		return existing_participant_fields;
	}

	public void setExisting_participant_fields(String existing_participant_fields) {
		this.existing_participant_fields = existing_participant_fields;
	}

	public String getExisting_participant_name() {
		return existing_participant_name;
	}

	public void setExisting_participant_name(String existing_participant_name) {
		this.existing_participant_name = existing_participant_name;
	}

	public String getInput_participant_fields() {
		return input_participant_fields;
	}

	public void setInput_participant_fields(String input_participant_fields) {
		this.input_participant_fields = input_participant_fields;
	}

	public String getInput_participant_name() {
		return input_participant_name;
	}

	public void setInput_participant_name(String input_participant_name) {
		this.input_participant_name = input_participant_name;
	}

	public String getKey_fields() {
		return key_fields;
	}

	public void setKey_fields(String key_fields) {
		this.key_fields = key_fields;
	}

	public String getRelationship_name() {
		return relationship_name;
	}

	public void setRelationship_name(String relationship_name) {
		this.relationship_name = relationship_name;
	}
}

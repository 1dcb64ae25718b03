/*
 * Base for status responses that run a result through a filter the subclass defines, at
 * construction and for the given user. It keeps the filtered value, hidden from JSON and XML
 * output, for the caller to read.
 */
package com.tibco.solution.webui.jsonbean;

import com.tibco.solution.webui.userrole.info.UserInfo;

import javax.xml.bind.annotation.XmlTransient;

import org.codehaus.jackson.annotate.JsonIgnore;

public abstract class StatusBeanAdapter<T> extends StatusBean {
	
	@JsonIgnore
	@XmlTransient
	private T temp;

	public StatusBeanAdapter() {
		
	}
	
	public StatusBeanAdapter(UserInfo userInfo, T result) {
		temp = filterResult(userInfo, result);
	}
	
	/**
	 * Final, so every subclass filters through this one entry point; it only delegates to filter.
	 */
	public final T filterResult(UserInfo userInfo, T t) {
		return filter(userInfo, t);
	}
	
	public abstract T filter(UserInfo userInfo, T t);

	@JsonIgnore
	@XmlTransient
	public T getTemp() {
		return temp;
	}
}

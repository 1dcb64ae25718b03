/*
 * Carries the counts for each participant to the client, together with the status inherited from
 * StatusBean.
 */
package com.tibco.solution.webui.jsonbean;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Instance counts keyed by participant name.
 */
@XmlRootElement
public class EntryCountJsonBeanAdapter extends StatusBean {

	/**
	 * LinkedHashMap keeps the counts in the order they were put, and putting the same name again
	 * replaces its count.
	 */
	private Map<String, Integer> counts = new LinkedHashMap<String, Integer>();

	public EntryCountJsonBeanAdapter() {
	}

	public void put(String name, Integer count) {
		counts.put(name, count);
	}

	public Map<String, Integer> getCounts() {
		return counts;
	}

	public void setCounts(Map<String, Integer> counts) {
		this.counts = counts;
	}
}

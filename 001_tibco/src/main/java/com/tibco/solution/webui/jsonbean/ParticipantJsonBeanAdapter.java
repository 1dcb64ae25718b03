/*
 * Filters a map of application name to participants down to what the user has permission on. It
 * then exposes the map held by the base class as one ApplicationJsonBean per application, in map
 * order.
 */
package com.tibco.solution.webui.jsonbean;

import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.solution.webui.permission.cache.UserRolePermissionCache;
import com.tibco.solution.webui.resource.util.PartRelContext;
import com.tibco.solution.webui.userrole.info.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The entities the user may see, grouped by application name.
 */
@XmlRootElement
public class ParticipantJsonBeanAdapter extends StatusBeanAdapter<Map<String, List<Participant>>> {

	protected ApplicationJsonBean[] apps;

	public ParticipantJsonBeanAdapter() {

	}

	public ParticipantJsonBeanAdapter(PartRelContext context, UserInfo user, Map<String, List<Participant>> participants) {
		super(user, participants);
		Map<String, List<Participant>> temp = super.getTemp();
		List<ApplicationJsonBean> list = new ArrayList<ApplicationJsonBean>(temp.size());
		for (Map.Entry<String, List<Participant>> e : temp.entrySet()) {
			list.add(new ApplicationJsonBean(context, user, e.getKey(), e.getValue()));
		}
		// An empty map gives an empty array, not null.
		this.apps = list.toArray(new ApplicationJsonBean[0]);
	}

	/**
	 * Keeps per application only the participants the user has permission on; applications left
	 * empty are dropped.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Map<String, List<Participant>> filter(UserInfo user, Map<String, List<Participant>> src) {
		// LinkedHashMap keeps the applications in the order of src.
		Map<String, List<Participant>> re = new LinkedHashMap<String, List<Participant>>();
		for (Map.Entry<String, List<Participant>> e : src.entrySet()) {
			Collection<Participant> c = UserRolePermissionCache.getInstance().filter(user, e.getValue());
			// A null or empty result drops the application. For example, with src {A:[p1,p2],
			// B:[p3]} and only p1 permitted, the result is {A:[p1]}.
			if (c != null && c.size() > 0) {
				// The permitted participants are copied into a new list, so later changes to it
				// leave the filtered collection alone.
				re.put(e.getKey(), new ArrayList<Participant>(c));
			}
		}
		return re;
	}

	public ApplicationJsonBean[] getApps() {
		return apps;
	}

	public void setApps(ApplicationJsonBean[] apps) {
		this.apps = apps;
	}
}

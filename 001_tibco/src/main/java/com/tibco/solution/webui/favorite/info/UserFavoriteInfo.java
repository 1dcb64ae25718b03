/*
 * Keeps, for one user, a map from MetaKey to relationship or application favorites, plus a sorted,
 * pageable view built from that map. The element constructor, copyTo and recycle rebuild the view,
 * and refreshNewly moves a single entry to its front. addFavoriteInfo changes only the map, not
 * the view. The ditry flag is set by each change and cleared by toElement, so it shows whether the
 * state still needs saving.
 */
package com.tibco.solution.webui.favorite.info;

import com.tibco.solution.webui.permission.info.CopyInterface;
import com.tibco.solution.webui.permission.info.ElementInterface;
import com.tibco.solution.webui.permission.info.MetaKey;
import com.tibco.solution.webui.permission.info.RecycleInterface;
import com.tibco.solution.webui.userrole.info.UserInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 
 * describes all relationships and applications that a specified user has marked as favorite
 */

public class UserFavoriteInfo implements ElementInterface,
		CopyInterface<UserFavoriteInfo>, RecycleInterface,
		PropertyChangeListener {

	/**
	 * The no-argument constructor registers this object as its own listener; propertyChange then
	 * handles "dirty" events.
	 */
	private PropertyChangeSupport support = new PropertyChangeSupport(
			this);

	protected String user;
	/**
	 * Values are RelationshipFavoriteInfo or subclasses of it, keyed by their metakey.
	 */
	protected Map map = new HashMap();
	protected boolean ditry;
	protected SortedFavoritesList sf = new SortedFavoritesList();

	public boolean isDitry() {
		return ditry;
	}

	/**
	 * Gives the pair the current time, moves it to the front of the sorted view and marks the
	 * state unsaved.
	 */
	public void refreshNewly(MetaKey pkey, MetaKey key) {
		sf.replace(pkey, key);
		fireDirty();
	}

	private void fireDirty() {
		ditry = true;
	}

	/**
	 * Entries that no longer resolve to a stored favorite are left out of the page.
	 */
	public List getOnePage(int offset, int limit) {
		return sf.getList(offset, limit);
	}

	public int getCount() {
		return sf.getCount();
	}

	private void refreshSortedFavorites(UserFavoriteInfo ufi){
		ufi.sf.refreshData(ufi);
	}

	protected UserFavoriteInfo() {
		support.addPropertyChangeListener(this);
	}

	public UserFavoriteInfo(String username) {
		this();
		this.setUser(username);
	}

	public UserFavoriteInfo(Element usEl) {
		this.user = usEl.attributeValue("user");

		// Applications are read before relationships. Both are keyed by metakey, so a later entry
		// with the same key replaces an earlier one.
		Iterator aIter = usEl.elementIterator("application");
		while (aIter.hasNext()) {
			ApplicationFavoriteInfo afi = new ApplicationFavoriteInfo(
					(Element) aIter.next());
			if (afi != null) {
				map.put(afi.getMetakey(), afi);
			}
		}

		Iterator rIter = usEl.elementIterator("relationship");
		while (rIter.hasNext()) {
			RelationshipFavoriteInfo rfi = new RelationshipFavoriteInfo(
					(Element) rIter.next());
			if (rfi != null) {
				map.put(rfi.getMetakey(), rfi);
			}
		}
		// A user loaded from an element starts out dirty.
		refreshSortedFavorites(this);
		fireDirty();
	}

	public Element toElement() {
		Element e = DocumentHelper.createElement("user_favorite");
		e.addAttribute("user", this.user);

		// Application entries are cast to the relationship type as well, and each writes its own
		// element.
		Collection values = map.values();
		Iterator iter = values.iterator();
		while (iter.hasNext()) {
			RelationshipFavoriteInfo rfi = (RelationshipFavoriteInfo) iter
					.next();
			if (rfi != null) {
				e.add(rfi.toElement());
			}
		}
		// Producing the element counts as saving, so the dirty flag is cleared here.
		ditry = false;
		return e;
	}

	public RelationshipFavoriteInfo getFavoriteInfo(MetaKey key) {
		return (RelationshipFavoriteInfo) map.get(key);
	}

	public EntityFavoriteInfo getFavoriteInfo(MetaKey pkey, String key) {
		RelationshipFavoriteInfo rfi = this.getFavoriteInfo(pkey);
		// Returns null when the parent is absent, as well as when the child is absent.
		return rfi == null ? null : rfi.getFavoriteInfo(key);
	}

	public void addFavoriteInfo(RelationshipFavoriteInfo rfi) {
		map.put(rfi.getMetakey(), rfi);
		fireDirty();
	}

	void addFavoriteInfo(MetaKey pkey, EntityFavoriteInfo efi) {
		// pkey must already be in the map, or rfi is null and the next line throws
		// NullPointerException.
		RelationshipFavoriteInfo rfi = (RelationshipFavoriteInfo) this.map
				.get(pkey);
		rfi.addFavoriteInfo(efi);
		fireDirty();
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
		fireDirty();
	}

	public int size() {
		return this.map.size();
	}

	public void copyTo(UserFavoriteInfo info) {
		// An empty target gets the same object references. Otherwise keys missing from the target
		// are added and shared keys are replaced by this user's entry. For example, this {A, B}
		// copied into target {B', C} gives {A, B, C}.
		if (info.map.size() == 0) {
			info.map.putAll(this.map);
		} else {
			Iterator iter = this.map.keySet().iterator();
			while (iter.hasNext()) {
				MetaKey key = (MetaKey) iter.next();
				if (!info.map.containsKey(key)) {
					info.map.put(key, this.map.get(key));
				} else {
					RelationshipFavoriteInfo rfi = (RelationshipFavoriteInfo) this.map
							.get(key);
					rfi.copyTo(info);
				}
			}
		}
		// The target's sorted view is rebuilt from its merged map, and the target is marked
		// unsaved.
		refreshSortedFavorites(info);
		info.ditry = true;
	}

	public void recycle(UserInfo userInfo) {
		Iterator iter = map.keySet().iterator();
		while (iter.hasNext()) {
			MetaKey key = (MetaKey) iter.next();
			RelationshipFavoriteInfo rfi = (RelationshipFavoriteInfo) map
					.get(key);
			if (rfi != null) {
				// Entries stay in the map even after they are cancelled; the following refresh
				// leaves out those that are no longer favorites.
				rfi.recycle(userInfo);
			}
		}
		refreshSortedFavorites(this);
		fireDirty();
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// The new value is compared as a String, so only the strings "true" and "false" change the
		// flag.
		if ("dirty".equals(evt.getPropertyName())
				&& "true".equals(evt.getNewValue())) {
			ditry = true;
		}

		if ("dirty".equals(evt.getPropertyName())
				&& "false".equals(evt.getNewValue())) {
			ditry = false;
		}
	}
}

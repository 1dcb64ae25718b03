/*
 * Keeps the role permission model in one process-wide instance and answers per-user read, write
 * and filter questions about relationships and participants. Role elements from an XML tree become
 * RolePermissionMainInfo objects held in a map and registered in the RoleInfoCache. recycle
 * reloads everything from an uploaded element and puts the old maps back if parsing fails. filter
 * memoizes its results per user and key in _rolecache, which recycle and recycleUserPermission
 * empty. Admin users pass every check, and flushToXml writes the toElement tree to disk under the
 * lock.
 */
package com.tibco.solution.webui.permission.cache;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.solution.webui.i18n.XRefBuiI18nUtil;
import com.tibco.solution.webui.permission.info.AbstractMetadataInfo;
import com.tibco.solution.webui.permission.info.ElementInterface;
import com.tibco.solution.webui.permission.info.EntityPermissionInfo;
import com.tibco.solution.webui.permission.info.MetaKey;
import com.tibco.solution.webui.permission.info.RelationshipPermissionInfo;
import com.tibco.solution.webui.permission.info.RolePermissionMainInfo;
import com.tibco.solution.webui.role.info.RoleInfo;
import com.tibco.solution.webui.userrole.info.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class UserRolePermissionCache implements ElementInterface
{

	/**
	 * Built eagerly at class load; most methods read and write _instance's fields rather than
	 * this, so every object of this class works on the singleton's state.
	 */
	private volatile static UserRolePermissionCache _instance = new UserRolePermissionCache();

	public static UserRolePermissionCache getInstance()
	{
		return _instance;
	}

	/**
	 * Keyed by roleMain.getRole() when parsed but read with user.getRole_id(), so a user only
	 * matches when that id equals the stored key.
	 */
	private volatile Map<String, RolePermissionMainInfo> cache;
	private volatile RoleInfoCache roles;
	/**
	 * Taken only by flushToXml; recycle, filter and recycleUserPermission synchronize on _instance
	 * instead, so the lock and the monitor do not exclude each other.
	 */
	private Lock lock;

	/** create a cache space, and init map object */
	private UserRolePermissionCache()
	{
		cache = new HashMap<String, RolePermissionMainInfo>();
		roles = RoleInfoCache.getInstance();
		lock = new ReentrantLock();
		_rolecache = new HashMap<String, Map<String, List>>();
	}

	/**
	 * Parsing goes into _instance's maps (see _parseElement), so the new object's own cache stays
	 * empty while the singleton gains the roles.
	 */
	public UserRolePermissionCache(Element root) throws XRefException
	{
		this();
		_parseElement(root, false);
	}

	/**
	 * Reads every role child of root, and a null root changes nothing. A role name repeated within
	 * the same root throws XRefException, naming the uploaded file or role_permission.xml
	 * according to isRecycle. Roles parsed before the repeat stay stored, e.g. roles a, b, a
	 * leaves a and b cached and then throws.
	 */
	private void _parseElement(Element root, boolean isRecycle)
			throws XRefException
	{
		if (root == null)
		{
			return;
		}
		// Catches repeats inside this root only; a name already cached from an earlier load is
		// overwritten without error.
		List<String> roleNameList = new ArrayList<String>();
		Iterator<?> iter = root.elementIterator("role");
		while (iter.hasNext())
		{
			Element role = (Element) iter.next();
			RolePermissionMainInfo roleMain = new RolePermissionMainInfo(role,
					isRecycle);
			String roleName = roleMain.getRole();
			if (roleNameList.contains(roleName))
			{
				throw new XRefException(XRefBuiI18nUtil.format(
						"Duplicate_role_name", roleName, isRecycle ? "uploaded file"
								: "role_permission.xml"));
			}
			roleNameList.add(roleName);
			// Entries are added on top of existing ones; the cache map is never cleared here, so
			// callers replacing the whole set clear it first.
			_instance.cache.put(roleName, roleMain);
			_instance.roles.put(roleMain);
		}
	}

	void flushToXml()
	{
		try
		{
			// Serializes and writes under the lock so two flushes never write the file at the same
			// time; IOExceptions are printed and swallowed.
			lock.lock();
			XMLWriter w = null;
			try
			{
				Element root = this.toElement();
				File f = RolePermissionUtil.prepareFile(null);
				if (!f.exists())
				{
					f.createNewFile();
				}
				w = new XMLWriter(new FileOutputStream(f), OutputFormat
						.createPrettyPrint());
				w.write(DocumentHelper.createDocument(root));
			} catch (IOException e)
			{
				e.printStackTrace();
			} finally
			{
				if (w != null)
				{
					try
					{
						w.close();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		} finally
		{
			lock.unlock();
		}
	}

	/**
	 * Reloads the role permissions from the given (uploaded) element. If
	 * parsing fails, the previous permissions and roles are restored.
	 * 
	 * @throws XRefException
	 * 
	 */
	protected void recycle(Element root) throws XRefException
	{
		// Holds the monitor that filter and recycleUserPermission also take, so neither runs
		// against half-cleared maps during the reload.
		synchronized (UserRolePermissionCache._instance)
		{
			// Copies are taken before clearing because clear() empties the live map and
			// RoleInfoCache in place.
			Map<String, RolePermissionMainInfo> backup = new HashMap<String, RolePermissionMainInfo>();
			backup.putAll(_instance.cache);
			RoleInfoCache rolebackup = _instance.roles.clone();
			try
			{
				_instance.roles.clear();
				_instance.cache.clear();
				_instance._rolecache.clear();
				_parseElement(root, true);
				rolebackup = null;
			} catch (Exception e)
			{
				_instance.cache = backup;
				_instance.roles = rolebackup;
				throw new XRefException(e);
			}
		}
	}

	/**
	 * Empties one user's memoized filter results but keeps the user key; the size check before
	 * locking returns early when nothing has been memoized for anyone.
	 */
	protected void recycleUserPermission(UserInfo user)
	{
		if (_instance._rolecache.size() == 0)
		{
			return;
		}
		synchronized (_instance)
		{
		if (_instance._rolecache.containsKey(user.getUser_name()))
		{
			_instance._rolecache.get(user.getUser_name()).clear();
		}
		}
	}

	/**
	 * Returns null, not an empty roles element, when no role is loaded; otherwise one child per
	 * role in HashMap iteration order, so element order in the file can change between writes.
	 */
	public Element toElement()
	{
		if (UserRolePermissionCache._instance.cache.size() == 0)
		{
			return null;
		}
		Element re = DocumentHelper.createElement("roles");
		Iterator<RolePermissionMainInfo> iter = UserRolePermissionCache._instance.cache
				.values().iterator();
		while (iter.hasNext())
		{
			re.add(iter.next().toElement());
		}
		return re;
	}

	/**
	 * User name to cache key to filtered list, filled by filter and emptied on recycle.
	 */
	private Map<String, Map<String, List>> _rolecache;

	/**
	 * Filters the given list by the user's role permissions. Results are
	 * cached per user name and per application name (participants) or
	 * relationship kind ("identity"/"association").
	 * 
	 * @param user
	 * @param list
	 *            List<Participant> or List<Relationship>
	 */
	public Collection filter(final UserInfo user, Collection list)
	{
		final String user_name;
		if (user == null || list == null || list.size() == 0)
		{

			return Collections.EMPTY_LIST;
		}
		else if (user.isAdmin())
		{

			return list;
		}
		else
		{
			user_name = user.getUser_name();
		}
		final List re;
		// list 不允许空集，获得第一个元素将作为缓存name的标识
		synchronized (_instance)
		{
		if (!_instance._rolecache.containsKey(user_name))
		{
			_instance._rolecache.put(user_name, new HashMap<String, List>());
		}
		Object listInstance = null;
		if (list instanceof List)
		{
			listInstance = ((List) list).get(0);
		}
		else if (list instanceof Set)
		{
			listInstance = ((Set) list).iterator().next();
		}
		final String cacheKey;
		if (listInstance instanceof Participant)
		{
			cacheKey = ((Participant) listInstance).getApplication().getName();
		}
		else if (listInstance instanceof Relationship)
		{
			cacheKey = ((Relationship) listInstance).isIdentityRealtionship() ? "identity"
					: "association";
		}
		else
		{
			cacheKey = null;
		}
		if (_instance._rolecache.get(user_name).containsKey(cacheKey))
		{
			re = _instance._rolecache.get(user_name).get(cacheKey);
		}
		else
		{
			if (listInstance instanceof Participant)
			{
				re = filterEntity(user, list);
			}
			else if (listInstance instanceof Relationship)
			{
				re = filterRelationship(user, list);
			}
			else
			{
				re = null;
			}
			// An unknown role or element type is stored as an empty list, so the answer is
			// memoized until the user's entry is cleared.
			_instance._rolecache.get(user_name).put(cacheKey,
					re == null ? Collections.EMPTY_LIST : re);
		}
		}
		return re == null ? Collections.EMPTY_LIST : re;
	}

	/**
	 * Keeps a participant only if the role grants its application key and then its name under that
	 * key; returns null when the user's role id has no entry, which filter turns into an empty
	 * list.
	 */
	private List<Participant> filterEntity(final UserInfo user,
			Collection<Participant> list)
	{
		final List<Participant> re = new ArrayList<Participant>();
		final RolePermissionMainInfo rpmi = _instance.cache
				.get(user.getRole_id());
		if (rpmi == null)
		{
			return null;
		}
		for (Participant p : list)
		{
			if (rpmi.hasPermission(MetaKey.getApplicationKey(p.getApplication()
					.getName())))
			{
				if (rpmi.hasPermission(MetaKey.getApplicationKey(p
						.getApplication().getName()), p.getName()))
				{
					re.add(p);
				}
			}
		}
		return re;
	}

	/**
	 * One check per relationship on its name key; null when the role id is unknown.
	 */
	private List<Relationship> filterRelationship(final UserInfo user,
			Collection<Relationship> list)
	{
		final List<Relationship> re = new ArrayList<Relationship>();
		final RolePermissionMainInfo rpmi = _instance.cache
				.get(user.getRole_id());
		if (rpmi == null)
		{
			return null;
		}
		for (Relationship r : list)
		{
			if (rpmi.hasPermission(MetaKey.getRelationshipKey(r.getName())))
			{
				re.add(r);
			}
		}
		return re;
	}

	/**
	 * Null when the role id is unknown; otherwise the role's entry for the relationship key, which
	 * may itself be null.
	 */
	RelationshipPermissionInfo getPermissionInfo(final UserInfo user,
			final Relationship relationship)
	{
		if (!_instance.cache.containsKey(user.getRole_id()))
		{
			return null;
		}

		return _instance.cache.get(user.getRole_id())
				.getRelationshipPermissionInfo(
						MetaKey.getRelationshipKey(relationship.getName()));
	}

	/**
	 * Returns the application-level entry, so callers then look the participant up by name inside
	 * it.
	 */
	RelationshipPermissionInfo getPermissionInfo(final UserInfo user,
			final Participant participant)
	{
		if (!_instance.cache.containsKey(user.getRole_id()))
		{
			return null;
		}

		return _instance.cache.get(user.getRole_id())
				.getRelationshipPermissionInfo(
						MetaKey.getApplicationKey(participant.getApplication()
								.getName()));
	}

	/**
	 * A null relationship is refused before the admin check; otherwise the result is the entry's
	 * canWrite, false when there is no entry.
	 */
	public boolean canWrite(final UserInfo user,
			final Relationship relationship)
	{
		if (relationship == null)
		{
			return false;
		}
		if (user != null && user.isAdmin())
		{
			return true;
		}
		final RelationshipPermissionInfo relationshipInfo = this
				.getPermissionInfo(user, relationship);
		return relationshipInfo == null ? false : relationshipInfo.canWrite();
	}

	/**
	 * Two levels: the application entry must exist, then the participant's own entry decides; a
	 * missing entry at either level gives false.
	 */
	public boolean canWrite(final UserInfo user,
			final Participant participant)
	{
		if (participant == null)
		{
			return false;
		}
		if (user != null && user.isAdmin())
		{
			return true;
		}
		final RelationshipPermissionInfo relationshipInfo = this
				.getPermissionInfo(user, participant);
		if (relationshipInfo != null)
		{
			EntityPermissionInfo info = relationshipInfo
					.getPermissionInfo(participant.getName());
			return info == null ? false : info.canWrite();
		}
		return false;
	}

	public boolean hasPermission(final UserInfo user,
			final Relationship relationship)
	{
		return this.canRead(user, relationship);
	}

	public boolean hasPermission(final UserInfo user,
			final Participant participant)
	{
		return this.canRead(user, participant);
	}

	/**
	 * Admin first, then the entry's hasPermission(), false without an entry.
	 */
	protected boolean canRead(final UserInfo user, final Relationship relationship)
	{
		if (user != null && user.isAdmin())
		{
			return true;
		}
		final RelationshipPermissionInfo relationshipInfo = this
				.getPermissionInfo(user, relationship);
		return relationshipInfo == null ? false : relationshipInfo
				.hasPermission();
	}

	protected boolean canRead(final UserInfo user, final Participant participant)
	{
		if (user != null && user.isAdmin())
		{
			return true;
		}
		final RelationshipPermissionInfo relationshipInfo = this
				.getPermissionInfo(user, participant);
		if (relationshipInfo != null)
		{
			EntityPermissionInfo info = relationshipInfo
					.getPermissionInfo(participant.getName());
			return info == null ? false : info.hasPermission();
		}
		return false;
	}

	/**
	 * Admins always get W; null means no entry was found at all.
	 */
	protected String getPermissionString(final UserInfo user,
			final Relationship relationship)
	{
		if (user != null && user.isAdmin())
		{
			return "W";
		}
		final RelationshipPermissionInfo relationshipInfo = this
				.getPermissionInfo(user, relationship);
		return relationshipInfo == null ? null : relationshipInfo
				.getPermission();
	}

	protected String getPermissionString(final UserInfo user,
			final Participant participant)
	{
		if (user != null && user.isAdmin())
		{
			return "W";
		}
		final RelationshipPermissionInfo relationshipInfo = this
				.getPermissionInfo(user, participant);
		if (relationshipInfo != null)
		{
			EntityPermissionInfo info = relationshipInfo
					.getPermissionInfo(participant.getName());
			return info == null ? null : info.getPermission();
		}
		return null;
	}

	/**
	 * The permission string may be null when the user's role has no entry; the name comes from the
	 * relationship.
	 */
	public AbstractMetadataInfo getPermissionInfos(final UserInfo user,
			final Relationship relationship)
	{
		final String permission = this.getPermissionString(user, relationship);
		return new AbstractMetadataInfo(permission, relationship.getName());
	}

	public AbstractMetadataInfo getPermissionInfos(final UserInfo user,
			final Participant participant)
	{
		final String permission = this.getPermissionString(user, participant);
		return new AbstractMetadataInfo(permission, participant.getName());
	}

	/**
	 * Resolves each participant separately, without using the filter memo, and keeps the input
	 * order.
	 */
	public List<AbstractMetadataInfo> getPermissionInfos(
			final UserInfo user, final List<Participant> participants)
	{
		String permission;
		final List<AbstractMetadataInfo> role_permission = new ArrayList<AbstractMetadataInfo>();
		for (Participant participant : participants)
		{
			permission = this.getPermissionString(user, participant);
			role_permission.add(new AbstractMetadataInfo(permission,
					participant.getName()));
		}
		return role_permission;
	}

	/**
	 * Reads this object's roles field, which recycle may replace on the singleton with its copy.
	 */
	public Collection<RoleInfo> lookupRoleNames()
	{
		return this.roles.values();
	}

	public RoleInfo lookupRoleInfo(final String roleid)
	{
		return this.roles.getById(roleid);
	}

	public RoleInfo lookupRoleInfoByName(final String name)
	{
		return this.roles.getByName(name);
	}
}

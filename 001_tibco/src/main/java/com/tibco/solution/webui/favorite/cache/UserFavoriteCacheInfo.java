/*
 * Keeps each user's favorite relationships, applications and entities in one in-memory map keyed
 * by user name. The map is loaded from the XML files in the favorite directory, and a user's entry
 * is written back to a per-user XML file. init fills the map through parseXmlFile. setFavorites
 * turns a JSON request into a UserFavoriteInfo, checks every name against the schema cache, merges
 * it into the map and calls the inherited doFlush. recycle re-checks entries against current users
 * and rewrites their files. setFavorites and recycle change the map while synchronized on it, and
 * file writes are serialized by a static lock.
 */
package com.tibco.solution.webui.favorite.cache;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.solution.webui.favorite.info.AbstractFavoriteInfo;
import com.tibco.solution.webui.favorite.info.ApplicationFavoriteInfo;
import com.tibco.solution.webui.favorite.info.EntityFavoriteInfo;
import com.tibco.solution.webui.favorite.info.RelationshipFavoriteInfo;
import com.tibco.solution.webui.favorite.info.UserFavoriteInfo;
import com.tibco.solution.webui.permission.info.AbstractFlushToXmlFile;
import com.tibco.solution.webui.permission.info.ElementInterface;
import com.tibco.solution.webui.permission.info.MetaKey;
import com.tibco.solution.webui.schemacontainer.DataSourceCenter;
import com.tibco.solution.webui.schemacontainer.SmapperSchemaCache;
import com.tibco.solution.webui.userrole.UserRoleFactory;
import com.tibco.solution.webui.userrole.info.UserInfo;
import com.tibco.solution.webui.util.NodeConstancts;
import com.tibco.solution.webui.util.SmapperResponseUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class UserFavoriteCacheInfo extends AbstractFlushToXmlFile implements ElementInterface, NodeConstancts {
	/**
	 * Single shared instance, created when the class loads; its constructor also calls the
	 * inherited initThread.
	 */
	private static UserFavoriteCacheInfo _instance = new UserFavoriteCacheInfo();

	/**
	 * Maps user name to that user's favorites. The lookup methods read it without locking;
	 * setFavorites and recycle change it only while synchronized on the map itself.
	 */
	private volatile Map<String, UserFavoriteInfo> cache = new HashMap<String, UserFavoriteInfo>();// <user,UserFavoriteInfo>

	/**
	 * Static lock that serializes the per-user file writes in flushToXml(UserInfo).
	 */
	private static Lock lock = new ReentrantLock();
	/**
	 * Set after the first directory scan; init then returns at once unless DataSourceCenter
	 * reports a development environment, where each call scans again.
	 */
	private static boolean isInitial = false;

	private UserFavoriteCacheInfo() {
		super();
		initThread();
	}

	public static UserFavoriteCacheInfo getInstance() {
		return _instance;
	}

	/**
	 * Returns null; the per-user overload below builds the element instead.
	 */
	@Override
	@Deprecated
	public Element toElement() {
		return null;
	}

	/**
	 * Wraps the user's single entry in a user_favorites root, but only when that entry reports
	 * isDitry. It returns null when the map is empty, the user has no entry, or the entry is not
	 * dirty, and flushToXml reads null as nothing to write.
	 */
	Element toElement(UserInfo userInfo) {
		if (_instance.cache.size() == 0) {
			return null;
		}

		UserFavoriteInfo userFavoriteInfo = _instance.cache.get(userInfo.getUser_name());
		if (userFavoriteInfo == null) {
			return null;
		}
		if (userFavoriteInfo.isDitry()) {
			Element pe = DocumentHelper.createElement("user_favorites");
			pe.add(userFavoriteInfo.toElement());
			return pe;
		} else {
			return null;
		}
	}

	/**
	 * A null user re-checks every cached user: each entry is recycled against the UserInfo found
	 * for its name, and names with no such user are removed afterwards. The names are gathered
	 * first because removing keys while iterating the key set would throw. A non-null user
	 * recycles only its own entry. Writing happens after the monitor is released, and a null user
	 * makes it the full sweep in flushToXml().
	 */
	public void recycle(UserInfo userInfo) {
		synchronized (_instance.cache) {
			if (userInfo == null) {
				List<String> userList = new ArrayList<String>();
				for (String _user : _instance.cache.keySet()) {
					UserInfo _userInfo = UserRoleFactory.lookupUserInfo(_user);
					if (_userInfo == null) {
						userList.add(_user);
					}
					UserFavoriteInfo _userFavoriteInfo = _instance.cache.get(_user);
					if (_userFavoriteInfo != null) {
						_userFavoriteInfo.recycle(_userInfo);
					}
				}

				if (!userList.isEmpty()) {
					for (String _user : userList) {
						_instance.cache.remove(_user);
					}
				}
			} else {
				UserFavoriteInfo _userFavoriteInfo = _instance.cache.get(userInfo.getUser_name());
				if (_userFavoriteInfo != null) {
					_userFavoriteInfo.recycle(userInfo);
				}
			}

		}
		flushToXml(userInfo);
	}

	public UserFavoriteInfo getUserFavorite(String user) {
		return _instance.cache.get(user);
	}

	/**
	 * Looks the relationship up under its relationship meta key; a user with no entry, or no entry
	 * under that key, counts as not favorite.
	 */
	public boolean isFavorite(UserInfo user, Relationship r) {
		UserFavoriteInfo favoriteInfo = _instance.cache.get(user.getUser_name());
		if (favoriteInfo != null) {
			RelationshipFavoriteInfo rfInfo = favoriteInfo.getFavoriteInfo(MetaKey.getRelationshipKey(r.getName()));
			return rfInfo == null ? false : rfInfo.isFavorite();
		}

		return false;
	}

	/**
	 * Same lookup under the application meta key, so applications are found through the same
	 * RelationshipFavoriteInfo lookup as relationships.
	 */
	public boolean isFavorite(UserInfo user, String appName) {
		UserFavoriteInfo favoriteInfo = _instance.cache.get(user.getUser_name());
		if (favoriteInfo != null) {
			RelationshipFavoriteInfo rfInfo = favoriteInfo.getFavoriteInfo(MetaKey.getApplicationKey(appName));
			return rfInfo == null ? false : rfInfo.isFavorite();
		}

		return false;
	}

	/**
	 * Finds the entity under the key of the participant's own application, then by the
	 * participant's name.
	 */
	public boolean isFavorite(UserInfo user, Participant participant) {
		UserFavoriteInfo favoriteInfo = _instance.cache.get(user.getUser_name());
		if (favoriteInfo != null) {
			EntityFavoriteInfo eInfo = favoriteInfo.getFavoriteInfo(MetaKey.getApplicationKey(participant.getApplication().getName()), participant.getName());

			return eInfo == null ? false : eInfo.isFavorite();
		}

		return false;
	}


	/**
	 * The per-user file is the favorite directory plus user name plus _userfavorites.xml; for user
	 * admin that is admin_userfavorites.xml. It is created empty if absent.
	 */
	File _generateFileByUser(UserInfo userInfo)  throws IOException {
		File parentFile = prepareFile(null);

		File file = new File(parentFile.getPath() + File.separator + userInfo.getUser_name() + "_" + "userfavorites.xml");
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}

	/**
	 * Writes one user's dirty entry while holding the static lock. The early return on a null
	 * element still releases the lock through the outer finally. IO errors are printed, not
	 * thrown. A null user goes to the full sweep in flushToXml() instead.
	 */
	void flushToXml(UserInfo userInfo) {
		if (userInfo != null) {
			try {
				lock.lock();
				XMLWriter writer = null;
				try {
					Element pe = toElement(userInfo);
					if (pe == null) {
						return;
					}
					File file = _generateFileByUser(userInfo);
					// FileOutputStream truncates the file, so it holds only the latest element for
					// this user.
					writer = new XMLWriter(new FileOutputStream(file), OutputFormat.createPrettyPrint());
					writer.write(DocumentHelper.createDocument(pe));
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (writer != null) {
						try {
							writer.flush();
							writer.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				}
			} finally {
				lock.unlock();
			}
		} else {
			flushToXml();
		}

	}

	/**
	 * Only calls setDirty; no file is written here.
	 */
	@Override
	public void flushToFile() {
		setDirty();
	}

	@Override
	protected void flushToXml() {
		// lookupUserInfo may return null for a user that has been deleted; such users are skipped,
		// since a null user would send flushToXml back into this full sweep.
		for (String user : _instance.cache.keySet()) {
			UserInfo userInfo = UserRoleFactory.lookupUserInfo(user);
			if (userInfo != null) {
				flushToXml(userInfo);
			}
		}
	}

	/**
	 * Synchronized, so concurrent first calls scan the directory one after another. Every file in
	 * the favorite directory is parsed, whatever its name, and each entry is put into the map, so
	 * a user found in two files keeps whichever entry was read last.
	 */
	public synchronized void init() throws Exception {
		if (isInitial && !DataSourceCenter.getInstance().isDevelopEnv()) {
			return;
		}

		File file = null;

			// With a null name, prepareFile always returns the default favorite directory,
			// creating it if needed.
			file = prepareFile(null);


		File[] dirs = file.listFiles();
		// A file that throws is skipped, and the files after it are still loaded.
		for (int i = 0; i < dirs.length; i++) {
			try {
				parseXmlFile(dirs[i]);
			} catch (Exception e) {
				// unreadable favorite files are skipped
				e.printStackTrace();
			}
		}
		// Set even when some files failed to parse, so later calls outside a development
		// environment do not retry them.
		isInitial = true;
	}

	/**
	 * A null, empty or nonexistent path falls back to ./config/system//favorite/, created with
	 * mkdirs when missing. An existing path is returned unchanged.
	 */
	protected static File prepareFile(String fileName) throws IOException {
		File file = null;
		if (fileName == null || "".equals(fileName) || (file = new File(fileName)) == null || !file.exists()) {
			file = new File("./config/system//favorite/");
			if (!file.exists()) {
				file.mkdirs();
			}
		}

		return file;
	}

	private static void generateSampleFile(File file) throws IOException {
		Element pe = DocumentHelper.createElement("user_favorites");
		XMLWriter writer = null;
		try {
			writer = new XMLWriter(new FileOutputStream(file), OutputFormat.createPrettyPrint());

			writer.write(DocumentHelper.createDocument(pe));
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
				}
			} // end of finally
		}
	}

	/**
	 * Expects a user_favorites root. Each user_favorite child becomes a UserFavoriteInfo stored
	 * under its getUser value, replacing any entry already held for that user. A file without that
	 * root adds nothing.
	 */
	private static void parseXmlFile(File file) throws Exception {
		List el = null;
		try {
			// Rethrows after logging, so init skips this file.
			el = (new SAXReader()).read(file).selectNodes("/user_favorites");
		} catch (Exception e) {
			System.out.println();
			System.out.println("ERROR_MESSAGE:[ userfavorites.xml is not well-formed or not correct, please backup or delete it and server will generated default users.xml ]");
			e.printStackTrace();
			throw e;
		}
		if (el != null && el.size() != 0) {

			Iterator it = ((Element) el.get(0)).elementIterator("user_favorite");
			while (it.hasNext()) {
				UserFavoriteInfo fInfo = new UserFavoriteInfo((Element) it.next());
				_instance.cache.put(fInfo.getUser(), fInfo);
			}

		} else {

			return;
		}
	}

	/**
	 * Creates the user's map entry if missing, then merges the parsed request into it through
	 * copyTo, all inside the map's monitor so two requests for one user cannot create two entries.
	 * doFlush runs after the monitor is released.
	 */
	private void setFavorites(UserInfo user, UserFavoriteInfo fInfo) {
		synchronized (_instance.cache) {
			UserFavoriteInfo cacheInfo = _instance.cache.get(user.getUser_name());
			if (cacheInfo == null) {
				cacheInfo = new UserFavoriteInfo(user.getUser_name());
				_instance.cache.put(user.getUser_name(), cacheInfo);
			}
			fInfo.copyTo(_instance.cache.get(user.getUser_name()));
		}
		doFlush();
	}

	/**
	 * Objects carrying app_name become ApplicationFavoriteInfo entries with optional entities; all
	 * others are read as relationships by relationship_name. Every name is checked against the
	 * schema cache. The first unknown name returns an error response before setFavorites runs, so
	 * the cache is not touched. Returns null on success.
	 */
	public Response setFavorites(UserInfo userInfo,JSONArray reqArray) throws XRefException{
		UserFavoriteInfo fInfo = new UserFavoriteInfo(userInfo.getUser_name());
		for(int i=0;i<reqArray.length();i++)
		{					
			JSONObject ob = reqArray.optJSONObject(i);	
			RelationshipFavoriteInfo rfInfo = null;
			if(ob.has("app_name"))
			{
				rfInfo = new ApplicationFavoriteInfo();
				String app_name=ob.optString("app_name");
				
				if(SmapperSchemaCache.getSchema().getApplicationByName(app_name)==null){
					return SmapperResponseUtil.getErrorResponseApplicationIsNull(app_name);
				}
				rfInfo.setName(app_name);
				rfInfo.setMetakey(MetaKey.getApplicationKey(app_name));
				rfInfo.setFavorite(ob.optString("favorite"));
				
				JSONArray entities = ob.optJSONArray("entities");
				if(entities!=null)
				{
					List<AbstractFavoriteInfo> infos = new ArrayList<AbstractFavoriteInfo>();
					for(int j=0;j<entities.length();j++){
						JSONObject _ob = entities.optJSONObject(j);
						String entity_name= _ob.optString("entity_name");
						Participant _part=SmapperSchemaCache.getSchema().getParticipantByName(entity_name);
					    if(_part==null){
							return SmapperResponseUtil.getErrorResponseParticipantIsNull(entity_name);
						}
						String b = _ob.optString("favorite");
						// Entities are keyed under their application's meta key.
						EntityFavoriteInfo efInfo = new EntityFavoriteInfo(rfInfo.getMetakey(),entity_name);
						efInfo.setName(entity_name);
						efInfo.setFavorite(b);
						efInfo.setTimestamp(System.currentTimeMillis());

						infos.add(efInfo);
					}
					
					// addFavoriteInfos adds the entities and then runs checkSelf, which replaces
					// the application's requested flag. The application ends up favorite only if
					// every entity the user can see under it is favorite.
					if(infos.size()>0)
						rfInfo.addFavoriteInfos(userInfo, infos);
				}				
				
			}
			else{
				rfInfo = new RelationshipFavoriteInfo();
				rfInfo.setTimestamp(System.currentTimeMillis());
				String rship_name =ob.optString("relationship_name");
				
				Relationship _rship=SmapperSchemaCache.getSchema().getRelationshipByName(rship_name);
				if(_rship==null){
					return SmapperResponseUtil.getErrorResponseRelationshipIsNull(rship_name);
				}
				
				String b = ob.optString("favorite");
				rfInfo.setFavorite(b);
				rfInfo.setName(rship_name);
				rfInfo.setMetakey(MetaKey.getRelationshipKey(rship_name));
			}
			fInfo.addFavoriteInfo(rfInfo);
		}
		setFavorites(userInfo,fInfo);
		return null;
	}

	public void refreshNewly(UserInfo userInfo,MetaKey parentKey, MetaKey key) {
		// Like the lookups above, these three methods key the cache by user name.
		if (_instance.cache.containsKey(userInfo.getUser_name())) {
			_instance.cache.get(userInfo.getUser_name()).refreshNewly(parentKey, key);
		}
	}

	/**
	 * Returns null, not an empty list, for a user with no entry.
	 */
	public List<? extends AbstractFavoriteInfo> getOnePage(UserInfo userInfo,int pageIndex, int pageSize) {
		List<? extends AbstractFavoriteInfo> a = null;
		if (_instance.cache.containsKey(userInfo.getUser_name())) {
			a = _instance.cache.get(userInfo.getUser_name()).getOnePage(pageIndex, pageSize);
		}
		return a;
	}

	/**
	 * Zero for a user with no entry.
	 */
	public int getCount(UserInfo userInfo) {
		if (_instance.cache.containsKey(userInfo.getUser_name())) {
			return _instance.cache.get(userInfo.getUser_name()).getCount();
		}
		
	   return 0;
	}
}

/*
 * Keeps the application's user accounts in one shared in-memory UserInfoCache and writes them to a
 * users XML file. init loads the file, creating it with sample accounts when it is absent. Create,
 * update and delete change the cache under a lock and then call the inherited flush. The lookup
 * methods read the cache directly. flushToXml rewrites the whole file from the cache, so each
 * write holds the full current set of users rather than a single change.
 */
package com.tibco.solution.webui.userrole.infocache;

import com.tibco.solution.webui.permission.cache.RolePermissionUtil;
import com.tibco.solution.webui.permission.info.AbstractFlushToXmlFile;
import com.tibco.solution.webui.schemacontainer.DataSourceCenter;
import com.tibco.solution.webui.userrole.info.UserInfo;
import com.tibco.solution.webui.util.NodeConstancts;
import com.tibco.solution.webui.util.SmapperResponseUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class UserCache extends AbstractFlushToXmlFile implements
		NodeConstancts {
	/**
	 * Held across each change and the file write that follows it, so other threads using this
	 * cache see both as one step; being reentrant, the same thread may take it again.
	 */
	private Lock lock = new ReentrantLock();

	private UserCache() {

	}

	private UserInfoCache users = new UserInfoCache();

	/**
	 * Set only after a load succeeds; if parsing throws, it stays false and the next init call
	 * tries again.
	 */
	private static boolean isInitial = false;

	/**
	 * Created eagerly; the private constructor keeps other code from making a second cache.
	 */
	private static UserCache _instance = new UserCache();

	public static UserCache getInstance() {
		return _instance;
	}

	public synchronized void init() throws Exception {
		// In a develop environment the file is reloaded on every call. Users are put into the
		// existing cache without clearing it, so a reload replaces users by name and keeps those
		// no longer in the file.
		if (!isInitial || DataSourceCenter.getInstance().isDevelopEnv())
			parseXmlFile(prepareFile(null));
		isInitial = true;
	}

	/**
	 * A null, empty or nonexistent name falls back to users.xml under ./config/system, relative to
	 * the working directory; createNewFile throws IOException if that directory is missing. An
	 * existing named file is returned as it is.
	 */
	protected File prepareFile(String fileName) throws IOException {
		File xmlFile = null;
		if (fileName == null || "".equals(fileName)
				|| (xmlFile = new File(fileName)) == null || !xmlFile.exists()) {
			xmlFile = new File("./config/system/users.xml");
			if (!xmlFile.exists()) {
				xmlFile.createNewFile();
				generateSampleFile(xmlFile);
			}
		}
		return xmlFile;
	}

	private void generateSampleFile(File file) throws IOException {
		Element users = DocumentHelper.createElement(USERS);
		// The jim sample account with the test role is added only in a develop environment; the
		// admin account below is added in every case.
		if (DataSourceCenter.getInstance().isDevelopEnv()) {
			Element item1 = DocumentHelper.createElement(USER);
			item1.addAttribute(ID, USER_JIM);
			item1.addAttribute(NAME, USER_JIM);
			item1.addAttribute(PASSWORD, PASSWORD_1_DEFAULT);
			item1.addAttribute(USER_EMAIL, USER_JIM + "@email.com");
			item1.addAttribute(USER_FIRSTNAME, USER_JIM);
			item1.addAttribute(USER_LASTNAME, USER_JIM);
			item1.addAttribute(ROLE, ROLE_TEST_CDC);
			users.add(item1);
		}
		Element item2 = DocumentHelper.createElement(USER);
		item2.addAttribute(ID, USER_ADMIN);
		item2.addAttribute(NAME, USER_ADMIN);
		// Passwords are written already encrypted, using the NodeConstancts values produced by
		// EncryptUtil.
		item2.addAttribute(PASSWORD, PASSWORD_ADMIN);
		item2.addAttribute(USER_EMAIL, USER_ADMIN + "@email.com");
		item2.addAttribute(USER_FIRSTNAME, USER_ADMIN);
		item2.addAttribute(USER_LASTNAME, USER_ADMIN);
		item2.addAttribute(ROLE, ROLE_COMMONUSER);
		users.add(item2);
		Document document = DocumentHelper.createDocument(users);
		XMLWriter xmlWriter = null;
		try {
			xmlWriter = new XMLWriter(new FileOutputStream(file),
					OutputFormat.createPrettyPrint());
			xmlWriter.write(document);
			xmlWriter.flush();
		} finally {
			if (xmlWriter != null)
				xmlWriter.close();
		}
	}

	private void parseXmlFile(File xmlFile) throws Exception {
		SAXReader reader = null;
		Document document = null;
		List<?> nodes = null;
		try {
			reader = new SAXReader();
			// 禁止解析外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			document = reader.read(xmlFile);
			// Only user elements directly under the users root are read.
			nodes = document.selectNodes("/" + USERS + "/" + USER);
		} catch (Exception e) {
			System.out.println();
			System.out
					.println("ERROR_MESSAGE:[ users.xml is not well-formed or not correct, please backup or delete it and server will generated default users.xml ]");
			e.printStackTrace();
			throw e;
		}
		if (nodes != null) {
			for (int i = 0; i < nodes.size(); i++) {
				Element innerNode = (Element) nodes.get(i);
				UserInfo userInfo = new UserInfo(innerNode);
				// put keys by lowercased user name, so a later element whose name differs only in
				// letter case replaces an earlier one.
				users.put(userInfo);
			}
		}
	}

	@Override
	protected void flushToXml() {
		try {
			lock.lock();
			XMLWriter xMLWriter = null;
			File xmlFile;
			try {
				// No name is passed, so this always writes to the default path; FileOutputStream
				// truncates it before the full set is written.
				xmlFile = prepareFile(null);
				xMLWriter = new XMLWriter(new FileOutputStream(xmlFile),
						OutputFormat.createPrettyPrint());
				xMLWriter.write(DocumentHelper.createDocument(users.toElement()));
			} catch (IOException e) {
				// The IOException is logged and swallowed, so the caller still returns true.
				SmapperResponseUtil.println(e);
			} finally {
				if (xMLWriter != null)
					try {
						xMLWriter.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * put replaces any user with the same lowercased name, so creating an existing name overwrites
	 * it. RolePermissionUtil.recycle runs after the cache and file are updated; the delete methods
	 * do not call it.
	 */
	public boolean createUserInfo(UserInfo userInfo) {
		try {
			lock.lock();
			users.put(userInfo);
			flush();
			RolePermissionUtil.recycle(userInfo);
			return true;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Takes no lock here and relies on UserInfoCache's own lock; the result is a copy sorted by
	 * lowercased name.
	 */
	public Collection<UserInfo> lookupAllUser() {
		return users.values();
	}

	public UserInfo lookupUserInfo(String userId) {
		return users.getById(userId);
	}

	public UserInfo lookupUserInfoByName(String userName) {
		return users.getByName(userName);
	}

	public boolean updateUserInfo(UserInfo userInfo) {
		try {
			lock.lock();
			users.put(userInfo);
			flush();
			RolePermissionUtil.recycle(userInfo);
			return true;
		} finally {
			lock.unlock();
		}
	}

	public boolean deleteUserInfo(UserInfo userInfo) {
		try {
			lock.lock();
			users.remove(userInfo);
			flush();
			return true;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * A null list throws NullPointerException before any change. An empty list still rewrites the
	 * file. A single flush at the end writes all removals.
	 */
	public boolean deleteUserInfos(List<UserInfo> userInfoList) {
		try {
			lock.lock();
			for (int i = 0; i < userInfoList.size(); i++) {
				UserInfo userInfo = userInfoList.get(i);
				users.remove(userInfo);
			}
			flush();
			return true;
		} finally {
			lock.unlock();
		}
	}

}

/*
 * Loads role permissions from ./config/system/role_permissions.xml into UserRolePermissionCache.
 * When that file is missing, it creates a sample from the cached applications and schema
 * relationships. init parses the file once per run, or on each call in a development environment.
 * recycle(File) checks an uploaded file, reloads the cache from it, copies it over the permission
 * file and flushes every user's favorites. Every XML read goes through createReader, which turns
 * off external entity and DTD loading.
 */
package com.tibco.solution.webui.permission.cache;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.solution.webui.favorite.cache.UserFavoriteCacheInfo;
import com.tibco.solution.webui.permission.info.ApplicationPermissionInfo;
import com.tibco.solution.webui.permission.info.RelationshipPermissionInfo;
import com.tibco.solution.webui.schemacontainer.DataSourceCenter;
import com.tibco.solution.webui.schemacontainer.EntityApplicationCache;
import com.tibco.solution.webui.schemacontainer.SmapperSchemaCache;
import com.tibco.solution.webui.userrole.info.UserInfo;
import com.tibco.solution.webui.util.NodeConstancts;
import com.tibco.solution.webui.util.SmapperResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.dom4j.tree.DefaultComment;
import org.xml.sax.SAXException;

public class RolePermissionUtil implements NodeConstancts{
	
	private static boolean isInitial = false;
	
	
	/**
	 * Written as the leading XML comment of a newly generated permission file.
	 */
	public static String PERMISSION_TITLE = "\n\t User has no any permission to relationship and entity which are not configured in role.\n\t permission value can accept R, W or N case-insensitive character.\n\t W(Write): not only can read and search, but also can add, update, delete relationship or entity instance.\n\t R(Read): only can read and search relationship or entity instance, can't add, update, delete relationship or entity instance.\n\t N(None): no any permission.\n";
	
	public static synchronized void init() throws Exception{
		if(isInitial && !DataSourceCenter.getInstance().isDevelopEnv()){//development environment reloads every time
			return;
		}
		File file = prepareFile(null);
		try{
			parseXmlFile(file);
		}catch(XRefException e){
			// An XRefException with error code 500 is swallowed, so init still marks itself
			// initialised. Any other code propagates and leaves isInitial unchanged.
			if("500".equals(e.getErrorCode())){
				//ignore internal server error
			}else{
				throw e;
			}
		}
		isInitial = true;
	}
	public static void recycle(File file) throws Exception{
		checkXml(file);
		isInitial = true;
		UserFavoriteCacheInfo.getInstance().recycle(null);//flush favorite mapping cache of all users
	}
	
	public static void recycle(UserInfo user){
		UserRolePermissionCache.getInstance().recycleUserPermission(user);
		UserFavoriteCacheInfo.getInstance().recycle(user);
	}
	
	/**
	 * The cache is replaced before the file is overwritten, so if the copy fails the in-memory
	 * permissions already reflect the upload. A document without a roles root throws
	 * RuntimeException before anything changes.
	 */
	protected static void checkXml(File file) throws DocumentException, IOException, XRefException{
		//check files content, don't charge for schema
		SAXReader reader = createReader();
		Document document = reader.read(file);
		List list = document.selectNodes("/roles");
		Element rootElement = null;
		if(list.size() == 0){
			throw new RuntimeException("file content is empty.");
		}else{
			rootElement = (Element)list.get(0);
			UserRolePermissionCache.getInstance().recycle(rootElement);
		}
		//overwrite role permission file with the uploaded one
		rewritePermissionFile(file);
	}
	
	protected static void rewritePermissionFile(File includeFile) throws IOException, XRefException{
		SmapperResourceUtil.writeToAnotherFile(includeFile, prepareFile(null));
	}
	
	/**
	 * A non-empty path naming an existing file is returned as is. Otherwise the default file is
	 * used, created with sample content if absent. The shown callers pass null, so they always get
	 * the default.
	 */
	protected static File prepareFile(String xmlPath) throws IOException{
		File permissionFile = null;
		if(xmlPath == null || "".equals(xmlPath) || (permissionFile = new File(xmlPath)) == null || !permissionFile.exists()){
			permissionFile = new File("./config/system/role_permissions.xml");
			if(!permissionFile.exists()){
				permissionFile.createNewFile();
				generateSampleFile(permissionFile);
			}
		}
		return permissionFile;
	}
	
	private static void generateSampleFile(File file) throws IOException{
		XMLWriter writer = null;
		try{
			Document document = DocumentHelper.createDocument();
			document.add(new DefaultComment(PERMISSION_TITLE));
			Element roleElement = DocumentHelper.createElement("roles");
			// Only a development environment gets the extra sample role, while commonuser is added
			// in every case.
			if(DataSourceCenter.getInstance().isDevelopEnv()){//add sample
				Element tibco = DocumentHelper.createElement("role");
				tibco.addAttribute("name", "tibco cdc");
				tibco.addAttribute("display_name", "tibco cdc");
				tibco.addAttribute("description", "this is a test role.");
				fillErmodelWithWritePermission(tibco);
				roleElement.add(tibco);
			}
			Element generalUser = DocumentHelper.createElement("role");
			generalUser.addAttribute("name", "commonuser");
			generalUser.addAttribute("display_name", "commonuser");
			generalUser.addAttribute("description", "this is one default role.");
			fillErmodelWithWritePermission(generalUser);
			roleElement.add(generalUser);
			document.add(roleElement);
			writer = new XMLWriter(new FileOutputStream(file),OutputFormat.createPrettyPrint());
			writer.write(document);
		}finally{
			if(writer != null){
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Adds one application element per entry of EntityApplicationCache and one relationship
	 * element per schema relationship. ApplicationPermissionInfo and RelationshipPermissionInfo
	 * decide what each element carries, and relationships are built with null as the second
	 * argument.
	 */
	private static void fillErmodelWithWritePermission(Element parentElement){
		Map<String,List<Participant>> applications = EntityApplicationCache.getInstance().getCache();
		for(String applicationName : applications.keySet()){
			ApplicationPermissionInfo appInfo = new ApplicationPermissionInfo(applicationName,applications.get(applicationName));
			parentElement.add(appInfo.toElement());
		}
		for(Relationship relationship : (Collection<Relationship>)(Collection)SmapperSchemaCache.getSchema().getRelationships()){
			parentElement.add(new RelationshipPermissionInfo(relationship.getName(),null).toElement());
		}
	}

	/**
	 * Each feature keeps the parser from fetching external entities or DTDs named in the document.
	 * A parser that rejects a feature makes this throw IllegalStateException.
	 */
	private static SAXReader createReader() {
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			throw new IllegalStateException(e);
		}
		return reader;
	}

	private static void parseXmlFile(File xmlFile) throws Exception {
		SAXReader reader = createReader();
		Document document = null;
		List list = null;
		try{
			document = reader.read(xmlFile);
			list = document.selectNodes("/roles");
		}catch(Exception e){
			// A read failure prints a hint to the console and is rethrown, so init fails.
			System.out.println();System.out.println("ERROR_MESSAGE:[ role_permission.xml is not well-formed or not correct, please backup or delete it and server will generated default users.xml ]");
			throw e;
		}
		document = null;
		Element elementRole = null;
		UserRolePermissionCache cache = null;
		// A document with no roles root still gets a cache, built from null, and flushToXml is
		// called on it either way.
		if(list == null || list.size() == 0){
			cache = new UserRolePermissionCache(null);
		}else{
			elementRole = (Element)list.get(0);
			cache = new UserRolePermissionCache(elementRole);
		}
		cache.flushToXml();
	}

}

/*
 * Shared names, file locations and timeouts for the web UI. Session timeouts come from
 * DataSourceCenter in minutes and are turned into seconds and milliseconds once, when the class
 * initializes. Literal constants are inlined by the compiler and do not trigger that
 * initialization, but reading a derived value does, so DataSourceCenter.getInstance must already
 * work at that point.
 */
package com.tibco.solution.webui.util;

import com.tibco.solution.webui.schemacontainer.DataSourceCenter;

public class SmapperConstants {

    //SESSION

    public final static String SESSION_ID = "sessionid";
    public final static String JSESSIONID = "JSESSIONID";
    public final static String JSESSIONID_FORGETPASSWORD = "JSESSIONID_fp";
    public final static String REMEBERME = "remeberme";

    /**
     * Example: a configured timeout of 30 minutes gives 1800 seconds here and 1,800,000 ms on the
     * next line.
     */
    public final static int SESSION_TIMEOUT_INT = DataSourceCenter.getInstance().getSession_timeout() * 60;
    public final static int SESSION_TIMEOUT_Mill = SmapperConstants.SESSION_TIMEOUT_INT * 1000;
    
    /**
     * Not final, but the millisecond value below is computed once at initialization (300 s becomes
     * 300,000 ms), so changing this field later does not change it.
     */
    static int SESSION_RANDOM_VALIDATION_TIMEOUT = 5 * 60;
    public final static int SESSION_RANDOM_VALIDATION_TIMEOUT_MILL = SmapperConstants.SESSION_RANDOM_VALIDATION_TIMEOUT * 1000;

    public final static int SESSION_SINGLE_TIMEOUT_INT = DataSourceCenter.getInstance().getSingle_session_maximum_timeout() * 60;
    public final static int SESSION_SINGLE_TIMEOUT_Mill = SmapperConstants.SESSION_SINGLE_TIMEOUT_INT * 1000;

    public final static String USER_ID = "user_id";
    public final static String DEFAULT_SESSIONID = "12345678";

    /**
     * Relative to the process working directory; RSAUtils keeps its key file inside the system
     * directory below.
     */
    public final static String FILE_CONFIG_DIRECTORY = "./config/";
    public final static String FILE_SYSTEM_DIRECTORY = "./config/system/";

    public final static String FILE_UPLOAD_FOLDER_NAME = "permissions_upload_folder";
    /**
     * Resolves to ./config/system/permissions_upload_folder/, with the trailing slash included so
     * a file name can be appended directly.
     */
    public final static String FILE_UPLOAD_DIRECTORY = SmapperConstants.FILE_SYSTEM_DIRECTORY + SmapperConstants.FILE_UPLOAD_FOLDER_NAME + "/";

    public final static String FILE_LOG_FOLDER_NAME = "recent_activities";
    public final static String FILE_LOG_DIRECTORY = SmapperConstants.FILE_SYSTEM_DIRECTORY + SmapperConstants.FILE_LOG_FOLDER_NAME + "/";
    
    public final static String FILE_ROLE_PERMISSIONS_XML = "role_permissions.xml";
    public final static String FILE_ROLE_PERMISSIONS_XSD = "role_permissions.xsd";
    public final static String FILE_METADATA_XML = "label_management.xml";
    public final static String FILE_USER_XML = "users.xml";
    public final static String FILE_FAVORITE_XML = "userfavorites.xml";
    public final static String FILE_WEBUIDBPROPERTIES ="bui_config.properties";

    public final static String CONTEXTPATH_HTML = "/";
    public final static String CONTEXTPATH_API = "/api";
    public final static int GOOGLE_STYLE_PAGENIATION_NUMBER = 4;

    public final static int CACHE_NEED_EXTEND_MAX_SIZE = 100000;
    /**
     * 10*60*1000 = 600,000 ms, which is ten minutes.
     */
    public final static int CACHE_THREAD_CIRCLE_TIME = 10*60*1000;
    public final static int CACHE_RELATIONSHIP_THREAD_CIRCLE_TIME = 10*60*1000;
}

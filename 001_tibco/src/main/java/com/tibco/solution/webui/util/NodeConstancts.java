/*
 * Collects, as constants, the element and attribute names used in the XML configuration files,
 * together with role and permission codes and the default sample accounts. Classes such as
 * UserCache implement the interface so they can use the names unqualified.
 */
package com.tibco.solution.webui.util;

/**
 * PASSWORD_1_DEFAULT and PASSWORD_ADMIN are not compile-time constants. EncryptUtil.encode
 * computes them when the interface is initialised, which loads CommonCodes, and if encryption
 * fails they hold the original text unchanged. UserCache reads users through the path built from
 * USERS and USER. UserInfoCache writes its root as the literal "users", which must stay equal to
 * USERS for a written file to load again. The sample file gives the admin account ROLE_COMMONUSER
 * rather than the deprecated ROLE_ADMINISTRATOR. PERMISSION_NONE is the empty string.
 */
public interface NodeConstancts {

	/** 配置信息节点 */
	public static final String META = "meta_configuration";

	/** 属性名id */
	public static final String ID = "id";

	/** 属性名name */
	public static final String NAME = "name";

	/** 属性名display_name */
	public static final String DISPLAY_NAME = "display_name";

	/** 属性名password */
	public static final String PASSWORD = "password";

	/** 属性名role */
	public static final String ROLE = "role";

	/** 属性名用户数组:users */
	public static final String USERS = "users";

	/** 属性名用户:user */
	public static final String USER = "user";

	/** 属性名设置默认标识 */
	public static final String ISDEFAULT = "is_default";

	/** 属性名设置默认标识 */
	public static final String ISDEFAULTIDENTITY = "is_default_identity";

	/** 属性名设置默认标识 */
	public static final String ISDEFAULTASSOCIATION = "is_default_association";

	/** 属性名默认参与者 */
	public static final String DEFAULTPARTICIPANT = "defaultParticipant";

	/** 属性名参与者数组:participants */
	public static final String PARTICIPANTS = "participants";

	/** 属性名参与者:participant */
	public static final String PARTICIPANT = "participant";

	/** 属性名字段顺序:partFieldsOrder */
	public static final String PARTFIELDORDER = "partFieldsOrder";

	/** 属性名顺序:order */
	public static final String ORDER = "order";

	/** 属性名角色数组:roles */
	public static final String ROLES = "roles";

	/** 属性名说明 */
	public static final String DESCRIPTION = "description";

	/** 属性名应用集合:applications */
	public static final String APPLICATIONS = "applications";

	/** 属性名应用:application */
	public static final String APPLICATION = "application";

	/** 属性名实体:entity */
	public static final String ENTITY = "entity";

	/** 属性名关联集合:relationships */
	public static final String RELATIONSHIPS = "relationships";

	/** 属性名关联:relationship */
	public static final String RELATIONSHIP = "relationship";

	/** 属性名权限 */
	public static final String PERMISSION = "permission";

	/** 属性名权限 Read */
	public static final String PERMISSION_READ = "R";
	
	/** 属性名权限 Write */
	public static final String PERMISSION_WRITE = "W";

	/** 属性名权限 No */
	public static final String PERMISSION_NO = "N";

	/** 属性名权限 None */
	public static final String PERMISSION_NONE = "";
	
	/** 属性apps:表示应用全体 */
	public static final String APPS = "apps";
	
	/** 用户名字段firstname */
	public static final String USER_FIRSTNAME = "firstname";

	/** 用户名字段lastname */
	public static final String USER_LASTNAME = "lastname";
	
	/** 用户名字段email */
	public static final String USER_EMAIL = "email";
	
	/** 用户名admin */
	public static final String USER_ADMIN = "admin";
	
	/** 用户名jim */
	public static final String USER_JIM = "jim";
	
	/** 密码原始内容 */
	public static final String PASSWORD_JIM_ORGINAL = "jimpwd0.";
	
	/** 密码 */
	public static final String PASSWORD_1_DEFAULT = EncryptUtil.encode(PASSWORD_JIM_ORGINAL);
	
	/** 密码原始内容 */
	public static final String PASSWORD_ADMIN_ORGINAL = "admin123";
	
	/** 密码 */
	public static final String PASSWORD_ADMIN = EncryptUtil.encode(PASSWORD_ADMIN_ORGINAL);
	
	/** Identity关联实体类型 */
	public static final String RELATIONSHIP_IDENTITY_TYPE = "identity";
	
	/** Association关联实体类型 */
	public static final String RELATIONSHIP_ASSOCIATION_TYPE = "association";
	
	/** 管理员角色 */
	@Deprecated
	public static final String ROLE_ADMINISTRATOR = "administrator";
	
	/** 普通用户角色 */
	public static final String ROLE_COMMONUSER = "commonuser";
	
	/** 测试CDC Role */
	public static final String ROLE_TEST_CDC = "tibco cdc";
	
	/** 偏好设置 */
	public static final String FAVORITE = "favorite";
	
	/** 偏好设置选项 */
	public static final String FAVORITE_USERS = "user_favorites";
	
	/** 单个用户偏好设置选项 */
	public static final String FAVORITE_USER = "user_favorite";
	
	/** "Y"表示使用过的 */
	public static final String FAVORITE_TRUE = "Y";
	
	/** "N"表示未使用过的 */
	public static final String FAVORITE_FALSE = "N";
	
	/** timestamp */
	public static final String TIMESTAMP = "timestamp";
}

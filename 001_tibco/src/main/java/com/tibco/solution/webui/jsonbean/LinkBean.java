package com.tibco.solution.webui.jsonbean;

/**
 * Holds the REST paths the JSON beans use to build links; the composed constants join a prefix and
 * a suffix, such as EntitySearchUrl, which is "/api/data/entities/search". Implementers store one
 * link through getLink and setLink.
 */
public interface LinkBean{
	public static final String ENTITY="/data/entities", MAPPING="/data/mappings";
	public static final String EntityPrefix = "/api/data/entities/";
	public static final String EntitySearchUrl = EntityPrefix+"search";
	public static final String EntitySearchByFieldUrl = EntityPrefix+"searchbyfield";
	public static final String MappingPrefix = "/api/data/mappings/";
	public static final String META_ENTITY_PREFIX="/api/metadata/entities/";
	public static final String META_RELATIONSHIP_PREFIX="/api/metadata/relationships/";
	public static final String META_SET_ANCHOR_PARTICIPANT="/api/metadata/settings/participant";
	public static final String META_SET_PRIMARY_FIELD="/api/metadata/settings/participantfield";

	public static final String USER_FAVORITE_URL="/api/users/fav/settings";
	public static final String USER_FAVORITE_LIST_URL="/api/users/fav/list";
	String getLink();
	void setLink(String link);
}

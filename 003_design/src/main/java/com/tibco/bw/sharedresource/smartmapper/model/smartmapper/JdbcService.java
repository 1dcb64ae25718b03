/*
 * Interface of one JDBC storage service: connection settings (driver class, URL, user, password,
 * pool size, login timeout), cache settings and a group of AS_ settings, each a getter and setter
 * pair.
 */
package com.tibco.bw.sharedresource.smartmapper.model.smartmapper;

import com.tibco.neo.svar.svarmodel.SubstitutableObject;

/**
 * A storage service that keeps the cross references in a database reached over JDBC, with an
 * optional cache. Its attributes may be bound to module properties.
 */
public interface JdbcService extends SubstitutableObject {

	boolean isActive();

	void setActive(boolean value);

	String getDatabase();

	void setDatabase(String value);

	String getJDBC_Driver_Class();

	void setJDBC_Driver_Class(String value);

	String getJDBC_URL_String();

	void setJDBC_URL_String(String value);

	String getUser();

	void setUser(String value);

	String getPassword();

	void setPassword(String value);

	int getConnection_Pool_Size();

	void setConnection_Pool_Size(int value);

	int getLogin_Timeout();

	void setLogin_Timeout(int value);

	String getName();

	void setName(String value);

	/**
	 * CacheType, MaxNumberOfEntries and CacheInterval are the cache settings; their EnableCache
	 * switch has a feature in SmartmapperPackage but no accessor here.
	 */
	String getCacheType();

	void setCacheType(String value);

	int getMaxNumberOfEntries();

	void setMaxNumberOfEntries(int value);

	int getCacheInterval();

	void setCacheInterval(int value);

	String getAS_MetaName();

	void setAS_MetaName(String value);

	String getAS_Discovery_Url();

	void setAS_Discovery_Url(String value);

	String getAS_ListenUrl();

	void setAS_ListenUrl(String value);

	int getAS_Rel_Capacity();

	void setAS_Rel_Capacity(int value);

	String getAS_DistributionRole();

	void setAS_DistributionRole(String value);
}

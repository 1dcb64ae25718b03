/*
 * Holds the settings of a JDBC storage service as EMF attributes: an active flag, database and
 * driver details, login values, pool and timeout numbers, cache settings and a set of AS_
 * attributes. Each getter reads its feature through a typed helper of SmartmapperObjectImpl, and
 * each setter writes the same feature literal with the reflective eSet, so every getter and setter
 * pair works on one feature. Values pass through unchecked.
 */
package com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl;

import static com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage.Literals.*;

import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.JdbcService;
import com.tibco.neo.svar.svarmodel.SubstitutionBinding;
import com.tibco.neo.svar.svarmodel.SvarmodelPackage;

import org.eclipse.emf.common.util.EList;

/**
 * A JDBC storage service.
 */
public class JdbcServiceImpl extends SmartmapperObjectImpl implements JdbcService {

	/**
	 * Protected, so instances come from this package or subclasses; the JDBC_SERVICE class given
	 * to the base constructor must match the JDBC_SERVICE__ features used below.
	 */
	protected JdbcServiceImpl() {
		super(JDBC_SERVICE);
	}

	/**
	 * The only feature taken from the svar model package; the rest use this package's literals.
	 */
	public EList<SubstitutionBinding> getSubstitutionBindings() {
		return getList(SvarmodelPackage.SUBSTITUTABLE_OBJECT__SUBSTITUTION_BINDINGS);
	}

	public boolean isActive() {
		return getBoolean(JDBC_SERVICE__ACTIVE);
	}

	public void setActive(boolean value) {
		eSet(JDBC_SERVICE__ACTIVE, value);
	}

	public String getDatabase() {
		return getString(JDBC_SERVICE__DATABASE);
	}

	public void setDatabase(String value) {
		eSet(JDBC_SERVICE__DATABASE, value);
	}

	public String getJDBC_Driver_Class() {
		return getString(JDBC_SERVICE__JDBC_DRIVER_CLASS);
	}

	public void setJDBC_Driver_Class(String value) {
		eSet(JDBC_SERVICE__JDBC_DRIVER_CLASS, value);
	}

	public String getJDBC_URL_String() {
		return getString(JDBC_SERVICE__JDBC_URL_STRING);
	}

	public void setJDBC_URL_String(String value) {
		eSet(JDBC_SERVICE__JDBC_URL_STRING, value);
	}

	public String getUser() {
		return getString(JDBC_SERVICE__USER);
	}

	public void setUser(String value) {
		eSet(JDBC_SERVICE__USER, value);
	}

	public String getPassword() {
		return getString(JDBC_SERVICE__PASSWORD);
	}

	public void setPassword(String value) {
		eSet(JDBC_SERVICE__PASSWORD, value);
	}

	/**
	 * Pool size, login timeout, maximum entries, cache interval and AS_Rel_Capacity are ints boxed
	 * to Integer for eSet; zero or negative values are stored as given.
	 */
	public int getConnection_Pool_Size() {
		return getInt(JDBC_SERVICE__CONNECTION_POOL_SIZE);
	}

	public void setConnection_Pool_Size(int value) {
		eSet(JDBC_SERVICE__CONNECTION_POOL_SIZE, value);
	}

	public int getLogin_Timeout() {
		return getInt(JDBC_SERVICE__LOGIN_TIMEOUT);
	}

	public void setLogin_Timeout(int value) {
		eSet(JDBC_SERVICE__LOGIN_TIMEOUT, value);
	}

	public String getName() {
		return getString(JDBC_SERVICE__NAME);
	}

	public void setName(String value) {
		eSet(JDBC_SERVICE__NAME, value);
	}

	/**
	 * Cache type is free text in this class; no value is checked against a fixed set.
	 */
	public String getCacheType() {
		return getString(JDBC_SERVICE__CACHE_TYPE);
	}

	public void setCacheType(String value) {
		eSet(JDBC_SERVICE__CACHE_TYPE, value);
	}

	public int getMaxNumberOfEntries() {
		return getInt(JDBC_SERVICE__MAX_NUMBER_OF_ENTRIES);
	}

	public void setMaxNumberOfEntries(int value) {
		eSet(JDBC_SERVICE__MAX_NUMBER_OF_ENTRIES, value);
	}

	public int getCacheInterval() {
		return getInt(JDBC_SERVICE__CACHE_INTERVAL);
	}

	public void setCacheInterval(int value) {
		eSet(JDBC_SERVICE__CACHE_INTERVAL, value);
	}

	/**
	 * The AS_ attributes sit beside the JDBC ones in the same object and are read and written
	 * independently of them.
	 */
	public String getAS_MetaName() {
		return getString(JDBC_SERVICE__AS_META_NAME);
	}

	public void setAS_MetaName(String value) {
		eSet(JDBC_SERVICE__AS_META_NAME, value);
	}

	public String getAS_Discovery_Url() {
		return getString(JDBC_SERVICE__AS_DISCOVERY_URL);
	}

	public void setAS_Discovery_Url(String value) {
		eSet(JDBC_SERVICE__AS_DISCOVERY_URL, value);
	}

	public String getAS_ListenUrl() {
		return getString(JDBC_SERVICE__AS_LISTEN_URL);
	}

	public void setAS_ListenUrl(String value) {
		eSet(JDBC_SERVICE__AS_LISTEN_URL, value);
	}

	public int getAS_Rel_Capacity() {
		return getInt(JDBC_SERVICE__AS_REL_CAPACITY);
	}

	public void setAS_Rel_Capacity(int value) {
		eSet(JDBC_SERVICE__AS_REL_CAPACITY, value);
	}

	public String getAS_DistributionRole() {
		return getString(JDBC_SERVICE__AS_DISTRIBUTION_ROLE);
	}

	public void setAS_DistributionRole(String value) {
		eSet(JDBC_SERVICE__AS_DISTRIBUTION_ROLE, value);
	}
}

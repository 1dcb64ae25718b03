package com.tibco.bw.sharedresource.smartmapper.model.smartmapper;

import com.tibco.neo.svar.svarmodel.SubstitutableObject;

/**
 * A storage service reached through an adapter over one of three transports. Its attributes may
 * be bound to module properties.
 */
public interface AdapterService extends SubstitutableObject {

	/** The stored transport type values, in the order RV, RVCMQ, JMS. */
	String[] TRANSPORT_TYPE = { "RV", "RVCMQ", "JMS" };

	/** The labels shown for {@link #TRANSPORT_TYPE}, index for index. */
	String[] TRANSPORT_TYPE_LABEL = { "RV", "RV CMQ", "JMS" };

	String getName();

	void setName(String value);

	/**
	 * The stored value is an entry of TRANSPORT_TYPE, not its label: "RVCMQ" is shown as "RV CMQ",
	 * at index 1 of both arrays.
	 */
	String getTransportType();

	void setTransportType(String value);

	String getRV_Daemon();

	void setRV_Daemon(String value);

	int getRV_SchedulerHeartBeat();

	void setRV_SchedulerHeartBeat(int value);

	int getRV_SchedulerWeight();

	void setRV_SchedulerWeight(int value);

	int getRV_SchedulerActivation();

	void setRV_SchedulerActivation(int value);

	int getRV_WorkerWeight();

	void setRV_WorkerWeight(int value);

	int getRV_WorkerTasks();

	void setRV_WorkerTasks(int value);

	boolean isJMS_JNDI_lookups();

	void setJMS_JNDI_lookups(boolean value);

	String getJMS_FactoryName();

	void setJMS_FactoryName(String value);

	String getJMS_User();

	void setJMS_User(String value);

	String getJMS_Password();

	void setJMS_Password(String value);

	String getJMS_ProviderUrl();

	void setJMS_ProviderUrl(String value);

	String getJMS_JNDIContextFactory();

	void setJMS_JNDIContextFactory(String value);

	int getBatchSize();

	void setBatchSize(int value);

	int getTimeout();

	void setTimeout(int value);
}

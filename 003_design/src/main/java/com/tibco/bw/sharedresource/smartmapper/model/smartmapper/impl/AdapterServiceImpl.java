/*
 * Holds the settings of an adapter storage service as EMF attributes: a name, a transport type,
 * the RV_ and JMS_ values, a batch size and a timeout. Each getter reads its feature through a
 * typed helper inherited from SmartmapperObjectImpl. Each setter writes the same feature literal
 * with the reflective eSet, so every getter and setter pair works on one feature. No setter checks
 * or converts its value.
 */
package com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl;

import static com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage.Literals.*;

import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.AdapterService;
import com.tibco.neo.svar.svarmodel.SubstitutionBinding;
import com.tibco.neo.svar.svarmodel.SvarmodelPackage;

import org.eclipse.emf.common.util.EList;

/**
 * An adapter storage service.
 */
public class AdapterServiceImpl extends SmartmapperObjectImpl implements AdapterService {

	/**
	 * Protected, so only this package or subclasses can construct it directly; the ADAPTER_SERVICE
	 * class passed to the base constructor must match the ADAPTER_SERVICE__ features used below.
	 */
	protected AdapterServiceImpl() {
		super(ADAPTER_SERVICE);
	}

	/**
	 * The only feature taken from the svar model package; every other feature here uses this
	 * package's literals.
	 */
	public EList<SubstitutionBinding> getSubstitutionBindings() {
		return getList(SvarmodelPackage.SUBSTITUTABLE_OBJECT__SUBSTITUTION_BINDINGS);
	}

	public String getName() {
		return getString(ADAPTER_SERVICE__NAME);
	}

	public void setName(String value) {
		eSet(ADAPTER_SERVICE__NAME, value);
	}

	public String getTransportType() {
		return getString(ADAPTER_SERVICE__TRANSPORT_TYPE);
	}

	public void setTransportType(String value) {
		eSet(ADAPTER_SERVICE__TRANSPORT_TYPE, value);
	}

	public String getRV_Daemon() {
		return getString(ADAPTER_SERVICE__RV_DAEMON);
	}

	public void setRV_Daemon(String value) {
		eSet(ADAPTER_SERVICE__RV_DAEMON, value);
	}

	/**
	 * Each int setter boxes its value to Integer for eSet, and the getter reads it back through
	 * getInt; there is no range check, so zero or negative values are kept as given.
	 */
	public int getRV_SchedulerHeartBeat() {
		return getInt(ADAPTER_SERVICE__RV_SCHEDULER_HEART_BEAT);
	}

	public void setRV_SchedulerHeartBeat(int value) {
		eSet(ADAPTER_SERVICE__RV_SCHEDULER_HEART_BEAT, value);
	}

	public int getRV_SchedulerWeight() {
		return getInt(ADAPTER_SERVICE__RV_SCHEDULER_WEIGHT);
	}

	public void setRV_SchedulerWeight(int value) {
		eSet(ADAPTER_SERVICE__RV_SCHEDULER_WEIGHT, value);
	}

	public int getRV_SchedulerActivation() {
		return getInt(ADAPTER_SERVICE__RV_SCHEDULER_ACTIVATION);
	}

	public void setRV_SchedulerActivation(int value) {
		eSet(ADAPTER_SERVICE__RV_SCHEDULER_ACTIVATION, value);
	}

	public int getRV_WorkerWeight() {
		return getInt(ADAPTER_SERVICE__RV_WORKER_WEIGHT);
	}

	public void setRV_WorkerWeight(int value) {
		eSet(ADAPTER_SERVICE__RV_WORKER_WEIGHT, value);
	}

	public int getRV_WorkerTasks() {
		return getInt(ADAPTER_SERVICE__RV_WORKER_TASKS);
	}

	public void setRV_WorkerTasks(int value) {
		eSet(ADAPTER_SERVICE__RV_WORKER_TASKS, value);
	}

	/**
	 * The one boolean attribute here, boxed for eSet in the same way as the ints.
	 */
	public boolean isJMS_JNDI_lookups() {
		return getBoolean(ADAPTER_SERVICE__JMS_JNDI_LOOKUPS);
	}

	public void setJMS_JNDI_lookups(boolean value) {
		eSet(ADAPTER_SERVICE__JMS_JNDI_LOOKUPS, value);
	}

	public String getJMS_FactoryName() {
		return getString(ADAPTER_SERVICE__JMS_FACTORY_NAME);
	}

	public void setJMS_FactoryName(String value) {
		eSet(ADAPTER_SERVICE__JMS_FACTORY_NAME, value);
	}

	public String getJMS_User() {
		return getString(ADAPTER_SERVICE__JMS_USER);
	}

	public void setJMS_User(String value) {
		eSet(ADAPTER_SERVICE__JMS_USER, value);
	}

	public String getJMS_Password() {
		return getString(ADAPTER_SERVICE__JMS_PASSWORD);
	}

	public void setJMS_Password(String value) {
		eSet(ADAPTER_SERVICE__JMS_PASSWORD, value);
	}

	public String getJMS_ProviderUrl() {
		return getString(ADAPTER_SERVICE__JMS_PROVIDER_URL);
	}

	public void setJMS_ProviderUrl(String value) {
		eSet(ADAPTER_SERVICE__JMS_PROVIDER_URL, value);
	}

	public String getJMS_JNDIContextFactory() {
		return getString(ADAPTER_SERVICE__JMS_JNDI_CONTEXT_FACTORY);
	}

	public void setJMS_JNDIContextFactory(String value) {
		eSet(ADAPTER_SERVICE__JMS_JNDI_CONTEXT_FACTORY, value);
	}

	/**
	 * Batch size and timeout carry no unit or limit in this class; whatever int is set is passed
	 * to eSet unchanged.
	 */
	public int getBatchSize() {
		return getInt(ADAPTER_SERVICE__BATCH_SIZE);
	}

	public void setBatchSize(int value) {
		eSet(ADAPTER_SERVICE__BATCH_SIZE, value);
	}

	public int getTimeout() {
		return getInt(ADAPTER_SERVICE__TIMEOUT);
	}

	public void setTimeout(int value) {
		eSet(ADAPTER_SERVICE__TIMEOUT, value);
	}
}

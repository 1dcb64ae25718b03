// Stand-in for the JMS server vendor's client class com.tibco.tibjms.TibjmsQueueConnectionFactory; no such server or client exists here, so connecting fails.
package com.tibco.tibjms;

import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSContext;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;

/**
 * Holds the server URL, client id and properties it is given; every attempt to connect throws a
 * JMSException naming the URL, because there is no client library behind this stand-in.
 */
public class TibjmsQueueConnectionFactory implements QueueConnectionFactory {

	private final String serverUrl;
	private final String clientId;
	private final Map<?, ?> properties;

	public TibjmsQueueConnectionFactory(String serverUrl, String clientId, Map<?, ?> properties) {
		this.serverUrl = serverUrl;
		this.clientId = clientId;
		this.properties = properties;
	}

	private JMSException noClient() {
		return new JMSException("cannot connect to " + serverUrl + ": no JMS client library is available");
	}

	public QueueConnection createQueueConnection() throws JMSException {
		throw noClient();
	}

	public QueueConnection createQueueConnection(String userName, String password) throws JMSException {
		throw noClient();
	}

	public Connection createConnection() throws JMSException {
		throw noClient();
	}

	public Connection createConnection(String userName, String password) throws JMSException {
		throw noClient();
	}

	public JMSContext createContext() {
		throw new UnsupportedOperationException("no JMS client library is available");
	}

	public JMSContext createContext(String userName, String password) {
		return createContext();
	}

	public JMSContext createContext(String userName, String password, int sessionMode) {
		return createContext();
	}

	public JMSContext createContext(int sessionMode) {
		return createContext();
	}
}

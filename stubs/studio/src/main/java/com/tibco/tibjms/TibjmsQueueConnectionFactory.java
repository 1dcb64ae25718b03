// Stand-in for the JMS server vendor's client class com.tibco.tibjms.TibjmsQueueConnectionFactory; no such client is served, so it hands on to the served ActiveMQ JMS client.
package com.tibco.tibjms;

import java.util.Map;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * A queue connection factory on the given server URL (for example tcp://localhost:61616),
 * connecting through the ActiveMQ client.
 */
public class TibjmsQueueConnectionFactory extends ActiveMQConnectionFactory {

	/**
	 * clientId and properties are ignored; the vendor's class applies them.
	 */
	public TibjmsQueueConnectionFactory(String serverUrl, String clientId, Map<?, ?> properties) {
		super(serverUrl);
	}
}

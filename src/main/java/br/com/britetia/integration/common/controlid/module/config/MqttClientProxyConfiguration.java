/*
 * Wraps a Paho MqttClient in a Spring bean that implements IMqttClient, so other beans share one
 * broker connection. When the application is ready, start builds the broker address, creates the
 * client and tries to connect. A successful connection posts an MqttClientConnectionEvent, and
 * each completed delivery posts an MqttDeliveryCompleteEvent, through EventPublisher. start then
 * sets started whether or not the attempt worked; after that, the scheduled retryConnection
 * creates a missing client and reconnects a disconnected one. Most IMqttClient methods forward
 * straight to the wrapped client, while unsubscribe, single-topic listener subscribe, disconnect,
 * isConnected, close and reconnect add error or null handling.
 */
package br.com.britetia.integration.common.controlid.module.config;

import br.com.britetia.integration.common.controlid.module.service.impl.EventPublisher;
import br.com.britetia.integration.fingerprint.controlid.module.event.MqttClientConnectionEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.MqttDeliveryCompleteEvent;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class MqttClientProxyConfiguration implements IMqttClient {

	private static final Logger log = LoggerFactory.getLogger(MqttClientProxyConfiguration.class);
	
	/**
	 * Written as a side effect of configureBrokerURL and read by tryConnect for the server URIs,
	 * so the URL must be built before any connect attempt.
	 */
	private String broker;
	
	@Autowired
	private EventPublisher eventPublisher;
	
	/**
	 * Null until createInstance succeeds; forwarding methods without a null check throw
	 * NullPointerException before then.
	 */
	private MqttClient client;
	
	private MqttConnectOptions connectOptions;
	
	/**
	 * Keeps in-flight message state only in memory, so that state is lost when the process ends;
	 * each recreated client shares this one instance.
	 */
	private final MemoryPersistence persistence = new MemoryPersistence();
	
	/**
	 * Stays false until start has run, so scheduled retries do nothing before the application is
	 * ready.
	 */
	private final AtomicBoolean started = new AtomicBoolean(false);
	
	@Value("${application.broker.host}")
	private String host;
	
	@Value("${application.broker.port}")
	private Integer port;
	
	@Value("${application.broker.config.clear-session:true}")
	private boolean clearSession;
	
	/**
	 * When left false, reconnection comes only from the scheduled retryConnection.
	 */
	@Value("${application.broker.config.automatic-reconnect:false}")
	private boolean automaticReconnect;
	
	/**
	 * Passed to setTimeToWait, which bounds how long blocking client calls wait; the default is
	 * 30000 ms.
	 */
	@Value("${application.broker.config.time-to-wait-in-millis:30000}")
	private long timeToWait;
	
	@Value("${application.broker.config.max-in-flight:200000}")
	private int maxInFlight;
	
	@EventListener
	public void start(ApplicationReadyEvent event) {
		// Any failure here is logged and swallowed, so startup continues and the retry task takes
		// over.
		try {
			String brokerURL = configureBrokerURL();
			createInstance(brokerURL);
			tryConnect();
		} catch (Exception e) {
			log.error("MQTT client cannot connected : {}", e.getMessage());
		}
		
		// ensure retry connect
		started.set(true);
	}
	
	private String configureBrokerURL() {
		return configureBrokerURL(host, port);
	}

	/**
	 * Returns the URL and also stores it in broker.
	 */
	private String configureBrokerURL(String host, Integer port) {
		return broker = host + ":" + port;
	}
	
	private void createInstance(String brokerURL) throws MqttException {
		
		try {
			// Each new instance gets a freshly generated client id.
			client = new MqttClient(brokerURL, MqttClient.generateClientId(), persistence);
			
			log.warn("MQTT client configured");
		} catch (Exception e) {
			log.error("Cannot configured MQTT client : {}", e.getMessage(), e);
			// Rethrown so that start logs it; retryConnection ignores it and tries again on its
			// next run.
			throw e;
		}
    	
	}
	
	private void tryConnect() throws MqttException {
		
		try {
			
	    	// The callback is set before connect, so no delivery or connection loss occurs without
	    	// it.
	    	client.setCallback(new MqttCallback() {

				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {
					// Only logs; messages on topics subscribed with their own listener go to that
					// listener instead.
					log.debug("Uma nova mensagem foi entregue no t\u00f3pico {}", topic);
				}

				@Override
				public void deliveryComplete(IMqttDeliveryToken token) {
					log.debug("Mensagem entregue com sucesso nos seguintes t\u00f3picos: [{}]", Arrays.stream(token.getTopics()).collect(Collectors.joining(", ")));
					// Posted asynchronously, so the Paho callback thread is not held by event
					// handlers.
					eventPublisher.postAsync(new MqttDeliveryCompleteEvent(this, token));
				}

				@Override
				public void connectionLost(Throwable cause) {
					log.warn("MQTT lost connection client : {}", cause.getMessage(), cause);
					
					try {
						// Disconnecting after the loss leaves isConnected false, so the scheduled
						// retry reconnects; errors are ignored because the link is already gone.
						MqttClientProxyConfiguration.this.disconnect();
					} catch (Exception e) {
					}
				}
	    		
			});
	    	
	    	client.setTimeToWait(this.timeToWait);
	    	
	    	// Blocks until the broker accepts the connection or the attempt fails with an
	    	// exception.
	    	client.connect(connectOptions(broker));
	    	
	    	log.warn("MQTT client connected");
	    	// Posted only after a successful connect.
	    	eventPublisher.postAsync(new MqttClientConnectionEvent(this));
		} catch (Exception e) {
			log.debug("MQTT client cannot connected : {}", e.getMessage());
			// Frees a half-open client before rethrowing, so the next retry starts from a
			// disconnected state; a client that never connected is left as it is, so the
			// connect failure is what is rethrown.
			if (client.isConnected()) {
				this.disconnect();
			}
			throw e;
		}
	    
	}
	
	/**
	 * Builds new options on every attempt and stores them in connectOptions.
	 */
	private MqttConnectOptions connectOptions(String broker) {
    	connectOptions = new MqttConnectOptions();
    	connectOptions.setServerURIs(new String[] {broker});
    	connectOptions.setCleanSession(this.clearSession);
    	connectOptions.setAutomaticReconnect(this.automaticReconnect);
    	connectOptions.setMaxInflight(maxInFlight);
    	return connectOptions;
    }
	
	/**
	 * One property sets both the initial and the fixed delay (default 3000 ms); because the delay
	 * is counted from the end of each run, a slow connect attempt never overlaps the next one.
	 */
	@Scheduled(initialDelayString = "${application.task.mqtt-connection-check-in-millis:3000}", fixedDelayString = "${application.task.mqtt-connection-check-in-millis:3000}")
	public void retryConnection() {
		
		if (started.get()) {
			
			// The client is still null when creation failed in start, for example because of a
			// malformed broker URL.
			if (client == null) {
				try {
					String brokerURL = configureBrokerURL();
					createInstance(brokerURL);
				} catch(Exception e) {
					
				}
			}
			
			// Connect failures are swallowed here, and the next scheduled run tries again.
			if (client != null && !client.isConnected()) {
				
				try {
					tryConnect();
				} catch (Exception e) {
					
				}
				
			}
			
		}
		
	}

	@Override
	public void connect() throws MqttSecurityException, MqttException {
		client.connect();
	}

	@Override
	public void connect(MqttConnectOptions options) throws MqttSecurityException, MqttException {
		client.connect(options);

	}

	@Override
	public IMqttToken connectWithResult(MqttConnectOptions options) throws MqttSecurityException, MqttException {
		return client.connectWithResult(options);
	}

	@Override
	public void disconnect() throws MqttException {
		// The null check lets connectionLost and other callers run it before a client exists.
		if (client != null)
			client.disconnect();
	}

	@Override
	public void disconnect(long quiesceTimeout) throws MqttException {
		client.disconnect(quiesceTimeout);
	}

	@Override
	public void disconnectForcibly() throws MqttException {
		client.disconnectForcibly();
	}

	@Override
	public void disconnectForcibly(long disconnectTimeout) throws MqttException {
		client.disconnectForcibly(disconnectTimeout);
	}

	@Override
	public void disconnectForcibly(long quiesceTimeout, long disconnectTimeout) throws MqttException {
		client.disconnectForcibly(quiesceTimeout, disconnectTimeout);
	}

	@Override
	public void subscribe(String topicFilter) throws MqttException, MqttSecurityException {
		client.subscribe(topicFilter);
	}

	@Override
	public void subscribe(String[] topicFilters) throws MqttException {
		client.subscribe(topicFilters);
	}

	@Override
	public void subscribe(String topicFilter, int qos) throws MqttException {
		client.subscribe(topicFilter, qos);
	}

	@Override
	public void subscribe(String[] topicFilters, int[] qos) throws MqttException {
		client.subscribe(topicFilters, qos);
	}

	@Override
	public void subscribe(String topicFilter, IMqttMessageListener messageListener) throws MqttException, MqttSecurityException {
		// A message the listener fails on, such as malformed JSON, is logged and dropped; thrown
		// back to Paho it would close the connection and stop every subscription.
		client.subscribe(topicFilter, (topic, message) -> {
			try {
				messageListener.messageArrived(topic, message);
			} catch (Exception e) {
				log.error("Cannot handle mqtt message : topic={}", topic, e);
			}
		});
	}

	@Override
	public void subscribe(String[] topicFilters, IMqttMessageListener[] messageListeners) throws MqttException {
		// These listeners reach Paho as they are, without the error-catching wrapper used by the
		// single-topic overload.
		client.subscribe(topicFilters, messageListeners);
	}

	@Override
	public void subscribe(String topicFilter, int qos, IMqttMessageListener messageListener) throws MqttException {
		client.subscribe(topicFilter, qos, messageListener);
	}

	@Override
	public void subscribe(String[] topicFilters, int[] qos, IMqttMessageListener[] messageListeners) throws MqttException {
		client.subscribe(topicFilters, qos, messageListeners);
	}

	@Override
	public IMqttToken subscribeWithResponse(String topicFilter) throws MqttException {
		return client.subscribeWithResponse(topicFilter);
	}

	@Override
	public IMqttToken subscribeWithResponse(String topicFilter, IMqttMessageListener messageListener) throws MqttException {
		return client.subscribeWithResponse(topicFilter, messageListener);
	}

	@Override
	public IMqttToken subscribeWithResponse(String topicFilter, int qos) throws MqttException {
		return client.subscribeWithResponse(topicFilter, qos);
	}

	@Override
	public IMqttToken subscribeWithResponse(String topicFilter, int qos, IMqttMessageListener messageListener)
			throws MqttException {
		return client.subscribeWithResponse(topicFilter, qos, messageListener);
	}

	@Override
	public IMqttToken subscribeWithResponse(String[] topicFilters) throws MqttException {
		return client.subscribeWithResponse(topicFilters);
	}

	@Override
	public IMqttToken subscribeWithResponse(String[] topicFilters, IMqttMessageListener[] messageListeners)
			throws MqttException {
		return client.subscribeWithResponse(topicFilters, messageListeners);
	}

	@Override
	public IMqttToken subscribeWithResponse(String[] topicFilters, int[] qos) throws MqttException {
		return client.subscribeWithResponse(topicFilters, qos);
	}

	@Override
	public IMqttToken subscribeWithResponse(String[] topicFilters, int[] qos, IMqttMessageListener[] messageListeners)
			throws MqttException {
		return client.subscribeWithResponse(topicFilters, qos, messageListeners);
	}

	@Override
	public void unsubscribe(String topicFilter) throws MqttException {
		// Errors are logged and not thrown, so callers never see an unsubscribe failure.
		try {
			client.unsubscribe(topicFilter);
		} catch (Exception e) {
			log.error("could not unsubscribe {}, because of {}", topicFilter, e.getMessage());
		}
	}

	@Override
	public void unsubscribe(String[] topicFilters) throws MqttException {
		try {
			client.unsubscribe(topicFilters);
		} catch (Exception e) {
			log.error("could not unsubscribe {}, because of {}", topicFilters, e.getMessage());
		}
	}

	@Override
	public void publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException, MqttPersistenceException {
		client.publish(topic, payload, qos, retained);
	}

	@Override
	public void publish(String topic, MqttMessage message) throws MqttException, MqttPersistenceException {
		client.publish(topic, message);
	}

	@Override
	public void setCallback(MqttCallback callback) {
		client.setCallback(callback);

	}

	@Override
	public MqttTopic getTopic(String topic) {
		return client.getTopic(topic);
	}

	@Override
	public boolean isConnected() {
		// Reports false while no client exists.
		return client != null ? client.isConnected() : false;
	}

	@Override
	public String getClientId() {
		return client.getClientId();
	}

	@Override
	public String getServerURI() {
		return client.getServerURI();
	}

	@Override
	public IMqttDeliveryToken[] getPendingDeliveryTokens() {
		return client.getPendingDeliveryTokens();
	}

	@Override
	public void setManualAcks(boolean manualAcks) {
		client.setManualAcks(manualAcks);
	}

	@Override
	public void messageArrivedComplete(int messageId, int qos) throws MqttException {
		client.messageArrivedComplete(messageId, qos);
	}

	@Override
	public void close() throws MqttException {
		if (client != null) {
			// Paho refuses to close a connected client, so a closing context disconnects first.
			if (client.isConnected())
				client.disconnect();
			client.close();
		}
	}

	@Override
	public void reconnect() throws MqttException {
		// Does nothing when no client has been created.
		if (client != null)
			client.reconnect();
	}

}

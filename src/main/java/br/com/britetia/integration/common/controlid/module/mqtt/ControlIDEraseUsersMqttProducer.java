/*
 * Sends the result of an erase-users operation back over MQTT. handle runs asynchronously on each
 * EraseUsersResponseEvent, picks the reply topic, wraps the DTO in a JSON envelope and passes it
 * to publish. publish retries through MqttClientProxyConfiguration with a delay between attempts.
 * Failures while serializing or publishing are only logged, not rethrown.
 */
package br.com.britetia.integration.common.controlid.module.mqtt;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.config.MqttClientProxyConfiguration;
import br.com.britetia.integration.common.controlid.module.service.dto.EraseUsersResponseDTO;
import br.com.britetia.integration.fingerprint.controlid.module.event.EraseUsersResponseEvent;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class ControlIDEraseUsersMqttProducer {

	private static final Logger log = LoggerFactory.getLogger(ControlIDEraseUsersMqttProducer.class);
	private final MqttClientProxyConfiguration mqttClientProxy;
	private final ApplicationProperties appProperties;
	/**
	 * A plain ObjectMapper owned by this class rather than an injected bean, so any settings on
	 * the application's mapper do not affect this payload.
	 */
	private final ObjectMapper mapper = new ObjectMapper();

	public ControlIDEraseUsersMqttProducer(MqttClientProxyConfiguration mqttClientProxy, ApplicationProperties appProperties) {
		this.mqttClientProxy = mqttClientProxy;
		this.appProperties = appProperties;
	}

	@Async
	@EventListener
	public void handle(EraseUsersResponseEvent event) {
		log.trace("init method handle(EraseUsersResponseEvent event) -> {}. ", event);
		EraseUsersResponseDTO dto = event.getDto();
		// A non-blank responseTopic from the event wins. Otherwise the topic is built from the
		// configured erase-users topic: base "erase" and txId 42 give "erase/response/42".
		String topicName = event.getResponseTopic() != null && !event.getResponseTopic().trim().isEmpty()
				? event.getResponseTopic()
				: appProperties.getTopic().getFingerprint().getEraseUsers() + "/response/" + dto.getTxId();

		log.info(
				"ControlID erase users response publish started : topic={}, txId={}, controllerIp={}, controllerId={}, status={}, success={}",
				topicName, dto.getTxId(), dto.getControllerIp(), dto.getControllerId(), dto.getStatus(), dto.getSuccess());

		try {
			// The envelope is {"success": ..., "payload": <dto>}, with success copied out of the
			// DTO to the top level.
			Map<String, Object> response = new HashMap<>();
			response.put("success", dto.getSuccess());
			response.put("payload", dto);
			MqttMessage message = new MqttMessage(mapper.writeValueAsBytes(response));

			if (publish(topicName, message, 1)) {
				log.info("ControlID erase users response published : topic={}, txId={}", topicName, dto.getTxId());
			} else {
				log.warn("ControlID erase users response publish returned false : topic={}, txId={}", topicName, dto.getTxId());
			}
		} catch (Exception e) {
			log.error("Cannot publish erase users response : topic={}, txId={}", topicName, dto.getTxId(), e);
		}
	}

	/**
	 * Every failure sleeps delayOnErrorInMillis before retrying, including the last one. With
	 * maxAttempts 3 there are three publishes and three sleeps in all. An interruption during the
	 * sleep ends the retries, keeping the thread's interrupt flag.
	 */
	private boolean publish(String topic, MqttMessage message, int attempt) {
		try {
			mqttClientProxy.publish(topic, message);
			return true;
		} catch (Exception e) {
			try {
				Thread.sleep(appProperties.getBroker().getDelayOnErrorInMillis());
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
				return false;
			}
			attempt += 1;
			// attempt now names the next try. Even a maxAttempts of 0 or 1 still allows the first
			// publish, because the check only runs after it fails. The retry log shows the number
			// of the attempt about to run.
			if (attempt <= appProperties.getBroker().getMaxAttempts()) {
				log.error("Cannot publish mqtt response : topic={}, attempt={}", topic, attempt);
				return publish(topic, message, attempt);
			} else {
				log.error("Cannot publish mqtt response : topic={}, attempt={}", topic, attempt, e);
			}
			return false;
		}
	}
}

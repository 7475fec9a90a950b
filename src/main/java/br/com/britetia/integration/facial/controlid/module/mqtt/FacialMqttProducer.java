/*
 * Publishes facial processing results back to MQTT. Each response event type has a public @Async
 * @EventListener entry point that delegates to a private overload, which serializes the event's
 * data to JSON with a private ObjectMapper and sends it through publish. publish retries failed
 * sends with a configured delay and attempt limit and reports success as a boolean, so a failed
 * send is only logged. Status, screen and person responses go to fixed configured topics, while
 * photo-check responses go to a per-key subtopic.
 */
package br.com.britetia.integration.facial.controlid.module.mqtt;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.service.dto.FacialPhotoCheckResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.FacialScreenResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.FacialStatusCheckWrapperDTO;
import br.com.britetia.integration.facial.controlid.module.event.FacialDeletePersonResponseEvent;
import br.com.britetia.integration.facial.controlid.module.event.FacialPhotoCheckResponseEvent;
import br.com.britetia.integration.facial.controlid.module.event.FacialSavePersonResponseEvent;
import br.com.britetia.integration.facial.controlid.module.event.FacialScreenResponseEvent;
import br.com.britetia.integration.facial.controlid.module.event.FacialStatusCheckResponseEvent;
import br.com.britetia.integration.facial.controlid.module.event.FacialUpdatePersonResponseEvent;

import com.fasterxml.jackson.databind.ObjectMapper;


import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * Unlike the consumer, this bean has no conditions, so it is created whenever component scanning
 * reaches it and an IMqttClient and ApplicationProperties bean can be injected.
 */
@Component
public class FacialMqttProducer {

	private static final Logger log = LoggerFactory.getLogger(FacialMqttProducer.class);

	private final IMqttClient mqttClient;
	private final ApplicationProperties appProperties;
	private final ObjectMapper mapper;

	public FacialMqttProducer(IMqttClient mqttClient, ApplicationProperties appProperties) {
		log.info("Configuring facial mqtt producer component");
		this.mqttClient = mqttClient;
		this.appProperties = appProperties;
		// A fresh mapper with Jackson defaults, separate from the objectMapper bean the consumer
		// uses, so settings on that bean do not apply to outgoing JSON.
		this.mapper = new ObjectMapper();
	}

	/**
	 * With Spring async support enabled, this runs on a task executor, so the retry sleeps in
	 * publish do not block the thread that posted the event.
	 */
	@Async
	@EventListener
	public void handle(FacialScreenResponseEvent event) {
		handle(event, 1);
	}

	/**
	 * Serialization errors from writeValueAsBytes land in the catch below; send failures are
	 * handled inside publish, which returns false after its last try.
	 */
	private void handle(FacialScreenResponseEvent event, int attempt) {
		log.trace("init method handle(FacialScreenResponseEvent event) : {}", event);

		FacialScreenResponseDTO screenResponseDTO = event.getScreen();
		byte[] retorno = null;

		try {
			retorno = mapper.writeValueAsBytes(screenResponseDTO);

			MqttMessage message = new MqttMessage(retorno);

			// The third argument starts the attempt count at 1 for the first send.
			if (publish(appProperties.getTopic().getFacial().getScreenResponse(), message, 1)) {
				log.debug("msg sent to : topic={}", appProperties.getTopic().getFacial().getScreenResponse());
			}

		} catch (Exception e) {
			log.error("Cannot publish facial screens response : topic={}",
					appProperties.getTopic().getFacial().getScreenResponse(), e);
		}
	}

	@Async
	@EventListener
	public void handle(FacialStatusCheckResponseEvent event) {
		handle(event, 1);
	}

	/**
	 * Status results all go to one fixed status topic, with no per-device or per-key suffix.
	 */
	private void handle(FacialStatusCheckResponseEvent event, int attempt) {
		log.trace("init method handle(FacialStatusCheckResponseEvent event) : {}", event);

		FacialStatusCheckWrapperDTO wrapper = event.getWrapper();
		byte[] retorno = null;

		try {
			retorno = mapper.writeValueAsBytes(wrapper);

			MqttMessage message = new MqttMessage(retorno);

			if (publish(appProperties.getTopic().getFacial().getStatus(), message, 1)) {
				log.debug("msg sent to : topic={}", appProperties.getTopic().getFacial().getStatus());
			}

		} catch (Exception e) {
			log.error("Cannot publish facial status response : topic={}",
					appProperties.getTopic().getFacial().getStatus(), e);
		}
	}

	@Async
	@EventListener
	public void handle(FacialPhotoCheckResponseEvent event) {
		handle(event, 1);
	}

	private void handle(FacialPhotoCheckResponseEvent event, int attempt) {
		log.trace("init method handle(FacialPhotoCheckResponseEvent event) : {}", event);

		FacialPhotoCheckResponseDTO photoCheckResponseDTO = event.getDto();
		byte[] retorno = null;
		// The topic is built before the try, one subtopic per key. Example: base topic p/resp with
		// keyAccessId 15 gives p/resp/15. An exception while building it is not caught by this
		// handler.
		final String topicName = String.format("%s/%s", appProperties.getTopic().getFacial().getPhotoCheckResponse(),
				photoCheckResponseDTO.getKeyAccessId()); 

		try {

			retorno = mapper.writeValueAsBytes(photoCheckResponseDTO);

			MqttMessage message = new MqttMessage(retorno);

			if (publish(topicName, message, 1)) {
				log.debug("msg sent to : topic={}", topicName);
			}

		} catch (Exception e) {
			log.error("Cannot publish facial photo check response : topic={}", topicName
					, e);
		}
	}

	@Async
	@EventListener
	public void handle(FacialSavePersonResponseEvent event) {
		handle(event, 1);
	}

	private void handle(FacialSavePersonResponseEvent event, int attempt) {
		log.trace("init method handle(FacialSavePersonResponseEvent event) : {}", event);
		byte[] retorno = null;

		try {
			// Serializes the whole transaction, not just its payload list, so the txId travels
			// with the results; update and delete below do the same.
			retorno = mapper.writeValueAsBytes(event.getTransaction());
			MqttMessage message = new MqttMessage(retorno);

			if (publish(appProperties.getTopic().getFacial().getPersonSaveResponse(), message, 1)) {
				// size is the number of entries in the transaction payload list, logged only when
				// publish reports success.
				log.debug("msg sent to: topic={}, txId={}, size={}", appProperties.getTopic().getFacial().getPersonSaveResponse(),
						event.getTransaction().getTxId(), event.getTransaction().getPayload().size());
			}

		} catch (Exception e) {

			// This error log repeats the same getter calls, so a null transaction throws again from
			// inside the catch.
			log.error("Cannot publish save facial person response : topic={}, txId={}, size={}", appProperties.getTopic().getFacial().getPersonSaveResponse(), event.getTransaction().getTxId(),
					event.getTransaction().getPayload().size(), e);
		}
	}

	@Async
	@EventListener
	public void handle(FacialUpdatePersonResponseEvent event) {
		handle(event, 1);
	}

	private void handle(FacialUpdatePersonResponseEvent event, int attempt) {
		log.trace("init method handle(FacialUpdatePersonResponseEvent event) : {}", event);
		byte[] retorno = null;

		try {
			retorno = mapper.writeValueAsBytes(event.getTransaction());
			MqttMessage message = new MqttMessage(retorno);

			if (publish(appProperties.getTopic().getFacial().getPersonUpdateResponse(), message, 1)) {
				log.debug("msg sent to: topic={}, txId={}, size={}", appProperties.getTopic().getFacial().getPersonUpdateResponse(),
						event.getTransaction().getTxId(), event.getTransaction().getPayload().size());
			}

		} catch (Exception e) {

			log.error("Cannot publish update facial person response : topic={}, txId={}, size={}", 
					appProperties.getTopic().getFacial().getPersonUpdateResponse(), event.getTransaction().getTxId(),
					event.getTransaction().getPayload().size(), e);
		}
	}

	@Async
	@EventListener
	public void handle(FacialDeletePersonResponseEvent event) {
		handle(event, 1);
	}

	private void handle(FacialDeletePersonResponseEvent event, int attempt) {
		log.trace("init method handle(FacialDeletePersonResponseEvent event) : {}", event);
		byte[] retorno = null;

		try {

			retorno = mapper.writeValueAsBytes(event.getTransaction());
			MqttMessage message = new MqttMessage(retorno);

			if (publish(appProperties.getTopic().getFacial().getPersonDeleteResponse(), message, 1)) {
				log.debug("msg sent to: topic={}, txId={}, size={}", appProperties.getTopic().getFacial().getPersonDeleteResponse(),
						event.getTransaction().getTxId(), event.getTransaction().getPayload().size());
			}

		} catch (Exception e) {

			log.error("Cannot publish delete facial person response : topic={}, txId={}, size={}", 
					appProperties.getTopic().getFacial().getPersonDeleteResponse(), event.getTransaction().getTxId(),
					event.getTransaction().getPayload().size(), e);
		}
	}

	/**
	 * Tries mqttClient.publish up to the configured maximum and returns true on the first success.
	 * Example with maxAttempts 3: failures at attempts 1 and 2 log and recurse, and a third
	 * failure raises attempt to 4, logs with the exception and returns false, so three sends in
	 * total. With maxAttempts 0 or less only one send happens.
	 */
	private boolean publish(String topic, MqttMessage message, int attempt) {

		try {

			// The send uses the message's own QoS and retained flags, which the handlers never
			// set.
			mqttClient.publish(topic, message);
			return true;

		} catch (Exception e) {

			try {
				// Sleeps before each retry, including after the last failure. An interrupt during
				// the sleep ends the retries and keeps the thread's interrupt flag.
				Thread.sleep(appProperties.getBroker().getDelayOnErrorInMillis());
			} catch (InterruptedException any) {
				Thread.currentThread().interrupt();
				return false;
			}

			// attempt now names the try about to be made, so the retry log below reports the next
			// attempt number, not the one that just failed.
			attempt++;

			if (attempt <= appProperties.getBroker().getMaxAttempts()) {

				log.error("Cannot publish mqtt response : topic={}, attempt={}", topic, attempt);

				// retry and report whether a later attempt got through
				return publish(topic, message, attempt);

			} else {

				// Only this final failure log carries the exception and stack trace; earlier retry
				// logs omit it.
				log.error("Cannot publish mqtt response : topic={}, attempt={}", topic, attempt, e);

			}

			// Only the exhausted-attempts branch gets here; a success inside a recursive retry
			// returns earlier through the return above.
			return false;
		}

	}

}

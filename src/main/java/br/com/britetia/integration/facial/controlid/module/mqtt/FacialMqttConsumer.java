/*
 * Bridges facial-device MQTT topics into the application's event bus: when a client connection
 * event arrives, it subscribes one listener per configured facial topic. Each listener turns the
 * JSON payload into a DTO or event object and hands it to EventPublisher.postAsync. Topic names
 * all come from the shared ApplicationProperties, and payloads are read with the injected
 * objectMapper bean, so both must match what senders publish. Only the config topic filters its
 * content; every other listener forwards the decoded payload, changing it only by setting a
 * response topic on erase-users commands.
 */
package br.com.britetia.integration.facial.controlid.module.mqtt;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.enumerator.ServerType;
import br.com.britetia.integration.common.controlid.module.service.config.ConfigRequest;
import br.com.britetia.integration.common.controlid.module.service.dto.ControlIDHardwareSetRelayDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.DeletePersonRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.FacialConfigRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.FacialPhotoCheckRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.FacialScreenRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SavePersonRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.TransactionDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.UpdatePersonRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.impl.EventPublisher;
import br.com.britetia.integration.common.controlid.module.service.impl.LoginModuleService;
import br.com.britetia.integration.facial.controlid.module.event.FacialConfigRequestEvent;
import br.com.britetia.integration.facial.controlid.module.event.FacialDeletePersonRequestEvent;
import br.com.britetia.integration.facial.controlid.module.event.FacialPhotoCheckRequestEvent;
import br.com.britetia.integration.facial.controlid.module.event.FacialSavePersonRequestEvent;
import br.com.britetia.integration.facial.controlid.module.event.FacialScreenRequestEvent;
import br.com.britetia.integration.facial.controlid.module.event.FacialUpdatePersonRequestEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.ControlIDDeleteIdentifierEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.ControlIDHardwareEnviarConfigsEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.ControlIDHardwareEraseUsersEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.ControlIDHardwareSetRelayEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.ControlIDSaveIdentifierEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.MqttClientConnectionEvent;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * Created only in a web application context that also has a LoginModuleService bean; without both,
 * this class subscribes no facial topic.
 */
@Component
@ConditionalOnWebApplication
@ConditionalOnBean(LoginModuleService.class)
public class FacialMqttConsumer {

	private static final Logger log = LoggerFactory.getLogger(FacialMqttConsumer.class);

	private final EventPublisher eventPublisher;
	/**
	 * Jackson mapper selected by bean name; every listener decodes its payload with it, so its
	 * settings decide which JSON shapes are accepted.
	 */
	private final ObjectMapper mapper;
	/**
	 * Paho client whose subscriptions this class registers; listeners run on the client's callback
	 * thread, so each one only decodes and posts asynchronously.
	 */
	private final IMqttClient client;
	private final ApplicationProperties appProps;

	public FacialMqttConsumer(IMqttClient client, ApplicationProperties appProps, EventPublisher eventPublisher,
			@Qualifier("objectMapper") ObjectMapper mapper) {
		this.client = client;
		this.appProps = appProps;
		this.eventPublisher = eventPublisher;
		this.mapper = mapper;
	}

	/**
	 * Runs for each MqttClientConnectionEvent received, re-running every subscription each time.
	 */
	@EventListener
	public void start(MqttClientConnectionEvent event) {
		subscribes();
	}

	/**
	 * Subscribes each facial topic in a fixed order inside one try block, so if one subscribe
	 * throws, every topic after it stays unsubscribed and the failure is logged as an error.
	 */
	private void subscribes() {
		try {

			log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getFacial().getConfig());
			client.subscribe(appProps.getTopic().getFacial().getConfig(), new IMqttMessageListener() {

				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {

					// The payload is decoded as FacialConfigRequestDTO elements, then the raw cast
					// views the set as ConfigRequest so the filter below can read getServerType
					// through the common type; the raw Set cast is what lets the two generic types
					// be assigned.
					@SuppressWarnings({ "unchecked", "rawtypes" })
					Set<ConfigRequest> configs = (Set) mapper.readValue(message.getPayload(),
							new TypeReference<Set<FacialConfigRequestDTO>>() {
							});

					// Keeps only entries whose server type string equals the CONTROLID_IDFACE enum
					// name, so a null type never matches. Example: a payload with one
					// CONTROLID_IDFACE entry and one entry of another type yields a set with just
					// the first. The result is a new set built from the stream, and it is posted
					// even when empty.
					configs = configs.stream()
							.filter(ch -> ServerType.CONTROLID_IDFACE.name().equals(ch.getServerType()))
							.collect(Collectors.toSet());

					// Inside the anonymous listener, this is the listener instance, not
					// FacialMqttConsumer, so the listener becomes the event source here and in the
					// listeners below.
					eventPublisher.postAsync(new FacialConfigRequestEvent(this, configs));
				}
			});

			log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getFacial().getScreen());
			client.subscribe(appProps.getTopic().getFacial().getScreen(), new IMqttMessageListener() {

				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {

					// A payload that does not map to the DTO makes readValue throw out of
					// messageArrived, so nothing is posted for that message; the same holds for
					// every listener here.
					FacialScreenRequestDTO dto = mapper.readValue(message.getPayload(),
							FacialScreenRequestDTO.class);

					eventPublisher.postAsync(new FacialScreenRequestEvent(this, dto));
				}
			});

			log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getFacial().getPhotoCheck());
			client.subscribe(appProps.getTopic().getFacial().getPhotoCheck(), new IMqttMessageListener() {

				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {

					FacialPhotoCheckRequestDTO dto = mapper.readValue(message.getPayload(),
							FacialPhotoCheckRequestDTO.class);

					eventPublisher.postAsync(new FacialPhotoCheckRequestEvent(this, dto));
				}
			});

			log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getFacial().getPersonSave());
			client.subscribe(appProps.getTopic().getFacial().getPersonSave(), new IMqttMessageListener() {

				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {

					// The generic TypeReference keeps the element type, so the transaction payload
					// becomes a List of SavePersonRequestDTO rather than a list of maps; update
					// and delete below follow the same pattern with their own DTOs.
					TransactionDTO<List<SavePersonRequestDTO>> dto = mapper.readValue(message.getPayload(),
							new TypeReference<TransactionDTO<List<SavePersonRequestDTO>>>() {
							});
					eventPublisher.postAsync(new FacialSavePersonRequestEvent(this, dto));
				}
			});

			log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getFacial().getPersonUpdate());
			client.subscribe(appProps.getTopic().getFacial().getPersonUpdate(), new IMqttMessageListener() {

				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {
					TransactionDTO<List<UpdatePersonRequestDTO>> dto = mapper.readValue(message.getPayload(),
							new TypeReference<TransactionDTO<List<UpdatePersonRequestDTO>>>() {
							});
					eventPublisher.postAsync(new FacialUpdatePersonRequestEvent(this, dto));
				}
			});

			log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getFacial().getPersonDelete());
			client.subscribe(appProps.getTopic().getFacial().getPersonDelete(), new IMqttMessageListener() {

				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {
					TransactionDTO<List<DeletePersonRequestDTO>> dto = mapper.readValue(message.getPayload(),
							new TypeReference<TransactionDTO<List<DeletePersonRequestDTO>>>() {
							});
					eventPublisher.postAsync(new FacialDeletePersonRequestEvent(this, dto));
				}
			});
			
			log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getFacial().getSetRelay());
			client.subscribe(appProps.getTopic().getFacial().getSetRelay(), new IMqttMessageListener() {

				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {

					// Relay commands reuse the event type from the fingerprint module's event
					// package rather than a facial-specific one.
					ControlIDHardwareSetRelayDTO dto = mapper.readValue(message.getPayload(),
							ControlIDHardwareSetRelayDTO.class);

					eventPublisher.postAsync(new ControlIDHardwareSetRelayEvent(this, dto));
				}
			});

			log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getFacial().getEraseUsers());
			client.subscribe(appProps.getTopic().getFacial().getEraseUsers(), new IMqttMessageListener() {

				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {
					// Here the payload decodes straight into the event object itself instead of a
					// DTO wrapped by an event; the enviar-configs and identifier listeners below
					// do the same.
					ControlIDHardwareEraseUsersEvent event = mapper.readValue(message.getPayload(),
							ControlIDHardwareEraseUsersEvent.class);
					// The response topic is derived per command from the request topic and the
					// decoded txId. Example: request topic facial/erase with txId 42 gives
					// facial/erase/response/42; a missing txId puts the literal text null at the
					// end.
					event.setResponseTopic(appProps.getTopic().getFacial().getEraseUsers() + "/response/" + event.getTxId());
					
					// Logged at info with the computed response topic, so the address a reply for
					// this txId should go to appears in the log before the event is posted.
					log.info("ControlID facial erase users command received : topic={}, txId={}, controllerIp={}, controllerId={}, responseTopic={}",
							topic, event.getTxId(), event.getControllerIp(), event.getControllerId(), event.getResponseTopic());
					
					eventPublisher.postAsync(event);
				}
			});

			log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getFacial().getEnviarConfigs());
			client.subscribe(appProps.getTopic().getFacial().getEnviarConfigs(), new IMqttMessageListener() {

				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {
					ControlIDHardwareEnviarConfigsEvent event = mapper.readValue(message.getPayload(),
							ControlIDHardwareEnviarConfigsEvent.class);

					eventPublisher.postAsync(event);
				}
			});
			
			log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getFacial().getSaveIdentifier());
			client.subscribe(appProps.getTopic().getFacial().getSaveIdentifier(), new IMqttMessageListener() {

				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {
					ControlIDSaveIdentifierEvent event = mapper.readValue(message.getPayload(),
							ControlIDSaveIdentifierEvent.class);

					eventPublisher.postAsync(event);
				}
			});

			log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getFacial().getDeleteIdentifier());
			client.subscribe(appProps.getTopic().getFacial().getDeleteIdentifier(), new IMqttMessageListener() {

				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {
					ControlIDDeleteIdentifierEvent event = mapper.readValue(message.getPayload(),
							ControlIDDeleteIdentifierEvent.class);

					eventPublisher.postAsync(event);
				}
			});

		} catch (Exception e) {
			// Reached when reading a topic name or a subscribe call throws; listeners registered
			// before the failure stay active, and nothing retries until the next connection event
			// calls start again.
			log.error("Failed to subscribe mqtt topics", e);
		}
	}
}

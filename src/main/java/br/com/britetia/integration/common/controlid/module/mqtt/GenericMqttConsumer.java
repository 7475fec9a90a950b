/*
 * Listens on the receiver-settings MQTT topic and applies each settings message it gets.
 * Subscription happens on every MqttClientConnectionEvent and, at application ready, only when the
 * client is already connected. Each message is read into a SettingDTO with the
 * objectMapperUnwraper mapper and saved through SettingService. It is then passed to
 * CustomContainerConfiguration inside a KaAppStartupEvent.
 */
package br.com.britetia.integration.common.controlid.module.mqtt;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.config.CustomContainerConfiguration;
import br.com.britetia.integration.common.controlid.module.service.SettingService;
import br.com.britetia.integration.common.controlid.module.service.dto.SettingDTO;
import br.com.britetia.integration.fingerprint.controlid.module.event.KaAppStartupEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.MqttClientConnectionEvent;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
public class GenericMqttConsumer {

	private static final Logger log = LoggerFactory.getLogger(GenericMqttConsumer.class);

	private final SettingService settingService;
	private final ObjectMapper mapper;
	private final IMqttClient client;
	private final ApplicationProperties appProps;
	private final CustomContainerConfiguration customContainerConfiguration;

	public GenericMqttConsumer(SettingService settingService, @Qualifier("objectMapperUnwraper") ObjectMapper mapper, IMqttClient client, ApplicationProperties appProps, CustomContainerConfiguration customContainerConfiguration) {
		this.settingService = settingService;
		this.mapper = mapper;
		this.client = client;
		this.appProps = appProps;
		this.customContainerConfiguration = customContainerConfiguration;
	}

	@EventListener
	public void start(MqttClientConnectionEvent event) {
		subscribes();
	}

	@EventListener
	public void start(ApplicationReadyEvent event) {
		// Subscribes only when the client already reports a connection; otherwise the topic is
		// left for the MqttClientConnectionEvent handler above.
		if (client.isConnected()) {
			subscribes();
		}
	}

	private void subscribes() {
		try {
			log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getReceiverSettings());
			client.subscribe(appProps.getTopic().getReceiverSettings(), new IMqttMessageListener() {

				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {
					try {
						log.trace("Message arrived : topic={}, message={}", topic, message);
						// An empty or missing payload is taken as the module not being configured,
						// so nothing is saved or applied.
						if (message.getPayload() != null && message.getPayload().length > 0) {
							SettingDTO setting = mapper.readValue(message.getPayload(), SettingDTO.class);

							// Saving runs before reconfiguration, so a failed save skips
							// configuration. The event source is the anonymous listener, because
							// this refers to it here.
							settingService.save(setting);
							customContainerConfiguration.configuration(new KaAppStartupEvent(this, setting));
						} else {
							log.warn("The module is not configured in KeyAccess. Please, check configurations in KeyAccess.");
						}
					} catch (Exception e) {
						log.error("Cannot reconfigure module : topic={}, payload={}", topic, message, e);
					}
				}
			});
		} catch (MqttException e) {
			log.error("Failed to subscribe mqtt topic : {}", appProps.getTopic().getReceiverSettings(), e);
		}
	}
}

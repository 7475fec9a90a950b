/*
 * Publishes a JSON heartbeat describing this module over MQTT after every fixed delay, which
 * defaults to 30000 ms. Each run checks that the client is connected. It then builds a
 * ModuleMetadataDTO from the short name, a fixed description, the context startup time, the build
 * version, the active profiles and the build time. Jackson serializes it, and the same message is
 * published to the fingerprint and/or facial keep-alive topic, chosen by the active profiles. Any
 * failure is logged, and the next scheduled run proceeds as usual.
 */
package br.com.britetia.integration.common.controlid.module.service.task;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.config.Constants;
import br.com.britetia.integration.common.controlid.module.service.dto.ModuleMetadataDTO;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.info.BuildProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.core.env.Profiles;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class ModuleKeepAliveTask {

    private final static Logger log = LoggerFactory.getLogger(ModuleKeepAliveTask.class);

    /**
     * Falls back to "ControlID" when spring.application.short-name is not set.
     */
    @Value("${spring.application.short-name:ControlID}")
    private String shortName;

    private final BuildProperties buildProperties;
    private final ApplicationProperties applicationProperties;
    private final IMqttClient mqttClient;
    private final ObjectMapper objectMapper;
    private final ApplicationContext applicationContext;
    private final Environment environment;

    public ModuleKeepAliveTask(ApplicationProperties applicationProperties, IMqttClient mqttClient, ObjectMapper objectMapper, ApplicationContext applicationContext, Environment environment, BuildProperties buildProperties) {
        this.applicationProperties = applicationProperties;
        this.mqttClient = mqttClient;
        this.objectMapper = objectMapper;
        this.applicationContext = applicationContext;
        this.environment = environment;
        this.buildProperties = buildProperties;
    }

    /**
     * The property is in milliseconds, and each delay is counted from the end of the previous run,
     * so a slow publish pushes the next beat later.
     */
    @Scheduled(fixedDelayString = "${application.task.module-keep-alive-publish-in-millis:30000}")
    public void publishKeepAlive() {
        try {
            // When disconnected, the beat is skipped silently; no reconnect is attempted here.
            if (mqttClient.isConnected()) {
                ModuleMetadataDTO moduleMetadataDTO = new ModuleMetadataDTO(
                        shortName,
                        "Módulo ControlID",
                        applicationContext.getStartupDate(),
                        buildProperties.getVersion(),
                        environment.getActiveProfiles(),
                        buildProperties.getTime().toString());
                // Serialized on every run, so the payload always reflects the current profiles and
                // build data.
                byte[] payload = objectMapper.writeValueAsBytes(moduleMetadataDTO);
                // QoS and the retained flag stay at Paho's MqttMessage defaults.
                MqttMessage message = new MqttMessage();
                message.setPayload(payload);
                // The two profile checks are independent: with both profiles active the same
                // message goes to both topics, and with neither active the payload is built but
                // nothing is published.
                if (environment.acceptsProfiles(Profiles.of(Constants.FINGERPRINT_PROFILE))) {
                    mqttClient.publish(applicationProperties.getTopic().getFingerprint().getKeepAlive(), message);
                    log.debug("Publish controlid fingerprint module keep alive");
                }
                if (environment.acceptsProfiles(Profiles.of(Constants.FACIAL_PROFILE))) {
                    mqttClient.publish(applicationProperties.getTopic().getFacial().getKeepAlive(), message);
                    log.debug("Publish controlid facial module keep alive");
                }
            }
        } catch (Exception e) {
            // Catching here keeps a serialization or publish error from propagating out of the
            // scheduled method; the full stack trace is logged along with the message.
            log.error("Cannot publish control module keep alive: {}", e.getMessage(), e);
        }
    }
}

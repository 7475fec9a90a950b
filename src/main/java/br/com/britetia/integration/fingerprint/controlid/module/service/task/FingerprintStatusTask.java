/*
 * Gathers the fingerprint channel configurations from the channel map and turns each one into a
 * status entry with its active and logged-in flags. The entries are sorted by description and
 * published as one retained MQTT message on the configured status topic. Two paths trigger a
 * publish: each config response event, and a schedule with an initial delay and a fixed delay
 * between runs. Both paths go through statusCheck, which reads channel state fresh each time, so
 * nothing is kept between runs.
 */
package br.com.britetia.integration.fingerprint.controlid.module.service.task;

import br.com.britetia.integration.common.controlid.module.channel.ChannelMap;
import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.service.config.FingerprintConfigRequest;
import br.com.britetia.integration.fingerprint.controlid.module.event.ConfigResponseEvent;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * Task to publish the status of fingerprint ControlID channels
 */

@Service
public class FingerprintStatusTask {

    private static final Logger log = LoggerFactory.getLogger(FingerprintStatusTask.class);
    private final ChannelMap channelMap;
    private final ApplicationProperties applicationProperties;
    private final IMqttClient mqttClient;
    private final ObjectMapper objectMapper;

    /**
     * Fingerprint status task startup
     *
     * @param channelMap
     * @param applicationProperties
     * @param mqttClient
     * @param objectMapper
     */
    public FingerprintStatusTask(
            final ChannelMap channelMap,
            final ApplicationProperties applicationProperties,
            final IMqttClient mqttClient,
            final ObjectMapper objectMapper
    ) {
        this.channelMap = channelMap;
        this.applicationProperties = applicationProperties;
        this.mqttClient = mqttClient;
        this.objectMapper = objectMapper;
    }

    /**
     * Handles the config response event to notify the ControlID channel status
     *
     * @param event
     */
    @EventListener
    public void handler(final ConfigResponseEvent event) {
        log.debug("Executing publish fingerprint controlid status after request config");

        statusCheck();
    }

    /**
     * Executes the routine to notify the ControlID channel status after the initial delay and repeats according to the configured interval.
     */

    @Scheduled(
            initialDelayString = "${application.task.module-status-publish-in-millis:30000}",
            fixedDelayString = "${application.task.module-status-publish-in-millis:90000}"
    )
    public void restartStatusTask() {
        // When the property is set, it is both the initial delay and the gap between runs. When it
        // is unset, the first run comes after 30000 ms and each later run starts 90000 ms after
        // the previous one ends.
        statusCheck();
    }

    private void statusCheck() {
        // The online flag comes from the config's logged-in state. An empty channel map gives an
        // empty list, and that list is still published, replacing the earlier retained status.
        final List<ControlIDStatusCheckDTO> status = channelMap.getChannelMap(false, FingerprintConfigRequest.class)
                .values()
                .stream()
                .map(config -> ControlIDStatusCheckDTO.builder()
                        .channelId(config.getChannelId())
                        .controllerIp(config.getControllerIp())
                        .controllerPort(config.getControllerPort())
                        .description(config.getDescription())
                        .active(config.isActive())
                        .online(config.isLoggedIn())
                        .build()
                )
                .sorted()
                .collect(Collectors.toList());

        // Sorting uses ControlIDStatusCheckDTO.compareTo, so the published list is ordered by
        // description with channels that have none first.
        publishStatus(status);
    }

    private void publishStatus(final List<ControlIDStatusCheckDTO> status) {

        try {
            // While the client is disconnected nothing is sent or logged. A status skipped here
            // goes out only on the next scheduled run or config event.
            if (mqttClient.isConnected()) {
                final byte[] payload = objectMapper.writeValueAsBytes(status);
                final MqttMessage message = new MqttMessage();
                message.setPayload(payload);
                // The message is retained so a subscriber that connects later gets the latest list
                // at once. Each publish replaces the previous retained list.
                message.setRetained(true);
                mqttClient.publish(applicationProperties.getTopic().getFingerprint().getStatus(), message);

                log.info("Publish fingerprint controlid status : status.size={}", status.size());
            }
        } catch (Exception e) {
            // A serialization or publish failure is logged and not rethrown, so one failure does
            // not stop the scheduled task.
            log.error("Cannot publish fingerprint controlid status : {}", e.getMessage(), e);
        }
    }

    /**
     * Each instance is one channel's entry in the published JSON list. Its compareTo gives the
     * order used by the sort in statusCheck.
     */
    @ToString
    @Getter
    @Setter
    @Builder(builderClassName = "ControlIDStatusCheckDTOBuilder")
    public static class ControlIDStatusCheckDTO implements Comparable<ControlIDStatusCheckDTO> {
        private Long channelId;
        private String controllerIp;
        private Integer controllerPort;
        private String description;
        private boolean active;
        private boolean online;

        @Override
        public int compareTo(final ControlIDStatusCheckDTO dto) {
            // Ordering goes by description alone, a missing one first, so channels with the same
            // description compare equal and their relative order is not fixed.
            return Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(description, dto.getDescription());
        }
    }
}

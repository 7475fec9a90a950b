/*
 * Shared engine plumbing for recognition implementations. recognitionResult builds a reply topic
 * and calls subscribe. subscribe registers a listener that stores one message and releases a
 * latch. future runs a task that waits up to three seconds, unsubscribes, parses the stored
 * message into ControlIDResponseData or null, and clears the topic. request is an HTTP alternative
 * to MQTT that posts to the engine URL from the settings. defineAction maps the controller type,
 * direction and reader to the actions the device should run.
 */
package br.com.britetia.integration.common.controlid.module.service;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.service.config.ConfigRequest;
import br.com.britetia.integration.common.controlid.module.service.dto.ActionDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ControlIDRecognitionDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ControlIDResponseData;
import br.com.britetia.integration.common.controlid.module.service.dto.IdentificationRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.RecognitionResultDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SettingDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SystemInfoDTO;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public interface RecognitionService {

    /**
     * Interface fields are implicitly static and final, so every implementation shares this
     * logger.
     */
    Logger log = LoggerFactory.getLogger(RecognitionService.class);

    boolean shouldRun(SystemInfoDTO.ControlIDType controlIDType);

    /**
     * Expected to always return a result object, even on failure. AbstractRecognationService does
     * this by catching every exception.
     */
    RecognitionResultDTO recognition(IdentificationRequestDTO identificationRequestDTO, String ip);

    /**
     * Each call creates its own latch and message holder, so concurrent recognitions on different
     * topics do not share state.
     */
    default Future<ControlIDResponseData> subscribe(final IMqttClient mqttClient, String responseTopic, final ObjectMapper objectMapper, final ExecutorService executor) {

        // A count of one means the first arriving message, or a subscribe failure, releases the
        // waiting task.
        final CountDownLatch latch = new CountDownLatch(1);

        final AtomicReference<MqttMessage> atomicMessage = new AtomicReference<>();

        log.debug("subscribing to {}", responseTopic);
        try {
            // Any later message on the topic before unsubscribe overwrites the stored one, because
            // set replaces the value.
            mqttClient.subscribe(responseTopic, new IMqttMessageListener() {
                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    atomicMessage.set(message);
                    latch.countDown();
                }
            });
        } catch (final MqttException e) {
            // Releases the latch on failure so the task does not wait the full three seconds. With
            // no message stored, the future yields null.
            latch.countDown();
            log.error("Cannot subscribe mqtt response topic : responseTopic={}", responseTopic, e);
        }

        // The returned future completes with a value that may be null. Callers must handle a null
        // result.
        return future(mqttClient, responseTopic, objectMapper, atomicMessage, latch, executor);
    }

    default Future<ControlIDResponseData> future(final IMqttClient mqttClient, String responseTopic, final ObjectMapper objectMapper,
                                          final AtomicReference<MqttMessage> atomicMessage, final CountDownLatch latch, final ExecutorService executor) {

        return executor.submit(new Callable<ControlIDResponseData>() {
            @Override
            public ControlIDResponseData call() throws Exception {
                // The boolean result of await is not checked, so a timeout simply goes on with
                // whatever message is stored, usually none.
                latch.await(3000L, TimeUnit.MILLISECONDS);
                try {
                    // Unsubscribing comes before reading, so no late message changes the value
                    // after this point. A failure here is logged and does not stop the task.
                    mqttClient.unsubscribe(responseTopic);
                    log.debug("unsub topic {}", responseTopic);
                } catch (Exception e) {
                    log.error("could not unsubscribe {}, because of {}", responseTopic, e.getMessage());
                }
                final MqttMessage message = atomicMessage.get();

                ControlIDResponseData readValue = null;
                // No message within the wait gives null instead of an exception. A payload that
                // cannot be parsed throws from get().
                if (message != null) {
                    readValue = objectMapper.readValue(message.getPayload(), ControlIDResponseData.class);
                }
                log.debug("readValue {}", readValue);

                // Publishes an empty retained message with QoS 0. Under MQTT this clears any
                // retained message on the topic, so a later subscriber does not receive this
                // reply. A failure here makes the future fail.
                mqttClient.publish(responseTopic, new byte[] {}, 0, true);

                return readValue;
            }
        });
    }

    /**
     * Synchronous HTTP form of the engine call. It returns the response body, or null when the
     * request fails for any reason.
     */
    default ControlIDResponseData request(final ControlIDRecognitionDTO controlIDRecognitionDTO, final ApplicationProperties applicationProperties,
                                          final ObjectMapper objectMapper, final ExecutorService executor,
                                          final RestTemplate restTemplate, final SettingDTO settingDTO) {

        // Joins the base URL from the stored settings with the engine path from the application
        // properties. fromHttpUrl throws if the base is not a valid http(s) URL, and that
        // exception is not caught here.
        final String uri = UriComponentsBuilder
            .fromHttpUrl(settingDTO.getKeyAccessUrl())
            .path(applicationProperties.getControlid().getEndpoint().getKeyAccessEngine())
            .build()
            .toString();

        log.debug("service engine on {}", uri);

        ResponseEntity<ControlIDResponseData> responseEntity = null;
        final HttpEntity<ControlIDRecognitionDTO> httpEntity =  new HttpEntity<>(controlIDRecognitionDTO);

        try {
            // HttpClientErrorException covers 4xx responses and is logged with its status. Any
            // other failure is logged with its stack trace.
            responseEntity = restTemplate.postForEntity(uri, httpEntity, ControlIDResponseData.class);
            log.debug("Engine action request Code Return: statusCode={}, uri={}", responseEntity.getStatusCode(), uri);
        } catch (final HttpClientErrorException e) {
            log.error("Engine action request failed: statusCode={}, uri={}", e.getStatusCode(), uri);
        } catch (final Exception e) {
            log.error("Engine action request failed: uri={}", uri, e);
        }

        return responseEntity == null ? null : responseEntity.getBody();
    }

    default Future<ControlIDResponseData> recognitionResult(final IMqttClient mqttClient, final ObjectMapper objectMapper, final ExecutorService executor, final String controllerIp, final String personId, final String systemCallbackResponseTopic) {

        final String topic = String.format(systemCallbackResponseTopic, controllerIp, personId);
        return subscribe(mqttClient, topic, objectMapper, executor);
    }

    /**
     * Reads the parameter list from the controller type and returns one action, or two for the
     * non-IDBox default. The chosen index must exist in that type's parameters array.
     */
    default List<ActionDTO> defineAction(ConfigRequest configRequest, ControlIDResponseData result, Integer reader) {
        List<ActionDTO> actionList = new ArrayList<>();
        final SystemInfoDTO.ControlIDType controlIDType = configRequest.getControlIDType();

        // For CATRA, every direction value, including a missing one, selects the third parameter
        // (index 2).
        if (SystemInfoDTO.ControlIDType.CATRA.equals(controlIDType)) {

            if ("DIRECT".equals(result.getDirection())) {

                actionList = Arrays.asList(
                    ActionDTO.builder()
                        .action(controlIDType.getAction())
                        .parameters(controlIDType.getParameters()[2])
                        .build()
                );
            } else if ("INVERT".equals(result.getDirection())) {

                actionList = Arrays.asList(
                    ActionDTO.builder()
                        .action(controlIDType.getAction())
                        .parameters(controlIDType.getParameters()[2])
                        .build()
                );
            } else {
                //Default
                actionList = Arrays.asList(
                    ActionDTO.builder()
                        .action(controlIDType.getAction())
                        .parameters(controlIDType.getParameters()[2])
                        .build()
                );
            }
        } else if (SystemInfoDTO.ControlIDType.SECBOX.equals(controlIDType)) {
            // SECBOX and IDFACE both use the first parameter.
            actionList = Arrays.asList(
                ActionDTO.builder()
                    .action(controlIDType.getAction())
                    .parameters(controlIDType.getParameters()[0])
                    .build()
            );
        } else if (SystemInfoDTO.ControlIDType.IDFACE.equals(controlIDType)) {
            actionList = Arrays.asList(
                ActionDTO.builder()
                    .action(controlIDType.getAction())
                    .parameters(controlIDType.getParameters()[0])
                    .build()
            );
        } else {
            // For IDBox the reader number is the index. For example, reader 1 selects
            // parameters[1], so the array must hold an entry for every reader the device reports.
            if (configRequest.isIDBox()) {
                actionList = Arrays.asList(
                    ActionDTO.builder()
                        .action(controlIDType.getAction())
                        .parameters(controlIDType.getParameters()[reader])
                        .build()
                );
            } else {
                // Without IDBox, two actions are returned, using the first and second parameters
                // in that order.
                actionList = Arrays.asList(
                    ActionDTO.builder()
                        .action(controlIDType.getAction())
                        .parameters(controlIDType.getParameters()[0])
                        .build(),
                    ActionDTO.builder()
                        .action(controlIDType.getAction())
                        .parameters(controlIDType.getParameters()[1])
                        .build()
                );
            }
        }
        // The list from Arrays.asList is fixed-size, so callers cannot add or remove actions.
        return actionList;
    }
}

/*
 * Turns a reader identification event into the reply for that reader, by asking a rule engine over
 * MQTT and waiting for its answer. recognition looks up the controller config by IP and follows
 * one of three paths: an unidentified user (id 0) is sent as key access id "0@0", an unknown
 * controller gets a disabled reply, and a known user is loaded from the controller before being
 * sent. On the two engine paths, the reply topic is subscribed through the inherited
 * recognitionResult before the request is published, and the future is then awaited. Subclasses
 * supply both topics and may adjust each outgoing request through customize. Any exception ends in
 * a generic NAO_IDENTIFICADO reply.
 */
package br.com.britetia.integration.common.controlid.module.service;

import br.com.britetia.integration.common.controlid.module.channel.ChannelMap;
import br.com.britetia.integration.common.controlid.module.enumerator.ControlIDEventType;
import br.com.britetia.integration.common.controlid.module.enumerator.IdentifierId;
import br.com.britetia.integration.common.controlid.module.service.client.ObjectService;
import br.com.britetia.integration.common.controlid.module.service.config.ConfigRequest;
import br.com.britetia.integration.common.controlid.module.service.dto.ActionDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ControlIDRecognitionDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ControlIDResponseData;
import br.com.britetia.integration.common.controlid.module.service.dto.IdentificationRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.LoadUserDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.RecognitionResultDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.RecognitionResultDetailDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.UserDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.UserValuesDTO;
import br.com.britetia.integration.common.controlid.module.service.helper.ControlIDHelper;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Instant;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;

public abstract class AbstractRecognationService implements RecognitionService {

    private static final Logger log = LoggerFactory.getLogger(AbstractRecognationService.class);

    /**
     * Maps a controller IP to its ConfigRequest. An IP with no entry is answered as a disabled
     * controller.
     */
    private final ChannelMap channels;
    private final ServerResponseService serverResponseService;
    private final ObjectMapper objectMapper;
    /**
     * Runs the tasks that wait for the engine reply, so each recognition needs a free thread here
     * while it blocks on the future.
     */
    private final ExecutorService executor;
    /**
     * One client serves both the reply subscription and the request publish.
     */
    private final IMqttClient mqttClient;
    private final ObjectService objectService;

    public AbstractRecognationService(
        ChannelMap channels,
        ServerResponseService serverResponseService,
        ObjectMapper objectMapper, ExecutorService executor,
        IMqttClient mqttClient, ObjectService objectService) {
        this.channels = channels;
        this.serverResponseService = serverResponseService;
        this.objectMapper = objectMapper;
        this.executor = executor;
        this.mqttClient = mqttClient;
        this.objectService = objectService;
    }

    /**
     * Topic the request is published to.
     */
    public abstract String getSystemCallbackTopic();

    /**
     * Format template for the reply topic. recognitionResult fills it with the controller IP first
     * and the person id second.
     */
    public abstract String getSystemCallbackResponseTopic();

    /**
     * Called after the shared fields are set and before build, so an implementation can add fields
     * or overwrite them.
     */
    public abstract void customize(ControlIDRecognitionDTO.ControlIDRecognitionDTOBuilder builder, IdentificationRequestDTO identificationRequestDTO, ConfigRequest configDTO);

    /**
     * Blocks the caller until the engine replies or the wait in future gives up, which is about
     * three seconds. The elapsed time is logged in every case.
     */
    @Override
    public RecognitionResultDTO recognition(
        IdentificationRequestDTO identificationRequestDTO
        , String ip
    ) {
        final long init = System.currentTimeMillis();

        RecognitionResultDetailDTO resultDetailDTO = null;

        try {

            final Long userID = identificationRequestDTO.getUser_id();
            // The converted card value is logged next to the raw one. It is skipped when there is
            // no card, because conversion is only done on a non-null value.
            log.warn("found identifier id/card value/card/user id: {}/{}/{}/{}"
                , identificationRequestDTO.getIdentifier_id()
                , identificationRequestDTO.getCard_value()
                , identificationRequestDTO.getCard_value() == null ? null : ControlIDHelper.convertFromAPICardValueToKeyAccessCardValue(identificationRequestDTO.getCard_value())
                , identificationRequestDTO.getUser_id()
            );

            // The request's source IP is the key, so the config must be registered under the same
            // IP string the caller passes.
            final ConfigRequest configRequestDTO = this.channels.getAllChannelMap().get(ip);
            // The known-controller check comes first. A zero user id with no config falls through
            // to the disabled branch.
            if (identificationRequestDTO.getUser_id() == 0 && configRequestDTO != null) {
                log.debug("user not found");
                // "0@0" makes the person id "0", which matches the personId used for the reply
                // topic below.
                final ControlIDRecognitionDTO.ControlIDRecognitionDTOBuilder builder = ControlIDRecognitionDTO.builder()
                    .controllerIp(configRequestDTO.getControllerIp())
                    .keyAccessId("0@0")
                    .epochSecond(Instant.now().getEpochSecond())
                    .identifier(identificationRequestDTO.getCard_value() == null ? null : ControlIDHelper.convertFromAPICardValueToKeyAccessCardValue(identificationRequestDTO.getCard_value()))
                    .reader(IdentifierId.fromIdentifierId(identificationRequestDTO.getIdentifier_id()).reader());

                this.customize(builder, identificationRequestDTO, configRequestDTO);
                final ControlIDRecognitionDTO controlIDRecognitionDTO = builder.build();

                ControlIDResponseData result = null;
                final String personId = "0";

                log.debug("send id to KA rule engine {}", getSystemCallbackTopic());
                // Subscribing before publishing means a reply that arrives right after the publish
                // is not missed.
                final Future<ControlIDResponseData> recognitionResult = this.recognitionResult(mqttClient, objectMapper, executor, configRequestDTO.getControllerIp(), personId, getSystemCallbackResponseTopic());

                final MqttMessage message = new MqttMessage();
                try {
                    // A publish failure is only logged. The future still waits, and with no reply
                    // it yields null, so the result below cannot be read and the TIMEOUT reply is
                    // used.
                    message.setPayload(objectMapper.writeValueAsBytes(controlIDRecognitionDTO));
                    this.mqttClient.publish(getSystemCallbackTopic(), message);
                    log.debug("Publish keyaccess system callback : dto={}, topic={}", controlIDRecognitionDTO, getSystemCallbackTopic());
                } catch (final Exception e) {
                    log.error("Cannot publish keyaccess system callback : dto={}, topic={}", controlIDRecognitionDTO, getSystemCallbackTopic(), e);
                }

                try {
                    // A null result from a timed-out wait makes result.getAccessCodeType() throw,
                    // so this try covers that case as well as failures in get.
                    result = recognitionResult.get();
                    log.debug("mount message back to reader {}", result);
                    // The event code comes from the engine's access code type, and the display
                    // text comes from the engine. The user fields are fixed because no user was
                    // identified.
                    resultDetailDTO = RecognitionResultDetailDTO.builder()
                        .event(serverResponseService.get(result.getAccessCodeType()).getCode())
                        .message(result.getDisplayText())
                        .portal_id(identificationRequestDTO.getPortal_id())
                        .user_id(0L)
                        .user_image(false)
                        .user_image_hash("")
                        .user_name("DESCULPE")
                        .build();
                } catch (final Exception e) {
                    // Reached when the wait fails or yields nothing. The TIMEOUT event is looked
                    // up through serverResponseService so it is mapped like any engine code.
                    resultDetailDTO = RecognitionResultDetailDTO.builder()
                        .event(this.serverResponseService.get(ControlIDEventType.TIMEOUT.getCode()).getCode())
                        .message("ERRO DE IDENTIFICAÇÃO")
                        .portal_id(identificationRequestDTO.getPortal_id())
                        .user_id(0L)
                        .user_image(false)
                        .user_image_hash("")
                        .user_name("DESCULPE")
                        .build();

                    log.error("Cannot wait for response from keyaccess system : dto={}", controlIDRecognitionDTO, e);
                }

            } else if (configRequestDTO == null) {
                log.debug("mount message back to reader");

                // No engine call is made when the controller is not configured.
                resultDetailDTO = RecognitionResultDetailDTO.disabledController(identificationRequestDTO.getPortal_id());
            } else {
                // Loads the user record from the controller by id, so the name and registration
                // can be sent to the engine.
                final LoadUserDTO loadUserDTO = new LoadUserDTO();
                loadUserDTO.setWhere(identificationRequestDTO.getUser_id());

                final ResponseEntity<?> loadObject = objectService.loadObject(configRequestDTO.getControladoraDTO(), loadUserDTO, UserDTO.class);
                // The body is read back by its toString form. A missing body, or an empty users
                // list on the next line, throws and ends in the outer catch.
                final UserDTO userDTO = objectMapper.readValue(loadObject.getBody().toString(), UserDTO.class);
                final UserValuesDTO userValuesDTO = userDTO.getUsers().get(0);
                final String userName = userValuesDTO.getName();

                final ControlIDRecognitionDTO.ControlIDRecognitionDTOBuilder builder = ControlIDRecognitionDTO.builder()
                    .controllerIp(configRequestDTO.getControllerIp())
                    .keyAccessId(userValuesDTO.getRegistration())
                    .epochSecond(Instant.now().getEpochSecond())
                    .identifier(identificationRequestDTO.getCard_value() == null ? null : ControlIDHelper.convertFromAPICardValueToKeyAccessCardValue(identificationRequestDTO.getCard_value()))
                    .reader(IdentifierId.fromIdentifierId(identificationRequestDTO.getIdentifier_id()).reader());

                this.customize(builder, identificationRequestDTO, configRequestDTO);
                final ControlIDRecognitionDTO controlIDRecognitionDTO = builder.build();

                // The registration is expected as "person@suffix". For example "123@4" gives
                // person id "123", which becomes part of the reply topic.
                final String personId = userValuesDTO.getRegistration().split("@")[0];
                ControlIDResponseData result = null;

                log.debug("send id to KA rule engine {}", getSystemCallbackTopic());
                final Future<ControlIDResponseData> recognitionResult = this.recognitionResult(mqttClient, objectMapper, executor, configRequestDTO.getControllerIp(), personId, getSystemCallbackResponseTopic());

                final MqttMessage message = new MqttMessage();
                try {
                    message.setPayload(objectMapper.writeValueAsBytes(controlIDRecognitionDTO));
                    this.mqttClient.publish(getSystemCallbackTopic(), message);
                    log.debug("Publish keyaccess system callback : dto={}, topic={}", controlIDRecognitionDTO, getSystemCallbackTopic());
                } catch (final Exception e) {
                    log.error("Cannot publish keyaccess system callback : dto={}, topic={}", controlIDRecognitionDTO, getSystemCallbackTopic(), e);
                }

                try {
                    // A failure here is only logged and result stays null. Reading its access code
                    // type below then throws into the outer catch.
                    result = recognitionResult.get();
                } catch (final Exception e) {
                    log.error("Cannot wait for response from keyaccess system : result={}, dto={}", result, controlIDRecognitionDTO, e);

                }

                log.debug("mount message back to reader : {}", result);
                // Only an ACESSO_AUTORIZADO mapping attaches device actions. Any other mapped
                // event gets a reply without actions.
                if (ControlIDEventType.ACESSO_AUTORIZADO.equals(this.serverResponseService.get(result.getAccessCodeType()))) {

                    // The reader number from the identifier id is used by defineAction as a
                    // parameter index for some controller types.
                    final int reader = IdentifierId.fromIdentifierId(identificationRequestDTO.getIdentifier_id()).reader();
                    final List<ActionDTO> actionList = this.defineAction(configRequestDTO, result, reader);

                    resultDetailDTO = RecognitionResultDetailDTO.builder()
                        .actions(actionList)
                        .event(this.serverResponseService.get(result.getAccessCodeType()).getCode())
                        .message(result.getDisplayText())
                        .portal_id(identificationRequestDTO.getPortal_id())
                        .user_id(userID)
                        .user_image(identificationRequestDTO.getUser_has_image() == 1)
                        .user_image_hash("")
                        .user_name(userName)
                        .build();
                } else {
                    log.debug("user not found");
                    // The reply keeps the user's id and name but has no actions, so the device
                    // does not act.
                    resultDetailDTO = RecognitionResultDetailDTO.builder()
                        .event(this.serverResponseService.get(result.getAccessCodeType()).getCode())
                        .message(result.getDisplayText())
                        .portal_id(identificationRequestDTO.getPortal_id())
                        .user_id(userID)
                        .user_image(identificationRequestDTO.getUser_has_image() == 1)
                        .user_image_hash("")
                        .user_name(userName)
                        .build();
                }
            }
        } catch (final Exception e) {
            // Catches any failure on the paths above, including a missing config field, a failed
            // user load or a null engine result.
            resultDetailDTO = RecognitionResultDetailDTO.builder()
                .event(this.serverResponseService.get(ControlIDEventType.NAO_IDENTIFICADO.getCode()).getCode())
                .message("ERRO DE IDENTIFICAÇÃO")
                .portal_id(identificationRequestDTO.getPortal_id())
                .user_id(0L)
                .user_image(identificationRequestDTO.getUser_has_image() == 1)
                .user_image_hash("")
                .user_name("DESCULPE")
                .build();

            log.error("It wasn't possible to validate identification request : controllerIp={}, dto={}", ip, identificationRequestDTO, e);
        } finally {
            log.info("Recognition execution : time={}ms", System.currentTimeMillis() - init);
        }

        // resultDetailDTO is set on every path that reaches here, either by a branch or by the
        // catch.
        return RecognitionResultDTO.builder()
            .result(resultDetailDTO)
            .build();
    }
}

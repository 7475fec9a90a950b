/*
 * Provides the iDBox variant of recognition handling on top of the shared abstract recognition
 * service. The constructor passes the channel map, server-response service, JSON mapper, executor,
 * MQTT client and object client to the superclass. It keeps only the application properties for
 * itself. `shouldRun` decides whether this variant applies to a device type. The two topic getters
 * give the MQTT topic names for system callbacks and their responses. `customize` is the hook for
 * changing the recognition DTO builder.
 */
package br.com.britetia.integration.idbox.controlid.module.service.impl;

import br.com.britetia.integration.common.controlid.module.channel.ChannelMap;
import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.service.AbstractRecognationService;
import br.com.britetia.integration.common.controlid.module.service.RecognitionService;
import br.com.britetia.integration.common.controlid.module.service.ServerResponseService;
import br.com.britetia.integration.common.controlid.module.service.client.ObjectService;
import br.com.britetia.integration.common.controlid.module.service.config.ConfigRequest;
import br.com.britetia.integration.common.controlid.module.service.dto.ControlIDRecognitionDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.IdentificationRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SystemInfoDTO;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.ExecutorService;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class IDBoxRecognitionService extends AbstractRecognationService implements RecognitionService {
    private final static Logger log = LoggerFactory.getLogger(IDBoxRecognitionService.class);
    /**
     * Read only by the two topic getters, on each call, so they return whatever the properties
     * hold at that moment.
     */
    private final ApplicationProperties applicationProperties;

    public IDBoxRecognitionService(ObjectMapper objectMapper, ApplicationProperties applicationProperties, ExecutorService executor, ObjectService objectService, ChannelMap channelMap,
                                   ServerResponseService serverResponseService, IMqttClient mqttClient) {
        super(channelMap, serverResponseService, objectMapper, executor, mqttClient, objectService);
        this.applicationProperties = applicationProperties;
        log.info("Configuring iDBox recognition service");
    }

    @Override
    public boolean shouldRun(final SystemInfoDTO.ControlIDType controlIDType) {
        // The check is called on the IDBOX constant, so a null device type simply gives false.
        return SystemInfoDTO.ControlIDType.IDBOX.equals(controlIDType);
    }

    @Override
    public String getSystemCallbackTopic() {
        // Taken from the fingerprint group of the topic settings in application properties.
        return applicationProperties.getTopic().getFingerprint().getSystemCallback();
    }

    @Override
    public String getSystemCallbackResponseTopic() {
        // Comes from the same fingerprint group as the callback topic, under the response key.
        return applicationProperties.getTopic().getFingerprint().getSystemCallbackResponse();
    }

    /**
     * Makes no change to the builder, so for iDBox the recognition DTO holds only values set by
     * other code.
     */
    @Override
    public void customize(ControlIDRecognitionDTO.ControlIDRecognitionDTOBuilder builder,
                          IdentificationRequestDTO identificationRequestDTO,
                          ConfigRequest configRequest) {
        // implemente customização se necessário
    }
}

/*
 * Adapts the shared recognition flow to iDFace devices. `shouldRun` selects this service for the
 * IDFACE device type. The two topic getters read the facial system-callback topics from
 * application properties. `customize` stamps device identity onto each recognition built by the
 * base class. All MQTT, executor and channel handling stays in the base class, which receives
 * every collaborator except the properties.
 */
package br.com.britetia.integration.facial.controlid.module.service;

import br.com.britetia.integration.common.controlid.module.channel.ChannelMap;
import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.enumerator.ServerType;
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

/**
 * Service for facial recognition
 *
 */
@Service
public class FacialRecognationService extends AbstractRecognationService implements RecognitionService {

    private static final Logger log = LoggerFactory.getLogger(FacialRecognationService.class);

    /**
     * Kept only here, because the base constructor does not take it; the topic getters read from
     * it.
     */
    private final ApplicationProperties applicationProperties;

    public FacialRecognationService(ChannelMap channels,
                                    ServerResponseService serverResponseService,
                                    ApplicationProperties applicationProperties,
                                    ObjectMapper objectMapper,
                                    ExecutorService executor,
                                    IMqttClient mqttClient,
                                    ObjectService objectService) {
        super(channels, serverResponseService, objectMapper, executor, mqttClient, objectService);
        this.applicationProperties = applicationProperties;
        log.info("Configuring facial recognition service");
    }

    @Override
    public boolean shouldRun(SystemInfoDTO.ControlIDType controlIDType) {
        // Calling `equals` on the constant makes a null device type simply not match.
        return SystemInfoDTO.ControlIDType.IDFACE.equals(controlIDType);
    }

    @Override
    public String getSystemCallbackTopic() {
        // The getter chain is walked on every call, so a properties change seen by this object is
        // picked up without rebuilding the service.
        return applicationProperties.getTopic().getFacial().getSystemCallback();
    }

    /**
     * This is the response counterpart of the callback topic above; both come from the same facial
     * topic group.
     */
    @Override
    public String getSystemCallbackResponseTopic() {
        return applicationProperties.getTopic().getFacial().getSystemCallbackResponse();
    }

    @Override
    public void customize(ControlIDRecognitionDTO.ControlIDRecognitionDTOBuilder builder,
                          IdentificationRequestDTO identificationRequestDTO,
                          ConfigRequest configRequest) {

        // The screen token is the controller IP, the same value the screen listing in
        // `FacialScreenService` publishes. A recognition and a screen entry for one device
        // therefore carry matching tokens and channel ids.
        builder.channelId(configRequest.getChannelId())
               .screenToken(configRequest.getControllerIp())
               .serverType(ServerType.CONTROLID_IDFACE);

    }
}

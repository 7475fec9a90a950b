/*
 * Answers screen-list requests for facial devices. The listener takes a `FacialScreenRequestEvent`
 * and builds one screen payload per facial channel configuration held in the channel map. It then
 * publishes the result as a `FacialScreenResponseEvent` through the event publisher, so requester
 * and responder talk only through events.
 */
package br.com.britetia.integration.facial.controlid.module.service;

import br.com.britetia.integration.common.controlid.module.channel.ChannelMap;
import br.com.britetia.integration.common.controlid.module.enumerator.SourceEnum;
import br.com.britetia.integration.common.controlid.module.service.config.FacialConfigRequest;
import br.com.britetia.integration.common.controlid.module.service.dto.FacialScreenPayloadDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.FacialScreenRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.FacialScreenResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.impl.EventPublisher;
import br.com.britetia.integration.facial.controlid.module.event.FacialScreenRequestEvent;
import br.com.britetia.integration.facial.controlid.module.event.FacialScreenResponseEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class FacialScreenService {

    private final ChannelMap channelMap;
    private final EventPublisher eventPublisher;

    public FacialScreenService(ChannelMap channelMap, EventPublisher eventPublisher) {
        this.channelMap = channelMap;
        this.eventPublisher = eventPublisher;
    }

    /**
     * With Spring async support enabled, the listener body runs off the publishing thread, and the
     * response arrives later as a separate event rather than as a return value.
     */
    @Async
    @EventListener
    public void handler(FacialScreenRequestEvent event) {
        FacialScreenRequestDTO screenRequestDTO = event.getScreen();
        // The request's page and size are handed to `screenBroadcast` together with the event's
        // screen DTO, so a request without a screen DTO fails here with a null dereference.
        FacialScreenResponseDTO screenResponseDTO = screenBroadcast(screenRequestDTO.getPage(), screenRequestDTO.getSize());
        eventPublisher.postAsync(new FacialScreenResponseEvent(this, screenResponseDTO));
    }

    private FacialScreenResponseDTO screenBroadcast(Integer page, Integer size) {
        // Only `FacialConfigRequest` entries are read, and each map entry yields exactly one
        // payload.
        Map<String, FacialConfigRequest> configs = channelMap.getChannelMap(true, FacialConfigRequest.class);
        FacialScreenResponseDTO screenResponseDTO = new FacialScreenResponseDTO();
        if (!configs.isEmpty()) {
            List<FacialScreenPayloadDTO> screenPayloadDTOs = new ArrayList<>();
            configs.entrySet().forEach(config -> {
                // Channel id fills both `deviceId` and `channelId`, and the description fills both
                // `cameraName` and `name`. The status is always 1, and the source is the CONTROLID
                // enum name.
                FacialScreenPayloadDTO screenPayloadDTO = FacialScreenPayloadDTO.builder()
                        .cameraName(config.getValue().getDescription())
                        .screenToken(config.getValue().getControllerIp())
                        .deviceId(config.getValue().getChannelId())
                        .source(SourceEnum.CONTROLID.toString())
                        .status(1)
                        .channelId(config.getValue().getChannelId())
                        .name(config.getValue().getDescription())
                        .build();
                // The flag is set once per entry; since this branch runs only for a non-empty map,
                // it always ends true.
                screenResponseDTO.setSuccess(true);
                screenPayloadDTOs.add(screenPayloadDTO);
            });
            screenResponseDTO.setPayload(screenPayloadDTOs);
        } else {
            // With no configurations, the payload is never set, so consumers see `success` false
            // and whatever default the DTO holds for payload.
            screenResponseDTO.setSuccess(false);
        }

        return screenResponseDTO;
    }
}

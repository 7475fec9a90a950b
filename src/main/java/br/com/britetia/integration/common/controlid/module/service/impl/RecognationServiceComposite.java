/*
 * Primary RecognitionService that hands each recognition request to the first injected
 * RecognitionService accepting the controller's device type. Because of @Primary, injection points
 * asking for one RecognitionService get this composite. A controller IP that is not in the channel
 * map, or a device type that no service accepts, is answered as a disabled controller for the
 * request's portal.
 */
package br.com.britetia.integration.common.controlid.module.service.impl;

import br.com.britetia.integration.common.controlid.module.channel.ChannelMap;
import br.com.britetia.integration.common.controlid.module.service.RecognitionService;
import br.com.britetia.integration.common.controlid.module.service.config.ConfigRequest;
import br.com.britetia.integration.common.controlid.module.service.dto.IdentificationRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.RecognitionResultDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SystemInfoDTO;

import java.util.List;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
public class RecognationServiceComposite implements RecognitionService {
		
	private final ChannelMap channels;
    
    /**
     * The list order decides which service wins when more than one accepts a device type, because
     * findFirst stops at the first match.
     */
    private final List<RecognitionService> recognitionServices;
        
    public RecognationServiceComposite(ChannelMap channels,
			List<RecognitionService> recognitionServices) {
		this.channels = channels;
		this.recognitionServices = recognitionServices;
	}

	@Override
	public boolean shouldRun(SystemInfoDTO.ControlIDType controlIDType) {
		// Accepts every device type.
		return true;
	}

	@Override
	public RecognitionResultDTO recognition(final IdentificationRequestDTO identificationRequestDTO, final String ip) {
		// An unknown IP has no config, and is answered as a disabled controller.
		final ConfigRequest configRequest = channels.getAllChannelMap().get(ip);
		if (configRequest == null) {
			return RecognitionResultDTO.disabledController(identificationRequestDTO.getPortal_id());
		}
    	// Only the first matching service is called; the rest are never asked to recognize.
    	return recognitionServices.stream()
    			.filter(r-> {
    				boolean shouldRun = r.shouldRun(configRequest.getControlIDType());
    				log.debug("Recognition : controlIDType={}, shouldRun={}, dto={}", configRequest.getControlIDType(), shouldRun, identificationRequestDTO);
    				return shouldRun;
    			})
    			.findFirst()
    			.map(r-> r.recognition(identificationRequestDTO, ip))
    			.orElseGet(()-> RecognitionResultDTO.disabledController(identificationRequestDTO.getPortal_id()));
	}

}

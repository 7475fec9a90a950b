/*
 * Sends relay commands to a controller when a ControlIDHardwareSetRelayEvent arrives. The
 * controller entry is looked up in the channel map by the event's IP, one or two actions are built
 * from the entry's device type, and they are sent as a single remote action request through the
 * controller's connection data.
 */
package br.com.britetia.integration.common.controlid.module.service.impl;

import br.com.britetia.integration.common.controlid.module.channel.ChannelMap;
import br.com.britetia.integration.common.controlid.module.service.client.RemoteActionService;
import br.com.britetia.integration.common.controlid.module.service.config.ConfigRequest;
import br.com.britetia.integration.common.controlid.module.service.dto.ActionDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.RemoteActionDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SystemInfoDTO;
import br.com.britetia.integration.fingerprint.controlid.module.event.ControlIDHardwareSetRelayEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

@Service
public class RelayServiceImpl {
	
	private final RemoteActionService remoteActionService;
	private final ChannelMap channelMap;

	public RelayServiceImpl(RemoteActionService remoteActionService, ChannelMap channelMap) {
		this.remoteActionService = remoteActionService;
		this.channelMap = channelMap;
	}


	@EventListener
	public void on(ControlIDHardwareSetRelayEvent event) {
		// Looks the entry up in getChannelMap() by the controller IP carried in the event.
		ConfigRequest dto = channelMap.getChannelMap().get(event.getControlIDHardwareSetRelay().getControllerIp());
		ControladoraDTO controladoraDTO = dto.getControladoraDTO();
		List<ActionDTO> defineAction = defineAction(dto, event.getControlIDHardwareSetRelay().getReader());
		
		RemoteActionDTO remoteActionDTO = new RemoteActionDTO();
		remoteActionDTO.setActions(defineAction);
		
		remoteActionService.sendRemoteAction(controladoraDTO, remoteActionDTO);

	}

	/**
	 * Picks the index into the device type's parameters array. CATRA uses index 2, and SECBOX and
	 * IDFACE use index 0. An entry flagged as IDBox uses the reader number as the index, so reader
	 * 1 selects parameters[1]. Any other type sends two actions, with indices 0 and 1. The three
	 * type checks come first, so the IDBox flag is ignored for those types.
	 */
	private List<ActionDTO> defineAction(ConfigRequest configRequestDTO, Integer reader) {
		List<ActionDTO> actionList = new ArrayList<>();
		SystemInfoDTO.ControlIDType controlIDType = configRequestDTO.getControlIDType();
		if(controlIDType.equals(SystemInfoDTO.ControlIDType.CATRA)) {
			actionList = Arrays.asList(ActionDTO.builder().action(controlIDType.getAction()).parameters(controlIDType.getParameters()[2]).build());
		} else if(controlIDType.equals(SystemInfoDTO.ControlIDType.SECBOX)){
			actionList = Arrays.asList(ActionDTO.builder().action(controlIDType.getAction()).parameters(controlIDType.getParameters()[0]).build());
		} else if(controlIDType.equals(SystemInfoDTO.ControlIDType.IDFACE)) {
			actionList = Arrays.asList(ActionDTO.builder().action(controlIDType.getAction()).parameters(controlIDType.getParameters()[0]).build());
		} else if(configRequestDTO.isIDBox()) {
			//idbox com placa de acesso
			actionList = Arrays.asList(ActionDTO.builder().action(controlIDType.getAction()).parameters(controlIDType.getParameters()[reader]).build());
		} else  {
			actionList = Arrays.asList(ActionDTO.builder().action(controlIDType.getAction()).parameters(controlIDType.getParameters()[0]).build(),
					ActionDTO.builder().action(controlIDType.getAction()).parameters(controlIDType.getParameters()[1]).build());
		}
		return actionList;
	}
	

}

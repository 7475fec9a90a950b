/*
 * Application event pairing a system callback DTO with a ConfigRequest, so listeners receive both
 * in one object. Both fields are final with only getters, so they are fixed at construction.
 */
package br.com.britetia.integration.fingerprint.controlid.module.event;

import br.com.britetia.integration.common.controlid.module.service.config.ConfigRequest;
import br.com.britetia.integration.common.controlid.module.service.dto.ControlIDSystemCallbackDTO;

import org.springframework.context.ApplicationEvent;

import lombok.Getter;

@Getter
public class ControlIDSystemCallbackEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	private final ControlIDSystemCallbackDTO dto;
	
	private final ConfigRequest config;

	public ControlIDSystemCallbackEvent(Object source, ControlIDSystemCallbackDTO dto, ConfigRequest config) {
		super(source);
		this.dto = dto;
		this.config = config;
	}
}

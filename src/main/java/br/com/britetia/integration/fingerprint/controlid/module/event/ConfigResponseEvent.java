package br.com.britetia.integration.fingerprint.controlid.module.event;

import br.com.britetia.integration.common.controlid.module.service.dto.ConfigResponseDTO;

import org.springframework.context.ApplicationEvent;

import lombok.Data;

/**
 * Carries the login result of a set of controllers, after a config request or a forced login.
 */
@Data
public class ConfigResponseEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	private final ConfigResponseDTO config;

	public ConfigResponseEvent(Object source, ConfigResponseDTO config) {
		super(source);
		this.config = config;
	}

}

/*
 * Application event carrying the result of a user erase, with an optional topic for the reply.
 * Both fields are final with getters only.
 */
package br.com.britetia.integration.fingerprint.controlid.module.event;

import br.com.britetia.integration.common.controlid.module.service.dto.EraseUsersResponseDTO;

import org.springframework.context.ApplicationEvent;

import lombok.Getter;

@Getter
public class EraseUsersResponseEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	private final EraseUsersResponseDTO dto;

	private final String responseTopic;

	/**
	 * Delegates with a null responseTopic, so listeners must handle a missing topic when this
	 * constructor is used.
	 */
	public EraseUsersResponseEvent(Object source, EraseUsersResponseDTO dto) {
		this(source, dto, null);
	}

	public EraseUsersResponseEvent(Object source, EraseUsersResponseDTO dto, String responseTopic) {
		super(source);
		this.dto = dto;
		this.responseTopic = responseTopic;
	}

}

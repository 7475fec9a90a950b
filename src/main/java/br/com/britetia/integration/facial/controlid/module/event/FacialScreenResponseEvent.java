/*
 * Spring application event that carries a single screen response, the reply side of
 * FacialScreenRequestEvent. Lombok provides the getter and toString.
 */
package br.com.britetia.integration.facial.controlid.module.event;

import br.com.britetia.integration.common.controlid.module.service.dto.FacialScreenResponseDTO;

import lombok.Getter;
import lombok.ToString;

import org.springframework.context.ApplicationEvent;

@Getter
@ToString
public class FacialScreenResponseEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored by reference as passed to the constructor.
	 */
	private final FacialScreenResponseDTO screen;

	public FacialScreenResponseEvent(Object source, FacialScreenResponseDTO screen) {
		super(source);
		this.screen = screen;
	}
}

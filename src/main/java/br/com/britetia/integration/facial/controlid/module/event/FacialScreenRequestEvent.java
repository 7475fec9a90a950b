/*
 * Spring application event that carries a single screen request to its listeners. Lombok provides
 * the getter and toString for the payload.
 */
package br.com.britetia.integration.facial.controlid.module.event;

import br.com.britetia.integration.common.controlid.module.service.dto.FacialScreenRequestDTO;

import lombok.Getter;
import lombok.ToString;

import org.springframework.context.ApplicationEvent;

@Getter
@ToString
public class FacialScreenRequestEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored by reference as passed to the constructor.
	 */
	private final FacialScreenRequestDTO screen;

	public FacialScreenRequestEvent(Object source, FacialScreenRequestDTO screen) {
		super(source);
		this.screen = screen;
	}
}

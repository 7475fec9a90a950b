/*
 * Spring application event that carries a status-check result wrapped in a
 * FacialStatusCheckWrapperDTO to its listeners. Lombok provides the getter and toString.
 */
package br.com.britetia.integration.facial.controlid.module.event;

import br.com.britetia.integration.common.controlid.module.service.dto.FacialStatusCheckWrapperDTO;

import lombok.Getter;
import lombok.ToString;

import org.springframework.context.ApplicationEvent;

@Getter
@ToString
public class FacialStatusCheckResponseEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored by reference as passed to the constructor.
	 */
	private final FacialStatusCheckWrapperDTO wrapper;

	public FacialStatusCheckResponseEvent(Object source, FacialStatusCheckWrapperDTO wrapper) {
		super(source);
		this.wrapper = wrapper;
	}
}

/*
 * Spring application event that carries a single photo-check result, the reply side of
 * FacialPhotoCheckRequestEvent. Lombok provides the getter and toString.
 */
package br.com.britetia.integration.facial.controlid.module.event;

import br.com.britetia.integration.common.controlid.module.service.dto.FacialPhotoCheckResponseDTO;

import lombok.Getter;
import lombok.ToString;

import org.springframework.context.ApplicationEvent;

@Getter
@ToString
public class FacialPhotoCheckResponseEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored by reference as passed to the constructor.
	 */
	private final FacialPhotoCheckResponseDTO dto;

	public FacialPhotoCheckResponseEvent(Object source, FacialPhotoCheckResponseDTO dto) {
		super(source);
		this.dto = dto;
	}
}

package br.com.britetia.integration.facial.controlid.module.event;

import br.com.britetia.integration.common.controlid.module.service.dto.FacialPhotoCheckRequestDTO;

import org.springframework.context.ApplicationEvent;

/**
 * Application event carrying one photo-check request; the DTO may be null and is stored as given.
 */
public class FacialPhotoCheckRequestEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	private final FacialPhotoCheckRequestDTO dto;

	public FacialPhotoCheckRequestEvent(Object source, FacialPhotoCheckRequestDTO dto) {
		super(source);
		this.dto = dto;
	}

	@Override
	public String toString() {
		return "FacialPhotoCheckRequestEvent(dto=" + this.getDto() + ")";
	}

	public FacialPhotoCheckRequestDTO getDto() {
		return this.dto;
	}

}

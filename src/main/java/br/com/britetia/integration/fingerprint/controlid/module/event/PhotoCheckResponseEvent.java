/*
 * Spring application event wrapping a PhotoCheckResponseDTO for listeners.
 */
package br.com.britetia.integration.fingerprint.controlid.module.event;

import br.com.britetia.integration.common.controlid.module.service.dto.PhotoCheckResponseDTO;

import lombok.Getter;

import org.springframework.context.ApplicationEvent;

/**
 * Only getters are generated and the field is final, so the response reference is fixed at
 * construction; equality is by object identity.
 */
@Getter
public class PhotoCheckResponseEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1L;

    private final PhotoCheckResponseDTO photoCheckResponse;

    public PhotoCheckResponseEvent(Object source, PhotoCheckResponseDTO photoCheckResponse) {
        super(source);
        this.photoCheckResponse = photoCheckResponse;
    }
}

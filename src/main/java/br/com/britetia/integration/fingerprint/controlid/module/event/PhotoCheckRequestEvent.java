package br.com.britetia.integration.fingerprint.controlid.module.event;

import br.com.britetia.integration.common.controlid.module.service.dto.PhotoCheckRequestDTO;

import lombok.Getter;

import org.springframework.context.ApplicationEvent;

/**
 * Equality falls back to object identity.
 */
@Getter
public class PhotoCheckRequestEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1L;

    /**
     * Final, with a getter only, so the request reference cannot be replaced after
     * publishing.
     */
    private final PhotoCheckRequestDTO photoCheckRequest;

    public PhotoCheckRequestEvent(Object source, PhotoCheckRequestDTO photoCheckRequest) {
        super(source);
        this.photoCheckRequest = photoCheckRequest;
    }
}

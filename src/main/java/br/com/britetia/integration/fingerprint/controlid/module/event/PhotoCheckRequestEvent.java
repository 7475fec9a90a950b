package br.com.britetia.integration.fingerprint.controlid.module.event;

import br.com.britetia.integration.common.controlid.module.service.dto.PhotoCheckRequestDTO;

import org.springframework.context.ApplicationEvent;

/**
 * Plain ApplicationEvent without Lombok, so equality falls back to object identity.
 */
public class PhotoCheckRequestEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1L;

    /**
     * Final and exposed only through a getter, so the request reference cannot be replaced after
     * publishing.
     */
    private final PhotoCheckRequestDTO photoCheckRequest;

    public PhotoCheckRequestEvent(Object source, PhotoCheckRequestDTO photoCheckRequest) {
        super(source);
        this.photoCheckRequest = photoCheckRequest;
    }

    public PhotoCheckRequestDTO getPhotoCheckRequest() {
        return photoCheckRequest;
    }

}

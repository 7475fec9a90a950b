/*
 * Response event for a photo check, holding only the key access id kept by its parent DTO.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import br.com.britetia.integration.fingerprint.controlid.module.event.Event;

import lombok.ToString;

/**
 * callSuper adds the parent's fields to the printed text.
 */
@ToString(callSuper = true)
public class PhotoCheckResponseDTO extends ControlIDModuleResponseDTO implements Event {

    public PhotoCheckResponseDTO(String keyAccessId) {
        super(keyAccessId);
    }

}

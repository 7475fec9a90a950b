/*
 * A person-update response that is also an Event; the constructor passes keyAccessId to
 * ControlIDModuleResponseDTO, and toString includes the superclass fields.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import br.com.britetia.integration.fingerprint.controlid.module.event.Event;

import lombok.ToString;

@ToString(callSuper = true)
public class UpdatePersonResponseDTO extends ControlIDModuleResponseDTO implements Event {

    public UpdatePersonResponseDTO(String keyAccessId) {
        super(keyAccessId);
    }
}

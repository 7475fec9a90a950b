package br.com.britetia.integration.common.controlid.module.service.dto;

import br.com.britetia.integration.fingerprint.controlid.module.event.Event;

public class UpdatePersonResponseDTO extends ControlIDModuleResponseDTO implements Event {
    @Override
    public String toString() {
        return "UpdatePersonResponseDTO(super=" + super.toString() + ")";
    }

    public UpdatePersonResponseDTO(String keyAccessId) {
        super(keyAccessId);
    }
}

package br.com.britetia.integration.common.controlid.module.service.dto;

import br.com.britetia.integration.fingerprint.controlid.module.event.Event;

public class PhotoCheckResponseDTO extends ControlIDModuleResponseDTO implements Event {

    public PhotoCheckResponseDTO(String keyAccessId) {
        super(keyAccessId);
    }

    @Override
    public String toString() {
        // Names this type in logs while reusing the parent's output.
        return "PhotoCheckResponseDTO(super=" + super.toString() + ")";
    }
}

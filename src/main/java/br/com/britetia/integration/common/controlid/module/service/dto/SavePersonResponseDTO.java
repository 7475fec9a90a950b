/*
 * Module response built from a keyAccessId. It also implements Event, so it can be handled
 * wherever Event instances are accepted.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import br.com.britetia.integration.fingerprint.controlid.module.event.Event;

import lombok.ToString;

@ToString(callSuper = true)
public class SavePersonResponseDTO extends ControlIDModuleResponseDTO implements Event {

    public SavePersonResponseDTO(String keyAccessId) {
        super(keyAccessId);
    }
}

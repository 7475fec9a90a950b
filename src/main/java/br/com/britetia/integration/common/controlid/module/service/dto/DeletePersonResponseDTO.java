/*
 * Event announcing a completed person deletion for a key access id.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import br.com.britetia.integration.fingerprint.controlid.module.event.Event;
import lombok.ToString;

@ToString(callSuper = true)
public class DeletePersonResponseDTO extends ControlIDModuleResponseDTO implements Event {

    /**
     * The key access id is stored by the parent response class.
     */
    public DeletePersonResponseDTO(String keyAccessId) {
        super(keyAccessId);
    }
}

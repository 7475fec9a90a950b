/*
 * Declares one call that sends a MessageDTO for display to the device a ControladoraDTO describes,
 * returning the raw HTTP response.
 */
package br.com.britetia.integration.common.controlid.module.service.client;

import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.MessageDTO;

import org.springframework.http.ResponseEntity;

public interface ScreenMessageService {

    ResponseEntity<?> sendMessage(ControladoraDTO controladoraDTO, MessageDTO messageDTO);
}

/*
 * Declares the single buzzer call: it takes a ControladoraDTO for the target device and a
 * BuzzerDTO, and returns the HTTP response.
 */
package br.com.britetia.integration.common.controlid.module.service.client;

import br.com.britetia.integration.common.controlid.module.service.dto.BuzzerDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;

import org.springframework.http.ResponseEntity;

public interface BuzzerService {

    ResponseEntity<?> buzzerAction(ControladoraDTO controladoraDTO, BuzzerDTO buzzerDTO);
}

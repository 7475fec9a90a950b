/*
 * Declares one LED refresh call, aimed at the device a ControladoraDTO describes, returning the
 * raw HTTP response.
 */
package br.com.britetia.integration.common.controlid.module.service.client;

import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;

import org.springframework.http.ResponseEntity;

public interface LEDService {

    ResponseEntity<?> refreshLED(ControladoraDTO controladoraDTO);
}

/*
 * Declares one lookup that asks the device given by a ControladoraDTO for the state of one GPIO
 * number, returned as a GPIODTO.
 */
package br.com.britetia.integration.common.controlid.module.service.client;

import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.GPIODTO;

import org.springframework.http.ResponseEntity;

public interface GPIOService {

    ResponseEntity<GPIODTO> getGPIOState(ControladoraDTO controladoraDTO, Integer gpio);
}

/*
 * Declares one call that sends the time settings in a TimeDTO to the device a ControladoraDTO
 * describes.
 */
package br.com.britetia.integration.common.controlid.module.service.client;

import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.TimeDTO;

import org.springframework.http.ResponseEntity;

public interface TimeService {

    ResponseEntity<?> setTime(ControladoraDTO controladoraDTO, TimeDTO timeDTO);
}

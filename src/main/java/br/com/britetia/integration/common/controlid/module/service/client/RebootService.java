/*
 * Declares two restart calls for the device a ControladoraDTO describes: an ordinary reboot and a
 * reboot into recovery.
 */
package br.com.britetia.integration.common.controlid.module.service.client;

import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;

import org.springframework.http.ResponseEntity;

public interface RebootService {

    ResponseEntity<?> rebootRecovery(ControladoraDTO controladoraDTO);

    ResponseEntity<?> reboot(ControladoraDTO controladoraDTO);
}

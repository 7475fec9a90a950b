/*
 * Declares one call that sends a RemoteActionDTO to the device a ControladoraDTO describes, with
 * the response body typed as a Boolean.
 */
package br.com.britetia.integration.common.controlid.module.service.client;

import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.RemoteActionDTO;

import org.springframework.http.ResponseEntity;

public interface RemoteActionService {

    ResponseEntity<Boolean> sendRemoteAction(ControladoraDTO controladoraDTO, RemoteActionDTO remoteActionDTO);
}

/*
 * Declares one call that sends a RecognitionResultDetailDTO as a remote authorization to the
 * device a ControladoraDTO describes, returning the raw HTTP response.
 */
package br.com.britetia.integration.common.controlid.module.service.client;

import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.RecognitionResultDetailDTO;

import org.springframework.http.ResponseEntity;

public interface RemoteAuthorizationService {

    ResponseEntity<?> sendRemoteAuthorization(ControladoraDTO controladoraDTO, RecognitionResultDetailDTO recognitionResultDetailDTO);
}

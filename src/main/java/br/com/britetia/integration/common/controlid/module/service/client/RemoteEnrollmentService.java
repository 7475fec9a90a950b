/*
 * Declares the start and stop of remote enrollment on the device a ControladoraDTO describes.
 * Start takes a RemoteEnrollmentRequestDTO and yields a RemoteEnrollmentResponseDTO. Stop needs
 * only the device and returns an untyped response.
 */
package br.com.britetia.integration.common.controlid.module.service.client;

import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.RemoteEnrollmentRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.RemoteEnrollmentResponseDTO;

import org.springframework.http.ResponseEntity;

public interface RemoteEnrollmentService {

    ResponseEntity<RemoteEnrollmentResponseDTO> startRemoteEnrollment(ControladoraDTO controladoraDTO, RemoteEnrollmentRequestDTO remoteEnrollmentRequestDTO);

    ResponseEntity<?> stopRemoteEnrollment(ControladoraDTO controladoraDTO);
}

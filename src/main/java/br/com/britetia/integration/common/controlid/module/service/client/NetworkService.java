/*
 * Declares one call that sends the network settings in a NetworkDTO to the device a
 * ControladoraDTO describes.
 */
package br.com.britetia.integration.common.controlid.module.service.client;

import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.NetworkDTO;

import org.springframework.http.ResponseEntity;

public interface NetworkService {

    ResponseEntity<?> setNetwork(ControladoraDTO controladoraDTO, NetworkDTO networkDTO);
}

/*
 * Declares one call that reads system information from the device a ControladoraDTO describes,
 * with the response body typed as a SystemInfoDTO.
 */
package br.com.britetia.integration.common.controlid.module.service.client;

import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SystemInfoDTO;

import org.springframework.http.ResponseEntity;

public interface SystemInfoService {
    ResponseEntity<SystemInfoDTO> getSysInfo(ControladoraDTO controladoraDTO);
}

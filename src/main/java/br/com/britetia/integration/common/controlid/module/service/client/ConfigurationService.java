/*
 * Declares three configuration calls on the device a ControladoraDTO describes. One reads settings
 * using a free-form request object, one writes a SetConfigurationDTO, and one resets, with a flag
 * on keeping network information.
 */
package br.com.britetia.integration.common.controlid.module.service.client;

import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SetConfigurationDTO;

import org.springframework.http.ResponseEntity;

public interface ConfigurationService {

    ResponseEntity<?> getConfiguration(ControladoraDTO controladoraDTO, Object getconfigurationDTO);

    ResponseEntity<?> setConfiguration(ControladoraDTO controladoraDTO, SetConfigurationDTO setconfigurationDTO);

    ResponseEntity<?> resetConfiguration(ControladoraDTO controladoraDTO, Boolean keep_network_info);
}

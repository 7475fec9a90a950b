/*
 * Declares reading, writing and removing the logo on the device a ControladoraDTO describes; the
 * write takes the image as a boxed Byte array rather than primitive bytes.
 */
package br.com.britetia.integration.common.controlid.module.service.client;

import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;

import org.springframework.http.ResponseEntity;

public interface LogoService {

    ResponseEntity<?> getLogo(ControladoraDTO controladoraDTO);

    ResponseEntity<?> setLogo(ControladoraDTO controladoraDTO, Byte[] logo);

    ResponseEntity<?> destroyLogo(ControladoraDTO controladoraDTO);
}

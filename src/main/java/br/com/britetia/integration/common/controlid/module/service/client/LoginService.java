/*
 * Declares the session and credential calls for the device a ControladoraDTO describes. Login and
 * credential change take a LoginRequestDTO, and logout needs only the device. Session validation
 * returns a ValidateResponseDTO, and password hashing returns a HashPasswordDTO. The last two
 * calls remove admins and set a master code.
 */
package br.com.britetia.integration.common.controlid.module.service.client;

import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.HashPasswordDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.LoginRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ValidateResponseDTO;

import org.springframework.http.ResponseEntity;

public interface LoginService {
    ResponseEntity<?> login(ControladoraDTO controladoraDTO, LoginRequestDTO loginDTO);

    ResponseEntity<?> logout(ControladoraDTO controladoraDTO);

    ResponseEntity<ValidateResponseDTO> validateSession(ControladoraDTO controladoraDTO);

    ResponseEntity<?> changeLogin(ControladoraDTO controladoraDTO, LoginRequestDTO changeLoginDTO);

    ResponseEntity<HashPasswordDTO> getHashPassword(ControladoraDTO controladoraDTO, String password);

    ResponseEntity<?> deleteAdmins(ControladoraDTO controladoraDTO);

    ResponseEntity<?> changeMasterCode(ControladoraDTO controladoraDTO, String masterCode);
}

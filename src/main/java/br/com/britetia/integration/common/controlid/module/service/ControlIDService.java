package br.com.britetia.integration.common.controlid.module.service;

import br.com.britetia.integration.common.controlid.module.service.config.ConfigRequest;
import br.com.britetia.integration.common.controlid.module.service.dto.BiometryDto;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.DeletePersonControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.GetSubjectListControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.RecognizeControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SavePersonControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SavePersonRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.UpdatePersonControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.UpdatePersonRequestDTO;

/**
 * Operations against a Control iD controller for person, biometry and identifier management.
 */
public interface ControlIDService {

    boolean shouldRun(ConfigRequest request);

    RecognizeControlIDResponseDTO exists(BiometryDto biometryDto, ConfigRequest request);

    SavePersonControlIDResponseDTO save(SavePersonRequestDTO request, ConfigRequest configResponseDTO);

    GetSubjectListControlIDResponseDTO getUserList(String type, ControladoraDTO controladoraDTO, ConfigRequest configRequestDTO);

    DeletePersonControlIDResponseDTO delete(Integer type, ConfigRequest configRequestDTO);

    UpdatePersonControlIDResponseDTO update(UpdatePersonRequestDTO request, ConfigRequest configRequestDTO);

    void saveIdentifier(String command, ControladoraDTO controladoraDTO, Long userId, ConfigRequest configRequest);

    RecognizeControlIDResponseDTO exists(String command, Integer reader, BiometryDto biometryDTO, String role, ConfigRequest configRequestDTO);

    void saveIdentifier(String command, String keyaccessId, ControladoraDTO controladoraDTO, ConfigRequest configRequest);

    void deleteIdentifier(String authenticationKey, ControladoraDTO controladoraDTO, ConfigRequest identificationRequestDTO);
}

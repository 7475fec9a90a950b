/*
 * Declares the device-side operations an implementation offers for a controller. Each method
 * receives the controller's ConfigRequest. The operations cover a biometry check, saving,
 * updating, deleting and listing people, and saving or deleting identifiers. There are no bodies,
 * so the behaviour depends entirely on the implementing class.
 */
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

public interface ControlIDService {

    /**
     * Takes a ConfigRequest, unlike RecognitionService.shouldRun, which takes the controller type.
     */
    boolean shouldRun(ConfigRequest request);

    RecognizeControlIDResponseDTO exists(BiometryDto biometryDto, ConfigRequest request);

    SavePersonControlIDResponseDTO save(SavePersonRequestDTO request, ConfigRequest configResponseDTO);

    /**
     * Takes the key access id and the target ControladoraDTO, along with the config.
     */
    GetSubjectListControlIDResponseDTO getUserList(String keyAccessId, ControladoraDTO controladoraDTO, ConfigRequest configRequestDTO);

    /**
     * Identifies the person by an Integer id, not by a request DTO.
     */
    DeletePersonControlIDResponseDTO delete(Integer id, ConfigRequest configRequestDTO);

    UpdatePersonControlIDResponseDTO update(UpdatePersonRequestDTO request, ConfigRequest configRequestDTO);

    /**
     * This overload takes a Long user id. The other overload takes a String key access id placed
     * first.
     */
    void saveIdentifier(String identifier, ControladoraDTO controladoraDTO, Long userId, ConfigRequest configRequest);

    /**
     * Overload of exists that takes the device IP, the port and a key access id in addition to the
     * biometry and config.
     */
    RecognizeControlIDResponseDTO exists(String ip, Integer port, BiometryDto biometryDTO, String keyAccessId, ConfigRequest configRequestDTO);

    void saveIdentifier(String keyaccessId, String identifier, ControladoraDTO controladoraDTO, ConfigRequest configRequest);

    /**
     * Removes an identifier from the given controller. It takes no user id.
     */
    void deleteIdentifier(String identifier, ControladoraDTO controladoraDTO, ConfigRequest configRequest);
}

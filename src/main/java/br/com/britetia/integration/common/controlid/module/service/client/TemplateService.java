/*
 * Declares biometric template calls on the device a ControladoraDTO describes, each also carrying
 * a keyAccessId string. One extracts an ExtractedTemplateDTO from a BiometryDto. The other two
 * compare one or two raw byte-array templates and return a plain Boolean instead of an HTTP
 * response.
 */
package br.com.britetia.integration.common.controlid.module.service.client;

import br.com.britetia.integration.common.controlid.module.service.dto.BiometryDto;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ExtractedTemplateDTO;

import org.springframework.http.ResponseEntity;

public interface TemplateService {

    ResponseEntity<ExtractedTemplateDTO> getTemplate(ControladoraDTO controladoraDTO, BiometryDto biometryDto, String keyAccessId);

    Boolean matchTemplate(ControladoraDTO controladoraDTO, byte[] template, String keyAccessId);

    Boolean matchTemplates(ControladoraDTO controladoraDTO, byte[] template, byte[] template2, String keyAccessId);
}

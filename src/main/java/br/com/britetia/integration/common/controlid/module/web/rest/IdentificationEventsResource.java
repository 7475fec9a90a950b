/*
 * Receives identification events from devices: images, templates, cards, user id and password
 * pairs, and users the device has already identified. Each handler turns the query parameters into
 * an IdentificationRequestDTO using ObjectMapper.convertValue. Where applicable it attaches the
 * raw request body as the image or template. It then passes the DTO and the caller's remote
 * address to RecognitionService, whose result is returned as the 200 response body. The controller
 * is inactive under the mock profile and outside web applications.
 */
package br.com.britetia.integration.common.controlid.module.web.rest;

import br.com.britetia.integration.common.controlid.module.service.RecognitionService;
import br.com.britetia.integration.common.controlid.module.service.dto.IdentificationRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.RecognitionResultDTO;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Profile;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ConditionalOnWebApplication
@Profile("!mock")
public class IdentificationEventsResource {

    private final static Logger log = LoggerFactory.getLogger(IdentificationEventsResource.class);

    private final RecognitionService recognitionService;
    /**
     * Although the controller is a singleton, Spring injects a proxy for HttpServletRequest, so
     * getRemoteAddr reads the request currently being served.
     */
    private final HttpServletRequest request;
    private final ObjectMapper objectMapper;

    public IdentificationEventsResource(RecognitionService recognitionService, HttpServletRequest request, ObjectMapper objectMapper) {
        this.recognitionService = recognitionService;
        this.request = request;
        this.objectMapper = objectMapper;
    }

    @PostMapping(value = "/new_biometric_image.fcgi", produces = "application/json")
    public ResponseEntity<?> newBiometricImage(@RequestBody byte[] requestBody, @RequestParam Map<String, String> allRequestParams) {
        log.debug("EventAPI.newBiometricImage");
        // The body length is computed with a null check, so a missing body logs 0 instead of
        // failing in the log statement.
        log.debug("requestBodyLength = [" + (requestBody == null ? 0 : requestBody.length) + "], allRequestParams = [" + allRequestParams + "]");
        // If a parameter value cannot be coerced to its field type, convertValue throws
        // IllegalArgumentException and the request fails before recognition.
        IdentificationRequestDTO identificationRequestDTO = objectMapper.convertValue(allRequestParams, IdentificationRequestDTO.class);
        // The image bytes are attached after conversion because they come from the body, not the
        // parameter map.
        identificationRequestDTO.setImage(requestBody);
        log.debug("got image {}", identificationRequestDTO);
        RecognitionResultDTO recognition = recognitionService.recognition(identificationRequestDTO, request.getRemoteAddr());
        return ResponseEntity.ok(recognition);
    }

    @PostMapping("/new_biometric_template.fcgi")
    public ResponseEntity<?> newBiometricTemplate(@RequestBody byte[] requestBody, @RequestParam Map<String, String> allRequestParams) {
        log.debug("EventAPI.newBiometricTemplate");
        log.debug("requestBodyLength = [" + (requestBody == null ? 0 : requestBody.length) + "], allRequestParams = [" + allRequestParams + "]");
        IdentificationRequestDTO identificationRequestDTO = objectMapper.convertValue(allRequestParams, IdentificationRequestDTO.class);
        // Same flow as the image handler, except the body is stored as a template.
        identificationRequestDTO.setTemplate(requestBody);
        log.debug("got template {}", identificationRequestDTO);
        RecognitionResultDTO recognition = recognitionService.recognition(identificationRequestDTO, request.getRemoteAddr());
        return ResponseEntity.ok(recognition);
    }

    @PostMapping("/new_card.fcgi")
    public ResponseEntity<?> newCard(@RequestParam Map<String, String> allRequestParams) {
        log.debug("EventAPI.newCard");
        log.debug("allRequestParams = [" + allRequestParams + "]");
        // Card events carry no body; the card data comes only from the query parameters.
        IdentificationRequestDTO identificationRequestDTO = objectMapper.convertValue(allRequestParams, IdentificationRequestDTO.class);
        log.debug("got card {}", identificationRequestDTO);
        RecognitionResultDTO recognition = recognitionService.recognition(identificationRequestDTO, request.getRemoteAddr());
        return ResponseEntity.ok(recognition);
    }

    @PostMapping("/new_user_id_and_password.fcgi")
    public ResponseEntity<?> newUserIdAndPassword(@RequestParam Map<String, String> allRequestParams) {
        log.debug("EventAPI.newUserIdAndPassword");
        log.debug("allRequestParams = [" + allRequestParams + "]");
        // Identifier and password are likewise read only from the query parameters.
        IdentificationRequestDTO identificationRequestDTO = objectMapper.convertValue(allRequestParams, IdentificationRequestDTO.class);
        log.debug("got usr/psw {}", identificationRequestDTO);
        RecognitionResultDTO recognition = recognitionService.recognition(identificationRequestDTO, request.getRemoteAddr());
        return ResponseEntity.ok(recognition);
    }

    @PostMapping("/new_user_identified.fcgi")
    public ResponseEntity<?> newUserIdentified(@RequestParam Map<String, String> allRequestParams) {
        log.debug("IdentificationAPI.newUserIdentified");
        log.debug("allRequestParams = [" + allRequestParams + "]");
        IdentificationRequestDTO identificationRequestDTO = objectMapper.convertValue(allRequestParams, IdentificationRequestDTO.class);
        log.debug("got user {}", identificationRequestDTO);
        // A card_value of 0 is cleared to null so recognition sees no card: card_value=0 becomes
        // null, while card_value=123 is passed through unchanged.
        if (identificationRequestDTO.getCard_value().equals(0L)){
            identificationRequestDTO.setCard_value(null);
        }
        RecognitionResultDTO recognition = recognitionService.recognition(identificationRequestDTO, request.getRemoteAddr());
        return ResponseEntity.ok(recognition);
    }

}

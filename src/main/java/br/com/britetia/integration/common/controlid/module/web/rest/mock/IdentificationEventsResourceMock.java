/*
 * Serves mock HTTP endpoints that take device identification callbacks and answer with a
 * recognition result. Each handler maps every request parameter into an IdentificationRequestDTO
 * through Jackson and attaches the raw body as image or template where the endpoint carries one.
 * It then passes the DTO and a caller address to RecognitionService and returns the result as 200
 * OK. No state is kept between calls.
 */
package br.com.britetia.integration.common.controlid.module.web.rest.mock;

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

/**
 * Registered only in a web application with the mock profile active, so these paths do not exist
 * otherwise.
 */
@RestController
@ConditionalOnWebApplication
@Profile("mock")
public class IdentificationEventsResourceMock {
   private static final Logger log = LoggerFactory.getLogger(IdentificationEventsResourceMock.class);
   private final RecognitionService recognitionService;
   /**
    * Spring injects a proxy that resolves to the request being handled, so reading the remote
    * address from this shared field gives the current caller.
    */
   private final HttpServletRequest request;
   private final ObjectMapper objectMapper;

   public IdentificationEventsResourceMock(RecognitionService recognitionService, HttpServletRequest request, ObjectMapper objectMapper) {
      this.recognitionService = recognitionService;
      this.request = request;
      this.objectMapper = objectMapper;
   }

   /**
    * Device fields arrive as request parameters and the raw bytes as the body.
    */
   @PostMapping(value = "/new_biometric_image.fcgi", produces = "application/json")
   public ResponseEntity<?> newBiometricImage(@RequestBody byte[] requestBody, @RequestParam Map<String, String> allRequestParams) {
      log.debug("EventAPI.newBiometricImage");
      // The length check is null-safe, so a missing body logs 0 instead of failing.
      log.debug("requestBodyLength = [" + (requestBody != null ? requestBody.length : 0) + "], allRequestParams = [" + allRequestParams + "]");
      // Jackson matches each parameter name to a DTO property and coerces the string values to the
      // property types.
      IdentificationRequestDTO identificationRequestDTO = this.objectMapper.convertValue(allRequestParams, IdentificationRequestDTO.class);
      // The body is set after mapping, so a parameter of the same name cannot replace it.
      identificationRequestDTO.setImage(requestBody);
      log.debug("got image {}", identificationRequestDTO);
      // The caller is identified by the socket's remote address, unlike newUserIdentified, which
      // reads it from a parameter.
      RecognitionResultDTO recognition = this.recognitionService.recognition(identificationRequestDTO, this.request.getRemoteAddr());
      return ResponseEntity.ok(recognition);
   }

   @PostMapping("/new_biometric_template.fcgi")
   public ResponseEntity<?> newBiometricTemplate(@RequestBody byte[] requestBody, @RequestParam Map<String, String> allRequestParams) {
      log.debug("EventAPI.newBiometricTemplate");
      log.debug("requestBodyLength = [" + (requestBody != null ? requestBody.length : 0) + "], allRequestParams = [" + allRequestParams + "]");
      IdentificationRequestDTO identificationRequestDTO = this.objectMapper.convertValue(allRequestParams, IdentificationRequestDTO.class);
      // Same flow as newBiometricImage, except the bytes are stored as the template.
      identificationRequestDTO.setTemplate(requestBody);
      log.debug("got template {}", identificationRequestDTO);
      RecognitionResultDTO recognition = this.recognitionService.recognition(identificationRequestDTO, this.request.getRemoteAddr());
      return ResponseEntity.ok(recognition);
   }

   @PostMapping("/new_card.fcgi")
   public ResponseEntity<?> newCard(@RequestParam Map<String, String> allRequestParams) {
      log.debug("EventAPI.newCard");
      log.debug("allRequestParams = [" + allRequestParams + "]");
      IdentificationRequestDTO identificationRequestDTO = this.objectMapper.convertValue(allRequestParams, IdentificationRequestDTO.class);
      log.debug("got card {}", identificationRequestDTO);
      RecognitionResultDTO recognition = this.recognitionService.recognition(identificationRequestDTO, this.request.getRemoteAddr());
      return ResponseEntity.ok(recognition);
   }

   @PostMapping("/new_user_id_and_password.fcgi")
   public ResponseEntity<?> newUserIdAndPassword(@RequestParam Map<String, String> allRequestParams) {
      log.debug("EventAPI.newUserIdAndPassword");
      log.debug("allRequestParams = [" + allRequestParams + "]");
      IdentificationRequestDTO identificationRequestDTO = this.objectMapper.convertValue(allRequestParams, IdentificationRequestDTO.class);
      log.debug("got usr/psw {}", identificationRequestDTO);
      RecognitionResultDTO recognition = this.recognitionService.recognition(identificationRequestDTO, this.request.getRemoteAddr());
      return ResponseEntity.ok(recognition);
   }

   /**
    * Unlike the other handlers, this one drops a zero card value and passes on the remote_addr
    * parameter as the address.
    */
   @PostMapping("/new_user_identified.fcgi")
   public ResponseEntity<?> newUserIdentified(@RequestParam Map<String, String> allRequestParams) {
      log.debug("IdentificationAPI.newUserIdentified");
      log.debug("allRequestParams = [" + allRequestParams + "]");
      IdentificationRequestDTO identificationRequestDTO = this.objectMapper.convertValue(allRequestParams, IdentificationRequestDTO.class);
      log.debug("got user {}", identificationRequestDTO);
      // Comparing from the constant side avoids a null dereference when no card was sent. For
      // example, card_value=0 maps to 0L and is cleared to null, so recognition sees no card,
      // while card_value=123 passes through unchanged.
      if (Long.valueOf(0L).equals(identificationRequestDTO.getCard_value())) {
         identificationRequestDTO.setCard_value(null);
      }

      // If the parameter is absent, get returns null and the service receives a null address.
      RecognitionResultDTO recognition = this.recognitionService.recognition(identificationRequestDTO, allRequestParams.get("remote_addr"));
      return ResponseEntity.ok(recognition);
   }
}

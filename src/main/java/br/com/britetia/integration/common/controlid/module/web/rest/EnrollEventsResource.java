/*
 * Accepts enrollment callbacks that devices post to the template_create, fingerprint_create and
 * card_create .fcgi paths. Each handler binds the JSON body to its DTO, logs it at debug level and
 * answers 200 with an empty body. Nothing is stored or forwarded. The controller is registered
 * only in a web application context.
 */
package br.com.britetia.integration.common.controlid.module.web.rest;

import br.com.britetia.integration.common.controlid.module.service.dto.CreateCardDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.CreateFingerprintDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.CreateTemplateDTO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ConditionalOnWebApplication
public class EnrollEventsResource {

    private final static Logger log = LoggerFactory.getLogger(EnrollEventsResource.class);

    /**
     * A body that cannot be bound to the DTO is rejected by Spring before this method runs.
     */
    @PostMapping("/template_create.fcgi")
    public ResponseEntity<?> templateCreate(@RequestBody CreateTemplateDTO createTemplateDTO) {
        log.debug("EventAPI.templateCreate");
        // The DTO is written through its toString, so what appears in the log depends on that
        // implementation.
        log.debug("createTemplateDTO = {}", createTemplateDTO);
        return ResponseEntity.ok().build();
    }

    @PostMapping("/fingerprint_create.fcgi")
    public ResponseEntity<?> fingerprintCreate(@RequestBody CreateFingerprintDTO createFingerprintDTO) {
        log.debug("EventAPI.fingerprintCreate");
        log.debug("createFingerprintDTO = {}", createFingerprintDTO);
        return ResponseEntity.ok().build();
    }

    @PostMapping("/card_create.fcgi")
    public ResponseEntity<?> cardCreate(@RequestBody CreateCardDTO createCardDTO) {
        log.debug("EventAPI.cardCreate");
        log.debug("createCardDTO = {}", createCardDTO);
        return ResponseEntity.ok().build();
    }
}

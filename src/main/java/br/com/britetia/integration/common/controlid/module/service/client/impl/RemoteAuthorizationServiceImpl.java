/*
 * Sends a RecognitionResultDetailDTO to the controller's remote-authorization endpoint at its IP
 * and port. The DTO is serialized to JSON with the injected ObjectMapper for the debug log and
 * then posted through the RestTemplate. Success yields an empty 200 response; any failure yields
 * an IntegrationException with status 400.
 */
package br.com.britetia.integration.common.controlid.module.service.client.impl;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.exception.IntegrationException;
import br.com.britetia.integration.common.controlid.module.service.client.RemoteAuthorizationService;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.RecognitionResultDetailDTO;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

@Service
public class RemoteAuthorizationServiceImpl implements RemoteAuthorizationService {

    private static final Logger log = LoggerFactory.getLogger(RemoteAuthorizationServiceImpl.class);

    private final RestTemplate restTemplate;
    private final ApplicationProperties applicationProperties;
    private final ObjectMapper objectMapper;
    /**
     * Passed as the entity name of both IntegrationExceptions thrown below.
     */
    private static final String entityName = "RemoteAuthorizationServiceImpl";

    public RemoteAuthorizationServiceImpl(@Qualifier("controlidSessionRestTemplate") RestTemplate restTemplate,
            ApplicationProperties applicationProperties, ObjectMapper objectMapper) {
        this.restTemplate = restTemplate;
        this.applicationProperties = applicationProperties;
        this.objectMapper = objectMapper;
    }

    @Override
    public ResponseEntity<?> sendRemoteAuthorization(ControladoraDTO controladoraDTO, RecognitionResultDetailDTO remoteAuthorizationDTO) {
        log.debug("remote authorization on {}", "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort()
                + applicationProperties.getControlid().getEndpoint().getRemoteAuthorization());

        // Wrapped with no headers; the logging step below serializes the bare DTO rather than this
        // wrapper.
        HttpEntity<RecognitionResultDetailDTO> httpEntity = new HttpEntity<>(remoteAuthorizationDTO);

        try {
            // This string serves only the log; the body that is sent is converted separately by
            // the RestTemplate.
            var data = this.objectMapper.writeValueAsString(remoteAuthorizationDTO);
            log.debug(data);
        } catch (JsonProcessingException e1) {
            // A serialization failure prints a stack trace and does not stop the request.
            e1.printStackTrace();
        }

        try {
            // A malformed IP or path makes the URI constructor throw, which the generic catch also
            // maps to IntegrationException; any Location header returned is ignored.
            restTemplate.postForLocation(new URI("http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort()
                    + applicationProperties.getControlid().getEndpoint().getRemoteAuthorization()), httpEntity);

        } catch (HttpClientErrorException e) {
            log.error("remote authorization request failed: {}", e.getStatusCode());
            // The status appears only in the log line above, not in the exception.
            throw new IntegrationException("error on remote authorization", entityName, HttpStatus.BAD_REQUEST.value());
        } catch (Exception e) {
            log.error("remote authorization request failed: {}", e.getMessage());
            // Connection errors and URI errors end here with the same 400 error.
            throw new IntegrationException("error on remote authorization", entityName, HttpStatus.BAD_REQUEST.value());
        }
        // Empty 200, reached only when the post did not throw.
        return ResponseEntity.ok().build();
    }

}

/*
 * Posts a RemoteActionDTO to the controller's remote-action endpoint and reports the outcome as a
 * Boolean inside a 200 response rather than by exception. The request is first serialized to JSON
 * with the injected ObjectMapper only so it can be written to the debug log. The body actually
 * sent is the same HttpEntity, converted by the RestTemplate.
 */
package br.com.britetia.integration.common.controlid.module.service.client.impl;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.service.client.RemoteActionService;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.RemoteActionDTO;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

@Service
public class RemoteActionServiceImpl implements RemoteActionService {

    private static final Logger log = LoggerFactory.getLogger(RemoteActionServiceImpl.class);

    private final RestTemplate restTemplate;
    private final ApplicationProperties applicationProperties;
    private final ObjectMapper objectMapper;
    private static final String entityName = "RemoteActionServiceImpl";

    public RemoteActionServiceImpl(@Qualifier("controlidSessionRestTemplate") RestTemplate restTemplate,
            ApplicationProperties applicationProperties, ObjectMapper objectMapper) {
        this.restTemplate = restTemplate;
        this.applicationProperties = applicationProperties;
        this.objectMapper = objectMapper;
    }

    @Override
    public ResponseEntity<Boolean> sendRemoteAction(ControladoraDTO controladoraDTO, RemoteActionDTO remoteActionDTO) {
        log.debug("remote action on {}", "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort()
                + applicationProperties.getControlid().getEndpoint().getRemoteAction());

        // The same entity is both logged and sent.
        HttpEntity<RemoteActionDTO> httpEntity = new HttpEntity<>(remoteActionDTO);
        try {
            // Serializes the whole HttpEntity, headers and body, not just the DTO, so the logged
            // JSON shows the wrapper's structure.
            var data = this.objectMapper.writeValueAsString(httpEntity);
            log.debug(data);
        } catch (JsonProcessingException e1) {
            // A serialization failure only prints a stack trace; the request below is still sent.
            e1.printStackTrace();
        }
        try {
            // Any Location header returned is discarded.
            restTemplate.postForLocation(new URI("http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort()
                    + applicationProperties.getControlid().getEndpoint().getRemoteAction()), httpEntity);

        } catch (HttpClientErrorException e) {
            log.error("remote action request failed: {}", e.getStatusCode());
            // Failure is reported as a 200 response with body false, so callers must read the body
            // rather than the status.
            return ResponseEntity.ok(false);
        } catch (Exception e) {
            log.error("remote action request failed: {}", e.getMessage());
            // Any other error, including a malformed URI or no connection, gives the same false
            // result.
            return ResponseEntity.ok(false);
        }
        // True means only that the post returned without throwing.
        return ResponseEntity.ok(true);
    }

}

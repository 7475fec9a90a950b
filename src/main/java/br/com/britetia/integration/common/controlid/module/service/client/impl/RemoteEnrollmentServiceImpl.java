/*
 * Starts and stops remote enrollment on a controller addressed by a ControladoraDTO, using
 * endpoint paths from ApplicationProperties. Starting posts the request DTO, reads the reply into
 * a RemoteEnrollmentResponseDTO, and logs failures, returning null instead of throwing. Stopping
 * posts an empty entity and turns any failure into an IntegrationException with status 400. The
 * two methods report errors differently: a caller must null-check the start result but catch the
 * exception from stop.
 */
package br.com.britetia.integration.common.controlid.module.service.client.impl;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.exception.IntegrationException;
import br.com.britetia.integration.common.controlid.module.service.client.RemoteEnrollmentService;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.RemoteEnrollmentRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.RemoteEnrollmentResponseDTO;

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
public class RemoteEnrollmentServiceImpl implements RemoteEnrollmentService {

    private static final Logger log = LoggerFactory.getLogger(RemoteEnrollmentServiceImpl.class);

    private final RestTemplate restTemplate;
    private final ApplicationProperties applicationProperties;
    /**
     * Used only by stopRemoteEnrollment, as the entity name of its IntegrationException.
     */
    private static final String entityName = "RemoteEnrollmentServiceImpl";

    public RemoteEnrollmentServiceImpl(@Qualifier("controlidSessionRestTemplate") RestTemplate restTemplate,
            ApplicationProperties applicationProperties) {
        this.restTemplate = restTemplate;
        this.applicationProperties = applicationProperties;
    }

    @Override
    public ResponseEntity<RemoteEnrollmentResponseDTO> startRemoteEnrollment(ControladoraDTO controladoraDTO,
            RemoteEnrollmentRequestDTO remoteEnrollmentRequestDTO) {
        // Stays null when the post throws, and that null is returned.
        ResponseEntity<RemoteEnrollmentResponseDTO> responseEntity = null;

        // Enrollment is started by posting to the configured start-enrollment endpoint.
        log.debug("start remote enrollment on {}", "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort()
                + applicationProperties.getControlid().getEndpoint().getStartEnrollment());

        // The request DTO becomes the body, with no extra headers.
        HttpEntity<RemoteEnrollmentRequestDTO> httpEntity = new HttpEntity<>(remoteEnrollmentRequestDTO);
        try {
            // The RestTemplate's converters map the reply body straight into
            // RemoteEnrollmentResponseDTO. A reply that cannot be mapped throws and is handled
            // like a failed request.
            responseEntity = this.restTemplate.postForEntity("http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort()
                    + applicationProperties.getControlid().getEndpoint().getStartEnrollment(), httpEntity,
                    RemoteEnrollmentResponseDTO.class);
            // Only the status is logged, not the mapped body.
            log.debug("start remote enrollment request Code Return: {}", responseEntity.getStatusCode());

        } catch (HttpClientErrorException e) {
            // Logged and swallowed; the method goes on to the warning and returns null.
            log.error("start remote enrollment request failed: {}", e.getStatusCode());
        } catch (Exception e) {
            // Covers connection and mapping failures alike.
            log.error("start remote enrollment request failed: {}", e.getMessage());
        }

        // The status is read only when a response exists, and is logged as null after a failure. A
        // non-200 success such as 201 also triggers this warning, yet that response is still
        // returned.
        if (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK) {
            log.warn("start remote enrollment response problem : statusCode={}, ip={}, port={}",
                    responseEntity != null ? responseEntity.getStatusCode() : null, controladoraDTO.getIp(),
                    controladoraDTO.getPort());
        }
        // Null after any failure, otherwise the typed response whatever its status.
        return responseEntity;
    }

    @Override
    public ResponseEntity<?> stopRemoteEnrollment(ControladoraDTO controladoraDTO) {
        log.debug("stop remote enrollment on {}", "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort()
                + applicationProperties.getControlid().getEndpoint().getStopEnrollment());
        try {
            // HttpEntity.EMPTY sends no body and no headers; any Location header returned is
            // ignored, and a malformed URI also ends in the generic catch.
            restTemplate.postForLocation(new URI("http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort()
                    + applicationProperties.getControlid().getEndpoint().getStopEnrollment()), HttpEntity.EMPTY);
        } catch (HttpClientErrorException e) {
            log.error("stop remote enrollment request failed: {}", e.getStatusCode());
            // The status is kept only in this log line; the exception carries fixed text and
            // status 400.
            throw new IntegrationException("error on stop remote enrollment", entityName, HttpStatus.BAD_REQUEST.value());
        } catch (Exception e) {
            log.error("stop remote enrollment request failed: {}", e.getMessage());
            // Every other failure maps to the same 400 IntegrationException.
            throw new IntegrationException("error on stop remote enrollment", entityName, HttpStatus.BAD_REQUEST.value());
        }
        // Empty 200, reached only when the post did not throw.
        return ResponseEntity.ok().build();
    }

}

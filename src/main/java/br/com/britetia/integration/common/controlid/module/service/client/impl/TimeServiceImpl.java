/*
 * Pushes a TimeDTO to a controller's set-time endpoint, built from the ip and port in
 * ControladoraDTO plus the path in ApplicationProperties. Success is reported as an empty 200
 * response. Any failure is logged and turned into an IntegrationException carrying status 400.
 */
package br.com.britetia.integration.common.controlid.module.service.client.impl;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.exception.IntegrationException;
import br.com.britetia.integration.common.controlid.module.service.client.TimeService;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.TimeDTO;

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
public class TimeServiceImpl implements TimeService {

    private static final Logger log = LoggerFactory.getLogger(TimeServiceImpl.class);

    private final RestTemplate restTemplate;

    private final ApplicationProperties applicationProperties;


    /**
     * Passed as the entity name of every IntegrationException thrown by this class.
     */
    private static final String entityName = "TimeServiceImpl";

    public TimeServiceImpl(@Qualifier("controlidSessionRestTemplate") RestTemplate restTemplate, ApplicationProperties applicationProperties) {
        this.restTemplate = restTemplate;
        this.applicationProperties = applicationProperties;
    }

    @Override
    public ResponseEntity<?> setTime(ControladoraDTO controladoraDTO, TimeDTO timeDTO) {

        log.debug("set time {} on {}", timeDTO, "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getSetTime());

        HttpEntity<TimeDTO> httpEntity = new HttpEntity<>(timeDTO);
        try {
            // postForLocation serializes timeDTO as the request body, and the returned location is
            // discarded. If the assembled address is malformed, new URI throws URISyntaxException,
            // which the generic catch handles.
            restTemplate.postForLocation(new URI("http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getSetTime()), httpEntity);
        } catch (HttpClientErrorException e) {
            log.error("set time request failed: {}", e.getStatusCode());
            // Client errors and all other exceptions raise the same IntegrationException with 400,
            // so only the log line shows which kind of failure happened.
            throw new IntegrationException("error on set time", entityName, HttpStatus.BAD_REQUEST.value());
        } catch (Exception e) {
            log.error("set time request failed: {}", e.getMessage());
            throw new IntegrationException("error on set time", entityName, HttpStatus.BAD_REQUEST.value());
        }
        // Reached only when the POST completed without an exception.
        return ResponseEntity.ok().build();
    }
}

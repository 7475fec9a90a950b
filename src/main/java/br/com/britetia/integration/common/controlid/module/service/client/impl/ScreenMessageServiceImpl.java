/*
 * Posts a MessageDTO to a controller's screen-message endpoint and turns any failure into an
 * IntegrationException with code 400. The URL is built from the ControladoraDTO ip and port plus
 * the configured path. On success an empty 200 response is returned, and nothing the device sends
 * back is read.
 */
package br.com.britetia.integration.common.controlid.module.service.client.impl;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.exception.IntegrationException;
import br.com.britetia.integration.common.controlid.module.service.client.ScreenMessageService;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.MessageDTO;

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
public class ScreenMessageServiceImpl implements ScreenMessageService {

    private static final Logger log = LoggerFactory.getLogger(ScreenMessageServiceImpl.class);
    /**
     * The RestTemplate bean qualified as controlidSessionRestTemplate is injected here.
     */
    private final RestTemplate restTemplate;
    private final ApplicationProperties applicationProperties;
    /**
     * Passed as the entity argument of each IntegrationException thrown below.
     */
    private static final String entityName = "ScreenMessageServiceImpl";

    public ScreenMessageServiceImpl(@Qualifier("controlidSessionRestTemplate") RestTemplate restTemplate,
                                    ApplicationProperties applicationProperties) {
        this.restTemplate = restTemplate;
        this.applicationProperties = applicationProperties;
    }

    @Override
    public ResponseEntity<?> sendMessage(ControladoraDTO controladoraDTO, MessageDTO messageDTO) {
        log.debug("screen message on {}", "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getScreenMessage());
        HttpEntity<MessageDTO> request = new HttpEntity<>(messageDTO);
        String errorMessage = "error on screen message";

        try {
            restTemplate.postForLocation(
                    new URI("http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getScreenMessage()), request);
        } catch (HttpClientErrorException e) {
            // Both catch branches throw the same message with code 400, whatever status or cause
            // the device or network produced.
            log.error("screen message request failed: {}", e.getStatusCode());
            throw new IntegrationException(errorMessage, entityName, HttpStatus.BAD_REQUEST.value());
        } catch (Exception e) {
            log.error("screen message request failed: {}", e.getMessage());
            throw new IntegrationException(errorMessage, entityName, HttpStatus.BAD_REQUEST.value());
        }

        // Reached only when the post threw nothing.
        return ResponseEntity.ok().build();
    }
}

package br.com.britetia.integration.common.controlid.module.service.client.impl;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.service.client.LEDService;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Service Implementation for LED functions
 */
@Service
public class LEDServiceImpl implements LEDService {

    private final static Logger log = LoggerFactory.getLogger(LEDServiceImpl.class);

    private final RestTemplate restTemplate;

    private final ApplicationProperties applicationProperties;

    /**
     * Both collaborators are injected by Spring, and the qualifier picks one of several
     * RestTemplate beans by name, so renaming that bean breaks injection here.
     */
    public LEDServiceImpl(
        @Qualifier("controlidSessionRestTemplate") RestTemplate restTemplate,
        ApplicationProperties applicationProperties) {

        this.restTemplate = restTemplate;
        this.applicationProperties = applicationProperties;
    }

    /**
     * refresh the LED of a device
     *
     * @param controladoraDTO (connection data with device).
     * @return
     */
    @Override
    public ResponseEntity<?> refreshLED(ControladoraDTO controladoraDTO) {
        log.debug("refresh led on {}",
            "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getLedRefresh());
        // Stays null when the POST throws, which is how the check below tells a failed call from a
        // reply.
        ResponseEntity<String> responseEntity = null;
        try {
            responseEntity = restTemplate.postForEntity(
                "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getLedRefresh(),
                HttpEntity.EMPTY,
                String.class
            );
            log.debug("LED refresh request Code Return: {}", responseEntity.getStatusCode());
        } catch (HttpClientErrorException e) {
            // Client errors and all other exceptions are swallowed after logging, unlike the logo
            // and network services, which rethrow them as IntegrationException.
            log.error("LED refresh request failed: {}", e.getStatusCode());
        }catch (Exception e){
            log.error("LED refresh request failed: {}", e.getMessage());
        }

        // Any status other than exactly 200 only causes a warning: a 204 reply, for example, is
        // logged here and still returned.
        if(responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK){
            log.warn("LED refresh response problem : statusCode={}, ip={}, port={}", responseEntity != null ? responseEntity.getStatusCode() : null, controladoraDTO.getIp(), controladoraDTO.getPort());
        }

        // Null after an exception, otherwise the device reply with its body read as a String.
        return responseEntity;
    }
}

package br.com.britetia.integration.common.controlid.module.service.client.impl;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.exception.IntegrationException;
import br.com.britetia.integration.common.controlid.module.service.client.NetworkService;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.NetworkDTO;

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

/**
 * Service Implementation for managing {@link br.com.britetia.integration.common.controlid.module.service.client.NetworkService}.
 */
@Service
public class NetworkServiceImpl implements NetworkService {
    
    private final static Logger log = LoggerFactory.getLogger(NetworkServiceImpl.class);

    private final RestTemplate restTemplate;

    private final ApplicationProperties applicationProperties;

    /**
     * Passed to each IntegrationException as its entity name, marking this class as the source of
     * the error.
     */
    private final static String entityName = "NetworkServiceImpl";

    /**
     * Spring injects both collaborators; the qualifier picks the RestTemplate bean by name.
     */
    public NetworkServiceImpl(
        @Qualifier("controlidSessionRestTemplate") RestTemplate restTemplate,
        ApplicationProperties applicationProperties) {

        this.restTemplate = restTemplate;
        this.applicationProperties = applicationProperties;
    }

    /**
     * set network parameters of device
     * 
     * @param controladoraDTO (connection data with device).
     * @param networkDTO (network data)
     * @return
     */
    @Override
    public ResponseEntity<?> setNetwork(ControladoraDTO controladoraDTO, NetworkDTO networkDTO) {
        log.debug("set network on {}",
            "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getSetNetwork());

        // The parameter name networkDTO aside, this is the NetworkDTO sent as the request body.
        HttpEntity<NetworkDTO> httpEntity = new HttpEntity<>(networkDTO);

        try {
            // new URI may throw a checked URISyntaxException, which is why the second catch takes
            // Exception; the returned Location URI is discarded.
            this.restTemplate.postForLocation(new URI(
                    "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getSetNetwork()),
                httpEntity);
        } catch (HttpClientErrorException e) {
            log.error("set network request failed: {}", e.getStatusCode());
            // Callers always see 400 whatever the device answered: a 404 from a wrong path, for
            // example, is only visible in this log line.
            throw new IntegrationException("error on setNetwork", entityName, HttpStatus.BAD_REQUEST.value());
        } catch (Exception e) {
            log.error("set network request failed: {}", e.getMessage());
            throw new IntegrationException("error on setNetwork", entityName, HttpStatus.BAD_REQUEST.value());
        }
        
        // No reply body is read, so the caller learns only that the request completed.
        return ResponseEntity.ok().build();
    }

}
